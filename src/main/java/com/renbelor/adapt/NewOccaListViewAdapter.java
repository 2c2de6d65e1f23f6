/*
 * List adapter for private-message conversations. getView inflates a home_occa_list_item row once,
 * caches its five child views in an OccaHolder, then binds the portrait, name, message count,
 * content and time from the Occa at that position. Portraits load through the shared
 * AsyncImageLoader. The content passes through SpannableTool.txtToImg, and the time through
 * DateUtils.getTimeMsg. Changes to the shared list only show after notifyDataSetChanged.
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
import com.renbelor.model.Occa;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.DateUtils;
import com.renbelor.tools.SpannableTool;

import java.util.List;

/**
 * Binds conversations to home_occa_list_item rows. The list passed in is held by reference.
 */
public class NewOccaListViewAdapter extends BaseAdapter {

	private List<Occa> mItems;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	private Context mContext;
	private LayoutInflater inflater;

	public NewOccaListViewAdapter(Context context, List<Occa> items) {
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OccaHolder holder;
		// The holder pattern: child views are looked up once per inflated row, and reused rows
		// recover them from the tag.
		if (convertView == null) {
			holder = new OccaHolder();
			convertView = inflater.inflate(R.layout.home_occa_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (OccaHolder) convertView.getTag();
		}
		Occa occa = mItems.get(position);
		// Runs on every bind, so a recycled row's image view is handed the current conversation's
		// picture URL.
		asyncImageLoader.loadPortrait(mContext, holder.iv, occa.getMiddle_pic());
		holder.tv_name.setText(occa.getUname());
		// The count is wrapped in full-width parentheses, so 3 shows as "（3）".
		holder.tv_num.setText("（" + occa.getMessage_num() + "）");
		holder.tv_content.setText(SpannableTool.txtToImg(occa.getContent(), mContext));
		holder.tv_time.setText(DateUtils.getTimeMsg(occa.getCtime()));
		return convertView;
	}

	static class OccaHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_num;
		TextView tv_content;
		TextView tv_time;
	}
}
