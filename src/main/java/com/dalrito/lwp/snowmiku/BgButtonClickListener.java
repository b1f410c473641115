/*
 * Saves the activity's selected image name as the wallpaper background, then sends message 1 so
 * the handler shows a confirmation toast.
 */
package com.dalrito.lwp.snowmiku;

import android.view.View;

/**
 * Button OnClickListener of ChangeBgActivity
 * 
 */
final class BgButtonClickListener implements View.OnClickListener {

	private ChangeBgActivity activity;
	
	BgButtonClickListener(ChangeBgActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		ChangeBgActivity.saveBackground(activity,activity.selectedName);
		activity.handler.sendEmptyMessage(1);
	}

}
