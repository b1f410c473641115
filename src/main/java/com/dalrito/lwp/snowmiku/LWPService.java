/*
 * Hosts the live wallpaper. Each engine request reads the current display size, derives the
 * orientation from it and passes this service to a new SnowWallpaperEngine. isLandscape is static,
 * so all engines share it, and configuration changes update it later.
 */
package com.dalrito.lwp.snowmiku;

import android.content.res.Configuration;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

/**
 * Live wallpaper entrance
 * 
 */
public class LWPService extends WallpaperService
{
	static boolean isLandscape = false;
	/**
	 * Defaults until onCreateEngine reads the real display metrics.
	 */
	int screenWidth = 480;
	int screenHeight = 800;
	final Handler handler = new Handler();

	/**
	 * Creates the wallpaper engine, recording the screen size and orientation first
	 */
	public Engine onCreateEngine()
	{
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		// Equal sides count as landscape, so an 800x800 display sets isLandscape to true.
		if (this.screenWidth < this.screenHeight) {
			isLandscape = false;
		} else {
			isLandscape = true;
		}
		return new SnowWallpaperEngine(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any orientation other than portrait or landscape leaves the flag unchanged, and the
		// stored screen sizes are not refreshed here.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}
	}
}
