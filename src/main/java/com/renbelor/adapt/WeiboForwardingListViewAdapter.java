/*
 * Feeds a list view of forwarding entries, one row each, showing the user's name and the text on
 * one line plus the creation time. Rows reuse their inflated views through a holder kept in the
 * view's tag.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Forwarding;
import com.renbelor.tools.SpannableTool;

import java.util.List;

public class WeiboForwardingListViewAdapter extends BaseAdapter {

    private Context                 mContext;
    private LayoutInflater          mInflater;
    private List<Forwarding>   mForwardingList;

    /**
     * The inflater comes from the context's system service, and the list is held by reference.
     */
    public WeiboForwardingListViewAdapter(Context context, List<Forwarding> list) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mForwardingList = list;
    }

    @Override
    public int getCount() {
        return mForwardingList.size();
    }

    @Override
    public Object getItem(int position) {
        return mForwardingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its four text views are looked up once; a recycled row gets
        // them back from its tag, which avoids findViewById on every scroll.
        final ForwardingHolder forwardingholder;
        if (convertView == null) {
            forwardingholder = new ForwardingHolder();
            convertView = mInflater.inflate(R.layout.microblogging_comment_list_item,null);
            forwardingholder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            forwardingholder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            forwardingholder.tv_comment_reply = (TextView) convertView.findViewById(R.id.tv_comment_reply);
            forwardingholder.tv_comment_reply_time = (TextView) convertView.findViewById(R.id.tv_comment_reply_time);
            convertView.setTag(forwardingholder); 
        } else {
            forwardingholder = (ForwardingHolder) convertView.getTag();
        }
        // The user name plus a full-width colon forms a prefix: for name "A" and text "hi" the row
        // reads "A：hi", and the prefix alone goes to SpannableTool with the reddish-brown color
        // alongside the full string.
        String str = mForwardingList.get(position).getUser().getUserName()+"：";
		String content =mForwardingList.get(position).getText();
		String time = mForwardingList.get(position).getCreateTime();
		String str2 = str+content;
		forwardingholder.tv_comment.setText(SpannableTool.setFontStyleBuilder(mContext, str2, str,mContext.getResources().getColor(R.color.reddish_brown)));
		forwardingholder.tv_comment_time.setText(time);
        return convertView;
    }
    
    /**
     * Holds one row's text views and is stored as that row's tag.
     */
    static class ForwardingHolder {
    	TextView tv_comment;
    	TextView tv_comment_time;
    	TextView tv_comment_reply;
    	TextView tv_comment_reply_time;
    }

}
