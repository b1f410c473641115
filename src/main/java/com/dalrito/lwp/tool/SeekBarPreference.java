/*
 * Binds a slider row whose layout must contain a SeekBar with the id pref_seekbar. Each bind sets
 * the 0 to 359 range and shows the stored value, or 0 if nothing is stored, and each move the user
 * makes is written straight to the preference.
 */
package com.dalrito.lwp.tool;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.dalrito.lwp.snowmiku.R;

/**
 * Preference row with a slider of 0 to 359 degrees; it stores the value as an int under its key.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) view.findViewById(R.id.pref_seekbar);
		bar.setMax(359);
		bar.setProgress(getPersistedInt(0));
		bar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the user's moves are stored, not the value that onBindView shows.
		if (fromUser)
			persistInt(progress);
	}

	/**
	 * Start and stop of tracking need no work, because every change is already stored as it
	 * happens.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
