/*
 * Holds one post: its text, counts, picture links, posting time, author, a coloured copy of the
 * text and a forwarded post. As a Parcelable it can move between Android components. writeToParcel
 * writes the fields in a fixed order, with the optional picture as PNG bytes and the coloured text
 * as plain characters, and CREATOR reads the same order into a fresh instance. The layout puts
 * statistics_num right after the picture and comment before transpond_id, so it does not match
 * Forwarding's. Nested User and Transfer objects use their own Parcelable code.
 */
package com.renbelor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.renbelor.enums.WeiboFrom;

import java.io.ByteArrayOutputStream;

// 微博内容
public class Microblogging implements Parcelable {

	/**
	 * Reads fields in the exact order writeToParcel wrote them; the picture and coloured text are
	 * written as null when absent, so the parcel itself says whether they follow.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Microblogging createFromParcel(Parcel source) {
			Microblogging mMicroblogging = new Microblogging();
			// 首先要取出图片
			byte[] draw = source.createByteArray();
			if (draw != null) {
				// A null from decodeByteArray for unreadable bytes leaves bitPic null, the same
				// state as when no picture was written.
				mMicroblogging.setBitPic(getBitmap(draw));
			}
			mMicroblogging.setStatistics_num(source.readInt());
			mMicroblogging.setCreated_at(source.readString());
			mMicroblogging.setWeibo_id(source.readInt());
			mMicroblogging.setText(source.readString());
			mMicroblogging.setTranspond(source.readInt());
			mMicroblogging.setComment(source.readInt());
			mMicroblogging.setTranspond_id(source.readInt());
			// A String was read, so the String overload is chosen and the 来自 prefix already stored
			// in the text is not added again.
			mMicroblogging.setFrom(source.readString());
			mMicroblogging.setIs_favorite(source.readInt());
			mMicroblogging.setThumburl(source.readString());
			mMicroblogging.setThumbmiddleurl(source.readString());
			mMicroblogging.setPicurl(source.readString());
			// Uses the Creator class's loader to find the User class recorded in the parcel; a
			// null user stays null.
			mMicroblogging.setUser((User) source.readParcelable(getClass()
					.getClassLoader()));
			// The text comes back without the spans it had before writing, since only toString was
			// stored.
			String contentSpn = source.readString();
			if (contentSpn != null)
				mMicroblogging.setmContentSpn(new SpannableString(contentSpn));
			mMicroblogging.setTran((Transfer) source.readParcelable(getClass()
					.getClassLoader()));
			mMicroblogging.setReplyContent(source.readString());
			return mMicroblogging;
		}

		public Microblogging[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (bitPic != null) {
			// The bitmap is compressed anew on every write and the bytes are kept in byteDraw.
			byteDraw = getBytes(bitPic);
			dest.writeByteArray(byteDraw);
		} else {
			dest.writeByteArray(null);
		}
		// Fields follow in this exact sequence; moving any write without moving its read in
		// createFromParcel shifts every later value.
		dest.writeInt(this.statistics_num);
		dest.writeString(this.created_at);
		dest.writeInt(this.weibo_id);
		dest.writeString(this.text);
		dest.writeInt(this.transpond);
		dest.writeInt(this.comment);
		dest.writeInt(this.transpond_id);
		dest.writeString(this.from);
		dest.writeInt(this.is_favorite);
		dest.writeString(this.thumburl);
		dest.writeString(this.thumbmiddleurl);
		dest.writeString(this.picurl);
		dest.writeParcelable(this.user, 0);
		// Spans are dropped here and only the characters travel.
		if (mContentSpn != null)
			dest.writeString(mContentSpn.toString());
		else
			dest.writeString(null);
		dest.writeParcelable(this.tran, 0);
		dest.writeString(this.replyContent);

	}

	/**
	 * Returns null when the bytes do not form a decodable image.
	 */
	private static Bitmap getBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		// The quality value 0 is ignored for lossless PNG, so the bitmap's pixels are not
		// degraded.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
		return baops.toByteArray();
	}

	// 微博ID
	private int weibo_id;
	// 微博内容
	private String text;
	// 被转发数
	private int transpond;
	// 评论数
	private int comment;
	// 是否收藏
	private int is_favorite;
	// 来源
	private String from;
	// 小图片链接
	private String thumburl;
	private String thumbmiddleurl;
	// 完整图片链接
	private String picurl;
	// 发表时间
	private String created_at;
	// 计数
	private int statistics_num;

	// 用户
	private User user;
	// 图片
	private byte[] byteDraw;
	/**
	 * Crosses the parcel as PNG bytes produced by getBytes, not as a Bitmap.
	 */
	private Bitmap bitPic;

	private int transpond_id;
	// 替换过内容的微博
	private SpannableString mContentSpn;
	// 转发的微博
	private Transfer tran;

	private String replyContent;

	public String getFrom() {
		return from;
	}

	/**
	 * Stores 来自, a space and the label WeiboFrom gives for the numeric type; only this composed
	 * string is parcelled later.
	 */
	public void setFrom(int _from) {
		WeiboFrom wf = WeiboFrom.getByType(_from);
		this.from = "来自 " + wf.getFrom();
	}

	public int getStatistics_num() {
		return statistics_num;
	}

	public void setStatistics_num(int statistics_num) {
		this.statistics_num = statistics_num;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(int weibo_id) {
		this.weibo_id = weibo_id;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTranspond() {
		return transpond;
	}

	public void setTranspond(int transpond) {
		this.transpond = transpond;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getThumbmiddleurl() {
		return thumbmiddleurl;
	}

	public void setThumbmiddleurl(String thumbmiddleurl) {
		this.thumbmiddleurl = thumbmiddleurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Bitmap getBitPic() {
		return bitPic;
	}

	public void setBitPic(Bitmap bitPic) {
		this.bitPic = bitPic;
	}

	public SpannableString getmContentSpn() {
		return mContentSpn;
	}

	public void setmContentSpn(SpannableString mContentSpn) {
		this.mContentSpn = mContentSpn;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

	public int getTranspond_id() {
		return transpond_id;
	}

	public void setTranspond_id(int transpond_id) {
		this.transpond_id = transpond_id;
	}

	public Transfer getTran() {
		return tran;
	}

	public void setTran(Transfer tran) {
		this.tran = tran;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

}
