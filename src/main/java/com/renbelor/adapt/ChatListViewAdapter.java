/*
 * Renders chat messages (Occa) as rows and picks a bubble layout by comparing each message's
 * sender name with the name given at construction. Each getView call inflates a new layout and
 * ignores convertView. It then fills in the portrait, sender name, emoticon-converted content, and
 * a time string that DateUtils produces from the message's ctime.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Occa;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.DateUtils;
import com.renbelor.tools.SpannableTool;

import java.util.List;

public class ChatListViewAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Name of the conversation's own side; it must be non-null because getView calls equals on it
	 * for every row.
	 */
	private String  fromName;
	private LayoutInflater inflater;
	private List<Occa> msgs;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	
	public ChatListViewAdapter(Context _mContext, List<Occa> _msgs, String _fromName) {
		inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = _mContext;
		msgs = _msgs;
		fromName = _fromName;
	}
	
	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Message for this row; its portrait URL comes from getMiddle_pic.
		Occa tag = msgs.get(position);
		System.out.println("fromName=" + fromName);
		System.out.println("msgs.get(position).getUname()=" + msgs.get(position).getUname());
		LinearLayout mMsgLt;
		// A sender name that differs from fromName uses msg_from_item and an equal one uses
		// msg_to_item; for example, with fromName "a", a message from "b" gets msg_from_item.
		if(!fromName.equals(msgs.get(position).getUname())){
			mMsgLt = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.msg_from_item, null);
		}else{
			mMsgLt = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.msg_to_item, null);
		}
		ImageView     mPortraitIv  = (ImageView)mMsgLt.findViewById(R.id.iv_user_portrait);
		TextView  	  mTimeTv      = (TextView)mMsgLt.findViewById(R.id.tv_msg_createtime);
		TextView  	  mContentTv   = (TextView)mMsgLt.findViewById(R.id.tv_msg_content);
		TextView      mUserName    = (TextView)mMsgLt.findViewById(R.id.tv_msg_name);
		// The portrait is downloaded off the UI thread and cached by the shared loader.
		asyncImageLoader.loadPortrait(mContext, mPortraitIv, tag.getMiddle_pic());
		mUserName.setText(msgs.get(position).getUname());
		mContentTv.setText(SpannableTool.txtToImg(msgs.get(position).getContent(), mContext));
		mTimeTv.setText(DateUtils.getTimeMsg(msgs.get(position).getCtime()));
		return mMsgLt;
	}
}
