/*
 * Applies UI changes requested by message code. Code 0 shows the selected bitmap in the preview, 1
 * toasts that the background was set, and 3 swaps the progress view for the loaded gallery. The
 * activity creates this handler in a field initializer, so it runs on the activity's main thread.
 */
package com.dalrito.lwp.snowmiku;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalrito.lwp.tool.ImageAdapter;

/**
 * Handler of ChangeBgActivity
 * 
 */
final class ChangeBgHandler extends Handler {

ChangeBgActivity activity;
	
	ChangeBgHandler(ChangeBgActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0)
		{
			activity.previewImage.setImageBitmap(activity.bitmap);
		}
		else if (msg.what == 1)
		{
			Toast.makeText(activity, activity.getString(R.string.set_bg_done), Toast.LENGTH_SHORT).show();
		}
		else if (msg.what == 3)
		{
			activity.progressLayout.setVisibility(View.GONE);
			activity.imageLayout.setVisibility(View.VISIBLE);
			activity.gallery.setAdapter(new ImageAdapter(activity, activity.bgImages));
			activity.gallery.setSelection(1000);
			// The listener gets this handler and reaches the activity and its handler through it.
			activity.gallery.setOnItemSelectedListener(new GalleryItemSelectListener(this));
		}
	}

}
