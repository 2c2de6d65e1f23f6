/*
 * List adapter for users. getView inflates a row once, caches its child views in a FansHolder, and
 * fills the portrait, name and location/sex line from the User at that position. Portraits go
 * through the shared AsyncImageLoader. Because the list is shared, callers must call
 * notifyDataSetChanged after changing it.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.User;
import com.renbelor.tools.AsyncImageLoader;

import java.util.List;

/**
 * Binds User items to homa_fans_list_item rows. The list passed in is held by reference.
 */
public class NewFansListViewAdapter extends BaseAdapter {

	private List<User> mItems;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	private Context mContext;
	private LayoutInflater inflater;

	public NewFansListViewAdapter(Context context, List<User> items) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItems = items;
		mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FansHolder holder;
		// The holder pattern: findViewById runs only when a row is first inflated; reused rows get
		// their holder back from the view tag.
		if (convertView == null) {
			holder = new FansHolder();
			// With a null root, the layout_* attributes on the row's root element are dropped by
			// the inflater.
			convertView = inflater.inflate(R.layout.homa_fans_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (FansHolder) convertView.getTag();
		}
		User user = mItems.get(position);
		// Called on every bind, so a recycled row's image view is handed the URL of its current
		// user.
		asyncImageLoader.loadPortrait(mContext, holder.iv, user.getPicUrl());
		holder.tv_name.setText(user.getUserName());
		// A location of X and a sex text of Y show as "X Y".
		holder.tv_location.setText(user.getLocation() + " " + user.getSexStr());
		return convertView;
	}

	static class FansHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_location;
	}
}
