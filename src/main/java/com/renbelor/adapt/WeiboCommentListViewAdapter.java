/*
 * Shows comments on a post (WeiboComment) in microblogging_comment_list_item rows as one line of
 * "name：content" plus the comment time. Child views are found once per inflated row and cached in
 * a CommentHolder tag, so recycled rows only get their text reset. The name part is styled through
 * SpannableTool.setFontStyleBuilder with the reddish_brown colour resource.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.WeiboComment;
import com.renbelor.tools.SpannableTool;

import java.util.List;

public class WeiboCommentListViewAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<WeiboComment> mWeiboCommentList;
	private Context mContext;
	
	public WeiboCommentListViewAdapter(Context context, List<WeiboComment> weiboCommentList) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mWeiboCommentList = weiboCommentList;
		
	}
	
	@Override
	public int getCount() {
		return mWeiboCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWeiboCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		CommentHolder commentHolder;
		if (convertView == null) {
			commentHolder = new CommentHolder();
			convertView = inflater.inflate(R.layout.microblogging_comment_list_item, null);
			commentHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			commentHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			commentHolder.tv_comment_reply = (TextView) convertView.findViewById(R.id.tv_comment_reply);
			commentHolder.tv_comment_reply_time = (TextView) convertView.findViewById(R.id.tv_comment_reply_time);
			convertView.setTag(commentHolder);
		}
		else {
			commentHolder = (CommentHolder) convertView.getTag();
		}
		// getmUser must be non-null for every comment; for example, user "u1" with content "hi"
		// gives textString "u1：hi", and the helper receives the whole string, the prefix "u1：" and
		// the colour.
		String commentName = mWeiboCommentList.get(position).getmUser().getUserName() + "：";
		String comment = mWeiboCommentList.get(position).getContent();
		String commentTime = mWeiboCommentList.get(position).getCtime();
		String textString = commentName + comment;
		commentHolder.tv_comment.setText(SpannableTool.setFontStyleBuilder(mContext, textString, commentName, mContext.getResources().getColor(R.color.reddish_brown)));
		commentHolder.tv_comment_time.setText(commentTime);
		return convertView;
	}
	
	/**
	 * Holds the four TextViews found when a row is inflated; getView sets text only on tv_comment
	 * and tv_comment_time.
	 */
	static class CommentHolder {
		TextView tv_comment;
		TextView tv_comment_time;
		TextView tv_comment_reply;
		TextView tv_comment_reply_time;
	}

}
