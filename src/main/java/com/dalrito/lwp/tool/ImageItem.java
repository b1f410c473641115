/*
 * Holds an image paired with its text label for list display.
 */
package com.dalrito.lwp.tool;

import android.graphics.Bitmap;

public final class ImageItem {
	public Bitmap bitmap;
	public String label;
}
