/*
 * Lists comments (Comment) in home_comment_list_item rows with the commenter's portrait and name,
 * the emoticon-converted comment text, the time, and the content being replied to. getView
 * inflates a row only when the ListView has none to recycle, caches its child views in a
 * CommentHolder tag, and rebinds all values for the current position on every call. Portraits load
 * through the AsyncImageLoader from getImageLoader. addNewsItem appends to the caller's list
 * without notifying, so the caller has to call notifyDataSetChanged itself.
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
import com.renbelor.model.Comment;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.SpannableTool;

import java.util.ArrayList;

public class NewCommentListVewAdapter extends BaseAdapter {
	private ArrayList<Comment> mItems;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader
			.getImageLoader();
	private Context mContext;

	public NewCommentListVewAdapter(Context context, ArrayList<Comment> items) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder mCommentHolder;
		// Lookups run only for a newly inflated row; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			mCommentHolder = new CommentHolder();
			convertView = inflater.inflate(R.layout.home_comment_list_item,
					null);
			mCommentHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			mCommentHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			mCommentHolder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			mCommentHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mCommentHolder.tv_writer_content = (TextView) convertView
					.findViewById(R.id.tv_home_weibo_transfer_content);
			convertView.setTag(mCommentHolder);
		} else {
			mCommentHolder = (CommentHolder) convertView.getTag();
		}
		String avatar_url = mItems.get(position).getPicUrl();
		// Without a portrait URL, the bundled portrait_others image is decoded and set as the
		// background.
		if (avatar_url != null) {
			asyncImageLoader.loadPortrait(mContext, mCommentHolder.iv,
					avatar_url);
		} else {
			Drawable d = new BitmapDrawable(BitmapFactory
					.decodeStream(mContext.getResources().openRawResource(
							R.drawable.portrait_others)));
			mCommentHolder.iv.setBackgroundDrawable(d);
		}
		mCommentHolder.tv_name.setText(mItems.get(position).getCommentUname());
		mCommentHolder.tv_comment_content.setText(SpannableTool.txtToImg(mItems
				.get(position).getContent(), mContext));
		mCommentHolder.tv_time.setText(mItems.get(position).getCtime());
		// getFontStr gets an empty text here, and the reply content is appended after it and
		// parsed by Html.fromHtml, so HTML tags in the reply are rendered rather than shown
		// literally.
		mCommentHolder.tv_writer_content
				.setText(Html.fromHtml(CommonUtils.getFontStr("#923E01", "")
						+ mItems.get(position).getReplyContent()));
		return convertView;
	}

	public void addNewsItem(Comment newsitem) {
		mItems.add(newsitem);
	}

	static class CommentHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment_content;
		TextView tv_comment_writer;
		TextView tv_writer_content;
	}
}
