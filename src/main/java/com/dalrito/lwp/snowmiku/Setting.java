/*
 * Preference screen for the wallpaper. It loads preferences from XML, adds an extra layout over
 * them and sends clicks on certain keys to activities. Keys more, rec1 and rec2 open store
 * listings, changebg opens the background chooser, and setwallpaper opens the system live
 * wallpaper picker.
 */
package com.dalrito.lwp.snowmiku;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;


/**
 * Setting Activity
 * 
 * configure LWP behavior 
 * 
 */
public class Setting extends PreferenceActivity {
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Settings go to the file that the engine and ChangeBgActivity read.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.sp_name));
		addPreferencesFromResource(R.xml.setting);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the layout params come from the addContentView call below
		// and not from the XML root.
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.preference_ad, null);
		// Added alongside the existing content view, full width and as tall as its contents.
		addContentView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@SuppressWarnings("deprecation")
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		String key = preference.getKey();
		// Comparing from the literal side means a preference with a null key does not throw.
		if ("more".equals(key))
		{
			Uri url = Uri.parse("market://search?q=pub:\"exampledev\"");
			startActivity(new Intent(Intent.ACTION_VIEW, url));
		}
		else if ("rec1".equals(key))
		{
			Uri url = Uri.parse("market://details?id=com.exampledev.lwp.luckystar");
			startActivity(new Intent(Intent.ACTION_VIEW, url));
		}
		else if ("rec2".equals(key))
		{
			// This is a plain https link, so a browser can open it as well as the store app.
			Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.examplepartner.easebackup&referrer=utm_source%3Dexampledev%26utm_medium%3Dlive%2520wallpaper");
			startActivity(new Intent(Intent.ACTION_VIEW, url));
		}
		else if ("changebg".equals(key))
		{
			startActivity(new Intent(this, ChangeBgActivity.class));
		}
		else if ("setwallpaper".equals(key))
		{
			// Any failure, such as no activity handling the intent, is swallowed, and the click
			// then does nothing.
			try
			{
				// Jelly Bean and later can open the picker preselected on this service, while
				// older versions only get the generic chooser.
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
						Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					            new ComponentName(Setting.this, LWPService.class));
					    startActivity(intent);
				}
				else
				{ 
					Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					startActivity(intent);
				}
			}
			catch (Exception e)
			{
				
			}
		}
		// Every key, handled or not, still goes through the default handling, and its result is
		// returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
