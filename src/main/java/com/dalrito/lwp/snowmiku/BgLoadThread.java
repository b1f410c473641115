/*
 * Runs off the UI thread to list the "img" asset folder and decode each file into an ImageItem
 * appended to the activity's bgImages. It then sends message 3 so ChangeBgHandler fills the
 * gallery on the UI thread.
 */
package com.dalrito.lwp.snowmiku;

import android.graphics.BitmapFactory;

import com.dalrito.lwp.tool.ImageItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thread to load background image
 * 
 */
final class BgLoadThread extends Thread {

	private ChangeBgActivity activity;
	
	BgLoadThread(ChangeBgActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			activity.assets = activity.getAssets();
			activity.imageNames = activity.assets.list("img");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String filename : activity.imageNames)
		{
			try {
				ImageItem image = new ImageItem();
				InputStream is = activity.assets.open("img/"+filename);
				image.bitmap = BitmapFactory.decodeStream(is);
				is.close();
				image.label = filename;
				activity.bgImages.add(image);
			} catch (Exception e) {
				// A read or decode failure drops only this file, and the loop moves on to the next
				// name.
				e.fillInStackTrace();
			} catch (OutOfMemoryError oome)
			{
				
			}
		}
		// Sent after the loop ends, so the handler builds its adapter from the finished list.
		activity.handler.sendEmptyMessage(3);
	}
}
