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
	/**
	 * Static, so every engine reads one shared orientation flag.
	 */
	static boolean isLandscape = false;
	/**
	 * The 480x800 defaults apply only until the first engine is created.
	 */
	int initScreenWidth = 480;
	int initScreenHeight = 800;
	final Handler handler = new Handler();

	/**
	 * Creates the wallpaper engine, recording the screen size and orientation first
	 */
	public Engine onCreateEngine()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getApplicationContext().getResources().getDisplayMetrics();
		this.initScreenWidth = metrics.widthPixels;
		this.initScreenHeight = metrics.heightPixels;
		// A square screen counts as landscape.
		if (this.initScreenWidth < this.initScreenHeight) {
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
		// Orientations other than portrait or landscape leave the flag unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}
	}
}
