/*
 * Binds Microblogging posts to home_blog_list_item rows: the author's portrait and name,
 * emoticon-converted text, an optional thumbnail, creation time and, for reposts, the quoted
 * original. When the last row of a list of 16 or more is drawn, getView hands that row to the
 * AdapterCallBack supplied at construction so the caller can attach a load-more view. Rows are
 * recycled through a BlogHolder tag. Each optional section is first hidden and shown again only
 * when the current post has data for it, so a recycled row does not keep an earlier post's picture
 * or repost. Two static helpers convert between half-width and full-width characters.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Microblogging;
import com.renbelor.model.Transfer;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.SpannableTool;

import java.util.ArrayList;

public class MicrobloggingListViewAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<Microblogging> items;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	private Context mContext;
	/**
	 * Receives the last row when the load-more condition in getView holds; it must be non-null
	 * whenever that happens.
	 */
	private AdapterCallBack callBack;
	private byte[] b;
	
	public MicrobloggingListViewAdapter(Context _mContext, ArrayList<Microblogging> _items, AdapterCallBack _callBack) {
		inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = _mContext;
		items = _items;
		callBack = _callBack;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogHolder blogHolder = null;
		if (convertView == null) {
			blogHolder = new BlogHolder();
			convertView = inflater.inflate(R.layout.home_blog_list_item, null);
			convertView.setTag(blogHolder);
		}
		else {
			blogHolder = (BlogHolder) convertView.getTag();
		}
		blogHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		blogHolder.tv_writer_name = (TextView) convertView.findViewById(R.id.tv_blog_writer_name);
		blogHolder.tv_comment_context = (TextView) convertView.findViewById(R.id.tv_comment_context);
		blogHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
		blogHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		blogHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll_weibo_transfer_content);
		blogHolder.tv_content_transfer = (TextView) convertView.findViewById(R.id.tv_home_weibo_transfer_content);
		blogHolder.ll_reply = (LinearLayout) convertView.findViewById(R.id.lt_home_weibo_more);
		Microblogging mMicroblogging = items.get(position);
		String uface = mMicroblogging.getUser().getPicUrl();
        if (uface != null) {
        	asyncImageLoader.loadPortrait(mContext, blogHolder.iv_avatar, uface);
        }
        else {
        	Drawable d=new BitmapDrawable(BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.drawable.portrait_others)));
        	blogHolder.iv_avatar.setBackgroundDrawable(d);
        }
        blogHolder.tv_writer_name.setText(mMicroblogging.getUser().getUserName());
        blogHolder.tv_comment_context.setText(SpannableTool.txtToImg(mMicroblogging.getText(), mContext));
        try {
           // Hidden first, then shown only when both thumbnail URLs are non-empty; the loader gets
           // the row position together with both URLs.
           blogHolder.iv_picture.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mMicroblogging.getThumburl())&&!TextUtils.isEmpty(mMicroblogging.getThumbmiddleurl())) {
            	blogHolder.iv_picture.setVisibility(View.VISIBLE);
            	asyncImageLoader.loadContentImage(position, mMicroblogging.getThumburl(), mMicroblogging.getThumbmiddleurl(), blogHolder.iv_picture);
            }
            blogHolder.tv_time.setText(items.get(position).getCreated_at());// 赋值创建微博时间
            // A post with a non-null Transfer shows its author as "@name:" wrapped by
            // CommonUtils.getFontStr with colour #923E01, followed by its text, and both are
            // parsed together by Html.fromHtml.
            blogHolder.ll.setVisibility(View.GONE);
            // 如果该微博是转发微博则添加转发内容
            if (mMicroblogging.getTran() != null) {
                Transfer transfer = mMicroblogging.getTran();
                blogHolder.ll.setVisibility(View.VISIBLE);
                blogHolder.tv_content_transfer.setText(Html.fromHtml(CommonUtils.getFontStr("#923E01", "@" + transfer.getUname() + ":") + transfer.getText()));
            }
        }
        catch (Exception e) {
            // Any exception while filling the picture, time or repost is printed and the row is
            // still returned, with those parts set only as far as they got.
            e.printStackTrace();
        }
        blogHolder.ll_reply.setVisibility(View.GONE);
        // Example: with 20 items only position 19 calls setMoreView; with 15 items no row does.
        if (position == getCount() - 1&&getCount()>=16) {
        	callBack.setMoreView(position, convertView);  
		}
		return convertView;
	}

	public void addNewsItem(Microblogging newsItem) {
		items.add(newsItem);
	}

	/**
	 * Throws for an out-of-range position; a null element is left in place with no refresh.
	 */
	public void removeItem(int position) {
		if (items.get(position) != null) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}
	
   /**   
    * 半角转全角   
    */    
    public static String ToSBC(String input) {    
	     // A space becomes U+3000 and every other char below 127 gains 65248, so 'A' (65) becomes
	     // U+FF21 (65313); chars from 127 up are kept as they are. A null input throws
	     // NullPointerException.
	     char c[] = input.toCharArray();    
	     for (int i = 0; i < c.length; i++) {    
	       if (c[i] == ' ') {    
	         c[i] = '\u3000';    
	       } else if (c[i] < '\177') {    
	         c[i] = (char) (c[i] + 65248);    
	       }    
	     }    
	    return new String(c);    
   }    
	  
   /**   
    * 全角转半角   
    *   
    * @param input  
   * String.   
    * @return 半角字符串.   
    */    
   public static String ToDBC(String input) {    
	     // Inverse mapping: U+3000 becomes a space and chars strictly between U+FF00 and U+FF5F
	     // lose 65248, so U+FF21 returns to 'A'; everything else is unchanged.
	     char c[] = input.toCharArray();    
	     for (int i = 0; i < c.length; i++) {    
	       if (c[i] == '\u3000') {    
	         c[i] = ' ';    
	       } else if (c[i] > '\uff00' && c[i] < '\uff5f') {    
	         c[i] = (char) (c[i] - 65248);    
	    }    
	     }    
	    String returnString = new String(c);    
	     return returnString;    
    }    

	static class BlogHolder {
		ImageView iv_avatar;
		TextView tv_writer_name;
		TextView tv_comment_context;
		ImageView iv_picture;
		TextView tv_time;
		LinearLayout ll;
		TextView tv_content_transfer;
		LinearLayout ll_reply;
	}

}
