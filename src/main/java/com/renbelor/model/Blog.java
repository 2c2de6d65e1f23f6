/*
 * Parcelable blog record with its metadata, author and an ordered list of body segments. Only the
 * scalar fields, the author and the URL are parceled. The content list is not written, so a Blog
 * received through an Intent arrives with an empty body.
 */
package com.renbelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// 博客
public class Blog implements Parcelable {

	public static final Parcelable.Creator<Blog> CREATOR = new Parcelable.Creator<Blog>() {

		// Reads fields in exactly the order writeToParcel writes them: int, three strings, two
		// ints, the author, then the URL. Changing one method without the other misaligns every
		// later field.
		public Blog createFromParcel(Parcel source) {
			Blog blog = new Blog();
			blog.setBlog_id(source.readInt());
			blog.setTitle(source.readString());
			blog.setText(source.readString());
			blog.setCreated_at(source.readString());
			blog.setReadCount(source.readInt());
			blog.setCommentCount(source.readInt());
			blog.setUser((User) source.readParcelable(getClass().getClassLoader()));
			blog.setBlog_url(source.readString());
			return blog;
		}

		public Blog[] newArray(int size) {
			return new Blog[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.blog_id);
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeString(this.created_at);
		dest.writeInt(this.readCount);
		dest.writeInt(this.commentCount);
		dest.writeParcelable(this.user, 0);
		dest.writeString(this.blog_url);
	}

	private int blog_id;
	private String title;
	// 摘要
	private String text;
	private String created_at;
	// 阅读数
	private int readCount;
	// 评论数
	private int commentCount;
	// 作者
	private User user;
	// 博客地址
	private String blog_url;
	// 正文，按 index 排列
	private List<Content> content = new ArrayList<Content>();

	/**
	 * 正文中的一段：文字或图片地址
	 */
	public static class Content {
		private int index;
		private String type;
		private String subContent;

		public String getType() {
			return type;
		}

		public String getSubContent() {
			return subContent;
		}
	}

	/**
	 * 按下标插入一段正文
	 */
	public void addSubContent(String index, String text, String type) {
		// parseInt throws NumberFormatException on a non-numeric index.
		Content c = new Content();
		c.index = Integer.parseInt(index);
		c.subContent = text;
		c.type = type;
		// Insertion sort step: it walks back past entries with a larger index. With indexes
		// [1,3,5], adding 4 stops at i=2 and gives [1,3,4,5]. An equal index lands after the
		// existing one, so ties keep their arrival order.
		int i = content.size();
		while (i > 0 && content.get(i - 1).index > c.index) {
			i--;
		}
		content.add(i, c);
	}

	/**
	 * Returns the live list, so callers' changes affect this blog directly.
	 */
	public List<Content> getContent() {
		return content;
	}

	public void setContent(List<Content> content) {
		// Null becomes an empty list so addSubContent never sees null. A list passed in is used as
		// given, without sorting.
		this.content = content == null ? new ArrayList<Content>() : content;
	}

	public int getBlog_id() {
		return blog_id;
	}

	public void setBlog_id(int blog_id) {
		this.blog_id = blog_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getBlog_url() {
		return blog_url;
	}

	public void setBlog_url(String blog_url) {
		this.blog_url = blog_url;
	}
}
