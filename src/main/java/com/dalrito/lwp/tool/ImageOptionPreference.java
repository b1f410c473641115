/*
 * A settings entry that shows an image and an optional title text. Both are taken from the "img"
 * and "txt" resource attributes, read with no namespace in the XML-based constructors. It stores
 * no value of its own, and onBindView pushes the chosen resources into the row's views.
 */
package com.dalrito.lwp.tool;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.lwp.snowmiku.R;

public class ImageOptionPreference extends Preference {
	private int imageResId = R.drawable.icon;
	private int textResId = 0;

	public ImageOptionPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// initialize
		this.imageResId = attrs.getAttributeResourceValue(null, "img", 0);
		// A missing or zero "img" attribute falls back to the app icon.
		if (this.imageResId == 0)
			imageResId = R.drawable.icon;
		textResId = attrs.getAttributeResourceValue(null, "txt", 0);
	}

	public ImageOptionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initialize
		this.imageResId = attrs.getAttributeResourceValue(null, "img", 0);
		if (this.imageResId == 0)
			imageResId = R.drawable.icon;
		textResId = attrs.getAttributeResourceValue(null, "txt", 0);
	}

	/**
	 * Created without attributes, it keeps the icon and no title override.
	 */
	public ImageOptionPreference(Context context) {
		super(context);
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView img = (ImageView) view.findViewById(R.id.pref_img);
		img.setImageResource(this.imageResId);
		// The title view is replaced only when a "txt" resource was given. Otherwise the standard
		// title binding stays.
		if (textResId != 0) {
			TextView txt = (TextView) view.findViewById(R.id.pref_title);
			txt.setText(textResId);
		}
	}
}
