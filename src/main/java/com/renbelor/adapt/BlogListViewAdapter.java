/*
 * Binds a list of Blog entries to rows inflated from blog_list_item, showing the author's
 * portrait, name, title, emoticon-converted text and creation time. getView reuses a recycled row
 * when the ListView passes one, reading the BlogHolder stored as its tag, and loads portraits
 * through the AsyncImageLoader from getImageLoader. The backing list is the caller's own
 * ArrayList, so addNewsItem and removeItem change it in place; only removeItem refreshes the list.
 */
package com.renbelor.adapt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Blog;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.SpannableTool;

import java.util.ArrayList;

public class BlogListViewAdapter extends BaseAdapter{
	
	private LayoutInflater mInflaster;
	private ArrayList<Blog> mItems;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();
	private Context mContext;
	
	public BlogListViewAdapter(Context _mContext, ArrayList<Blog> items){
		mInflaster = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		mContext = _mContext;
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
		BlogHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated and a fresh
		// holder is attached as its tag; otherwise the tag set here is read back.
		if(convertView == null){
			holder = new BlogHolder();
			convertView = mInflaster.inflate(R.layout.blog_list_item, null);
			convertView.setTag(holder);
		}else{
			holder = (BlogHolder) convertView.getTag();
		}
		// Views are looked up again on every call, whether the row is new or reused, so the holder
		// always points into the current convertView.
		holder.iv_blog_avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
		holder.tv_blog_name = (TextView)convertView.findViewById(R.id.tv_name);
		holder.tv_blog_title = (TextView)convertView.findViewById(R.id.tv_title);
		holder.tv_blog_content = (TextView)convertView.findViewById(R.id.tv_content);
		holder.tv_blog_time = (TextView)convertView.findViewById(R.id.tv_time);
		Blog blog = mItems.get(position);
		// A null picture URL falls back to the bundled portrait_others image, which is decoded
		// from the raw resource and set as the background rather than the image.
		if (blog.getUser().getPicUrl() != null) {
			asyncImageLoader.loadPortrait(mContext, holder.iv_blog_avatar, blog.getUser().getPicUrl());
		}
		else {
			Drawable d=new BitmapDrawable(BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.drawable.portrait_others)));
			holder.iv_blog_avatar.setBackgroundDrawable(d);
		}
		holder.tv_blog_name.setText(blog.getUser().getUserName() + "：");
		holder.tv_blog_title.setText(blog.getTitle());
		holder.tv_blog_content.setText(SpannableTool.txtToImg(blog.getText(), mContext));
		holder.tv_blog_time.setText(blog.getCreated_at());
		return convertView;
	}

	public void addNewsItem(Blog newsItem){
		mItems.add(newsItem);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; a null element is left in
	 * place and nothing is redrawn.
	 */
	public void removeItem(int position){
		if(mItems.get(position) != null){
			mItems.remove(position);
			System.out.println("列表的个数="+mItems.size());
			notifyDataSetChanged();
		}
	}
	
	static class BlogHolder{
		ImageView iv_blog_avatar;
		TextView tv_blog_name;
		TextView tv_blog_title;
		TextView tv_blog_content;
		TextView tv_blog_time;
	}
}
