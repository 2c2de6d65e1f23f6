/*
 * Holds the forwarded weibo carried inside a post: its text, time, author name and author id. It
 * passes between screens as a Parcelable, with writeToParcel and CREATOR.createFromParcel sharing
 * one field order.
 */
package com.renbelor.model;

import android.os.Parcel;
import android.os.Parcelable;

// 被转发的微博
public class Transfer implements Parcelable {

	/**
	 * Reads three strings and then one int, matching writeToParcel field for field; that order is
	 * the only link between the two methods.
	 */
	public static final Parcelable.Creator<Transfer> CREATOR = new Parcelable.Creator<Transfer>() {

		public Transfer createFromParcel(Parcel source) {
			Transfer tran = new Transfer();
			tran.setText(source.readString());
			tran.setTime(source.readString());
			tran.setUname(source.readString());
			tran.setUid(source.readInt());
			return tran;
		}

		public Transfer[] newArray(int size) {
			return new Transfer[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The uid is written last, after the three strings; createFromParcel reads it last as
		// well.
		dest.writeString(this.text);
		dest.writeString(this.time);
		dest.writeString(this.uname);
		dest.writeInt(this.uid);
	}

	// 内容
	private String text;
	// 发表时间
	private String time;
	// 作者
	private String uname;
	private int uid;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
