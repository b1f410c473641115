/*
 * Feeds a gallery-style view from a fixed list of image items and makes it look endless. getCount
 * reports Integer.MAX_VALUE, and every position wraps back into the list through position % count.
 */
package com.dalrito.lwp.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrito.lwp.snowmiku.R;

import java.util.ArrayList;

public final class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ImageItem> imgList;
	private int count;

	public ImageAdapter(Context context, ArrayList<ImageItem> imgList) {
		this.imgList = imgList;
		this.inflater = LayoutInflater.from(context);
		// The size is captured once, so later changes to the list are not reflected. The list must
		// be non-empty, since position % 0 would throw.
		count = this.imgList.size();
	}

	@Override
	public final int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public final Object getItem(int position) {
		// With 3 items, position 7 maps to item 1.
		return imgList.get(position % count);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// A new view is inflated only when none is recycled. The bitmap for this position is bound
		// either way.
		if (convertView == null) {
			itemView = inflater.inflate(
					R.layout.img_item, null);
		} else {
			itemView = convertView;
		}
		ImageView imgview = (ImageView) itemView.findViewById(R.id.img);
		imgview.setImageBitmap(imgList.get(position % count).bitmap);
		return itemView;
	}
}
