/*
 * Grid adapter that renders each Emotion as a fixed-size square ImageView. Sizes come from
 * ResolutionUtil, which MainApplication initializes at startup.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renbelor.enums.Emotion;
import com.renbelor.model.ResolutionUtil;

import java.util.List;

/**
 * Binds the emotions to the face grid, one picture a cell.
 */
public class EmotionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Emotion> mItems;

	public EmotionAdapter(Context context, List<Emotion> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly created cells get the 36dp square layout params; recycled cells keep theirs.
		// The image is set on every call because a recycled cell still shows the emotion it held
		// before.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			int size = ResolutionUtil.dip2px(36);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		iv.setImageResource(mItems.get(position).getDrawable());
		return iv;
	}
}
