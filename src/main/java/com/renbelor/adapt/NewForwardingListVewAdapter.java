/*
 * Lists forwards (Forwarding) in home_forwarding_list_item rows: the forwarder's portrait and name
 * followed by a full-width colon, the emoticon-converted forward text, the creation time and the
 * forwarded reply content. getView inflates a row and caches its child views in a ForwardingHolder
 * only when no recycled row is supplied, then rebinds every field from the item at the given
 * position. Portraits are fetched through the AsyncImageLoader from getImageLoader. The list is
 * the caller's ArrayList used as is, and the adapter has no method that changes it.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Forwarding;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.SpannableTool;

import java.util.ArrayList;

public class NewForwardingListVewAdapter extends BaseAdapter {

	private ArrayList<Forwarding> mItems;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader
			.getImageLoader();
	private Context mContext;
	private LayoutInflater inflater;

	public NewForwardingListVewAdapter(Context context,
			ArrayList<Forwarding> mNewForwardingItems) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItems = mNewForwardingItems;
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
		ForwardingHolder mForwardingHolder;
		// A recycled convertView already carries its ForwardingHolder, so the findViewById lookups
		// run once per inflated row.
		if (convertView == null) {
			mForwardingHolder = new ForwardingHolder();
			convertView = inflater.inflate(R.layout.home_forwarding_list_item,
					null);
			mForwardingHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv);
			mForwardingHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			mForwardingHolder.tv_forwarding_content = (TextView) convertView
					.findViewById(R.id.tv_forwarding_content);
			mForwardingHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			mForwardingHolder.tv_writer_content = (TextView) convertView
					.findViewById(R.id.tv_home_weibo_transfer_content);
			convertView.setTag(mForwardingHolder);
		} else {
			mForwardingHolder = (ForwardingHolder) convertView.getTag();
		}
		// getUser must return non-null here; a null picture URL switches to the bundled
		// portrait_others background.
		String avatar_url = mItems.get(position).getUser().getPicUrl();
		if (avatar_url != null) {
			asyncImageLoader.loadPortrait(mContext, mForwardingHolder.iv,
					avatar_url);
		} else {
			Drawable d = new BitmapDrawable(BitmapFactory
					.decodeStream(mContext.getResources().openRawResource(
							R.drawable.portrait_others)));
			mForwardingHolder.iv.setBackgroundDrawable(d);
		}
		// The full-width colon '：' is appended directly after the user name.
		mForwardingHolder.tv_name.setText(mItems.get(position).getUser().getUserName() + "：");
		mForwardingHolder.tv_forwarding_content.setText(SpannableTool
				.txtToImg(mItems.get(position).getText(), mContext));
		mForwardingHolder.tv_time.setText(mItems.get(position).getCreateTime());
		// The coloured prefix is built from an empty string; the reply content follows, and both
		// are parsed as HTML by Html.fromHtml.
		mForwardingHolder.tv_writer_content.setText(Html
				.fromHtml(CommonUtils.getFontStr("#923E01", "")
						+ mItems.get(position).getReplyContent()));
		return convertView;
	}

	static class ForwardingHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_forwarding_content;
		TextView tv_writer_content;
		TextView tv_time;
	}
}
