/*
 * Holds a user profile, made up of account fields, counts, location, province and city, an avatar
 * bitmap and an own flag. As a Parcelable it moves between Android components. writeToParcel
 * writes the avatar as PNG bytes or null, then the fields in a fixed order, with province and city
 * as Serializable objects and own as 1 or 0. CREATOR reads the same order into a new User. tags,
 * is_following and is_create are not written, so after a parcel round trip they hold null and 0.
 */
package com.renbelor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class User implements Parcelable {

	/** 女 */
	public static final int SEX_WOMAN = 0;
	/** 男 */
	public static final int SEX_MAN = 1;

	private static final long serialVersionUID = -1140879766250770544L;

	/**
	 * Reads in writeToParcel's order; the picture is written as null when absent, so the parcel
	 * itself says whether its bytes follow.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public User createFromParcel(Parcel source) {
			User mUser = new User();
			// 首先要取出图片
			byte[] draw = source.createByteArray();
			if (draw != null) {
				// A null result from decoding leaves the avatar unset.
				mUser.setBitPic(getBitmap(draw));
			}
			mUser.setUid(source.readInt());
			mUser.setEmail(source.readString());
			mUser.setUserName(source.readString());
			mUser.setSex(source.readInt());
			mUser.setLocation(source.readString());
			mUser.setWeiboNum(source.readInt());
			mUser.setFollowing(source.readInt());
			mUser.setFollower(source.readInt());
			mUser.setSummary(source.readString());
			mUser.setPicUrl(source.readString());
			mUser.setProvince((Area) source.readSerializable());
			mUser.setCity((Area) source.readSerializable());
			// Only the value 1 means true; any other int read gives false.
			if (source.readInt() == 1)
				mUser.setOwn(true);
			else
				mUser.setOwn(false);
			return mUser;
		}

		public User[] newArray(int size) {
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
			// Compresses the avatar again on every write and keeps the bytes in byteDraw.
			byteDraw = getBytes(bitPic);
			dest.writeByteArray(byteDraw);
		} else {
			dest.writeByteArray(null);
		}
		dest.writeInt(this.uid);
		dest.writeString(this.email);
		dest.writeString(this.userName);
		dest.writeInt(this.sex);
		dest.writeString(this.location);
		dest.writeInt(this.weiboNum);
		dest.writeInt(this.following);
		dest.writeInt(this.follower);
		dest.writeString(this.summary);
		dest.writeString(this.picUrl);
		// writeSerializable takes a Serializable, so Area must implement it; a null province or
		// city is written as null and read back as null.
		dest.writeSerializable(this.province);
		dest.writeSerializable(this.city);

		System.out.println("user对象=" + this.own);
		if (this.own)
			dest.writeInt(1);
		else
			dest.writeInt(0);
	}

	private static Bitmap getBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 0 has no effect on the avatar.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
		return baops.toByteArray();
	}

	private String email;
	private String userName;
	// 性别：0-女，1-男
	private int sex;
	// 所在地
	private String location = "福建  福州市";
	// 微博数
	private int weiboNum;
	// 关注人数
	private int following;
	// 粉丝人数
	private int follower;
	// 个人说明
	private String summary;
	// 头像地址
	private String picUrl;
	// 省
	private Area province;
	// 市
	private Area city;
	// ID
	private int uid;
	private Bitmap bitPic;
	private byte[] byteDraw;

	private boolean own;

	private String tags;
	private int is_following;
	private int is_create;

	public int getIs_create() {
		return is_create;
	}

	public void setIs_create(int is_create) {
		this.is_create = is_create;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Any value other than 1, including values outside 0 and 1, yields 女.
	 */
	public String getSexStr() {
		return sex == 1 ? "男" : "女";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getWeiboNum() {
		return weiboNum;
	}

	public void setWeiboNum(int weiboNum) {
		this.weiboNum = weiboNum;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollower() {
		return follower;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Area getProvince() {
		// Gives a new, unstored Area when none is set, so callers never get null but edits to that
		// default object are not kept.
		if (province == null)
			return new Area();
		return province;
	}

	public void setProvince(Area province) {
		this.province = province;
	}

	public Area getCity() {
		// Same null handling as getProvince: a fresh empty Area each call, never stored.
		if (city == null)
			return new Area();
		return city;
	}

	public void setCity(Area city) {
		this.city = city;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public Bitmap getBitPic() {
		return bitPic;
	}

	public void setBitPic(Bitmap bitPic) {
		this.bitPic = bitPic;
	}

	public int getIs_following() {
		return is_following;
	}

	public void setIs_following(int is_following) {
		this.is_following = is_following;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isOwn() {
		return own;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}

}
