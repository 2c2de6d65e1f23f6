/*
 * Holds one forwarded post: its text, counts, picture links, author, coloured text and the post it
 * refers to. As a Parcelable it can move between Android components. writeToParcel flattens the
 * fields in a fixed order, with the optional picture encoded as PNG bytes and the coloured text
 * reduced to its characters. CREATOR reads that order back into a new instance, and nested User
 * and Transfer objects go through their own Parcelable code. The rest of the class is getters and
 * setters over per-instance state.
 */
package com.renbelor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.renbelor.enums.WeiboFrom;

import java.io.ByteArrayOutputStream;

/**
 * Parcelable model with per-instance text, counts, links, picture and coloured text.
 */
public class Forwarding implements Parcelable {

	private static final long serialVersionUID = 384006567102057237L;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		// Reads must follow writeToParcel's order exactly; the optional picture and coloured text
		// are written as null when absent, so the reader learns from the parcel whether they came.
		public Forwarding createFromParcel(Parcel source) {
			Forwarding mForwarding = new Forwarding();
			// 首先要取出图片
			byte[] draw = source.createByteArray();
			if (draw != null) {
				// decodeByteArray gives null for bytes it cannot decode, and then bitPic stays
				// null just as if no picture had been sent.
				mForwarding.setBitPic(getBitmap(draw));
			}
			mForwarding.setCreateTime(source.readString());
			mForwarding.setId(source.readInt());
			mForwarding.setText(source.readString());
			mForwarding.setTranspond(source.readInt());
			mForwarding.setTranspond_id(source.readInt());
			// The parcel holds the finished display string, so the String overload of setFrom runs
			// and no prefix is added a second time.
			mForwarding.setFrom(source.readString());
			mForwarding.setComment(source.readInt());
			mForwarding.setIs_favorite(source.readInt());
			mForwarding.setThumburl(source.readString());
			mForwarding.setThumbmiddleurl(source.readString());
			mForwarding.setPicurl(source.readString());
			// The Creator's own class loader resolves the User class named in the parcel; a user
			// written as null comes back as null.
			mForwarding.setUser((User) source.readParcelable(getClass()
					.getClassLoader()));
			// Only the characters were written, so the rebuilt SpannableString has the same text
			// but carries no colour spans.
			String contentSpn = source.readString();
			if (contentSpn != null)
				mForwarding.setmContentSpn(new SpannableString(contentSpn));
			mForwarding.setTran((Transfer) source.readParcelable(getClass()
					.getClassLoader()));
			mForwarding.setReplyContent(source.readString());
			return mForwarding;
		}

		public Forwarding[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Each write encodes bitPic again and keeps the result in byteDraw; the null branch makes
		// the reader's createByteArray return null so it skips decoding.
		if (bitPic != null) {
			byteDraw = getBytes(bitPic);
			dest.writeByteArray(byteDraw);
		} else {
			dest.writeByteArray(null);
		}

		dest.writeString(this.createTime);
		dest.writeInt(this.id);
		dest.writeString(this.text);
		dest.writeInt(this.transpond);
		dest.writeInt(this.transpond_id);
		dest.writeString(this.from);
		dest.writeInt(this.comment);
		dest.writeInt(this.is_favorite);
		dest.writeString(this.thumburl);
		dest.writeString(this.thumbmiddleurl);
		dest.writeString(this.picurl);
		dest.writeParcelable(this.user, 0);
		// toString keeps only the text and drops any spans, so colouring must be applied again
		// after reading.
		if (mContentSpn != null)
			dest.writeString(mContentSpn.toString());
		else
			dest.writeString(null);
		dest.writeParcelable(this.tran, 0);
		dest.writeString(this.replyContent);

	}

	private int id;
	private String text;
	// 被转发数
	private int transpond;
	// 评论数
	private int comment;
	private int is_favorite;

	private String thumburl;
	private String thumbmiddleurl;
	private String picurl;
	private String from;
	private String createTime;
	private User user;
	/**
	 * Sent through the parcel as PNG bytes, not as a Bitmap object.
	 */
	private Bitmap bitPic;
	/**
	 * Refreshed with the PNG encoding of bitPic on each writeToParcel.
	 */
	private byte[] byteDraw;

	// 被话题替换的着色内容
	private SpannableString mContentSpn;

	private int transpond_id;
	// 被评论的微博
	private Transfer tran;
	private String replyContent;

	public String getFrom() {
		return from;
	}

	/**
	 * Builds the display string as 来自, a space and the label WeiboFrom gives for the numeric type;
	 * only this finished string is parcelled.
	 */
	public void setFrom(int _from) {
		WeiboFrom wf = WeiboFrom.getByType(_from);
		this.from = "来自 " + wf.getFrom();
	}

	public void setFrom(String _from) {
		this.from = _from;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	/**
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	private static Bitmap getBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 is ignored and does not degrade the
		// picture.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
		return baops.toByteArray();
	}
}
