/*
 * Holds one private-message entry, either a row of the conversation list or a single message in a
 * conversation, and carries it between screens as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel move the eight id, count and text fields in the same fixed order. The
 * pic bitmap has only a setter and is never parcelled, so it stays with the instance it was set
 * on.
 */
package com.renbelor.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

// 私信：会话列表中的一行，或会话中的一条
public class Occa implements Parcelable {

	/**
	 * Reads three ints and then five strings, in the order writeToParcel writes them. The two
	 * methods must change together, or every later field is read from the wrong slot.
	 */
	public static final Parcelable.Creator<Occa> CREATOR = new Parcelable.Creator<Occa>() {

		public Occa createFromParcel(Parcel source) {
			Occa occa = new Occa();
			occa.setMessage_id(source.readInt());
			occa.setMessage_num(source.readInt());
			occa.setUid(source.readInt());
			occa.setUname(source.readString());
			occa.setMiddle_pic(source.readString());
			occa.setTitle(source.readString());
			occa.setContent(source.readString());
			occa.setCtime(source.readString());
			return occa;
		}

		public Occa[] newArray(int size) {
			return new Occa[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel. pic is left out.
		dest.writeInt(this.message_id);
		dest.writeInt(this.message_num);
		dest.writeInt(this.uid);
		dest.writeString(this.uname);
		dest.writeString(this.middle_pic);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.ctime);
	}

	// 会话ID
	private int message_id;
	// 会话中的私信数
	private int message_num;
	private int uid;
	private String uname;
	// 头像地址
	private String middle_pic;
	/**
	 * Set only through setPic; there is no getter, and the parcel leaves it out.
	 */
	private Bitmap pic;
	private String title;
	private String content;
	// 发送时间（秒）
	private String ctime;

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getMessage_num() {
		return message_num;
	}

	public void setMessage_num(int message_num) {
		this.message_num = message_num;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMiddle_pic() {
		return middle_pic;
	}

	public void setMiddle_pic(String middle_pic) {
		this.middle_pic = middle_pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
