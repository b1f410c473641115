/*
 * Reacts to a gallery selection by copying the chosen ImageItem's label and bitmap into the
 * activity, then sends message 0 so the handler redraws the preview. The stored label is what the
 * set button later saves.
 */
package com.dalrito.lwp.snowmiku;

import android.view.View;
import android.widget.AdapterView;

import com.dalrito.lwp.tool.ImageItem;

/**
 * OnItemSelectListener of Gallery in ChangeBgActivity
 * 
 *  when user select one item in gallery, preview image will change. 
 */
final class GalleryItemSelectListener
		implements AdapterView.OnItemSelectedListener {

	private ChangeBgHandler uiHandler;
	
	GalleryItemSelectListener(ChangeBgHandler uiHandler)
	{
		this.uiHandler = uiHandler;
	}
	
	public final void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		try
		{
			// Any exception here, such as a failed cast or a null item, is swallowed and the
			// preview stays as it was.
			ImageItem image = (ImageItem) parent.getItemAtPosition(position);
			uiHandler.activity.selectedName = image.label;
			uiHandler.activity.bitmap = image.bitmap;
			uiHandler.activity.handler.sendEmptyMessage(0);
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Clearing the selection keeps the last selectedName and bitmap.
	 */
	public final void onNothingSelected(AdapterView<?> parent) {

	}

}
