/*
 * Holds one comment on a weibo, with the commented weibo's text and author, so that it can be
 * shown in a list and passed between screens. It implements Parcelable: writeToParcel and
 * CREATOR.createFromParcel move the ten id and text fields in one fixed order. The avatar bitmap
 * is kept on the object but never written to the parcel, so a copy read back from a parcel has no
 * bitmap until one is set again.
 */
package com.renbelor.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

// 我的微博收到的评论
public class Comment implements Parcelable {

	/**
	 * Rebuilds a Comment by reading two ints, four strings, two ints and two strings, in exactly
	 * the order writeToParcel writes them. Adding, removing or reordering a field in one method
	 * without the other shifts every later read onto the wrong value.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

		public Comment createFromParcel(Parcel source) {
			Comment comment = new Comment();
			comment.setCommentId(source.readInt());
			comment.setCommentUserId(source.readInt());
			comment.setCommentUname(source.readString());
			comment.setContent(source.readString());
			comment.setCtime(source.readString());
			comment.setReplyContent(source.readString());
			comment.setWeiboId(source.readInt());
			comment.setUid(source.readInt());
			comment.setUname(source.readString());
			comment.setPicUrl(source.readString());
			return comment;
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with createFromParcel above. bitPic is deliberately not
		// part of it.
		dest.writeInt(this.commentId);
		dest.writeInt(this.commentUserId);
		dest.writeString(this.commentUname);
		dest.writeString(this.content);
		dest.writeString(this.ctime);
		dest.writeString(this.replyContent);
		dest.writeInt(this.weiboId);
		dest.writeInt(this.uid);
		dest.writeString(this.uname);
		dest.writeString(this.picUrl);
	}

	// 评论ID
	private int commentId;
	// 评论人
	private int commentUserId;
	private String commentUname;
	// 评论内容
	private String content;
	private String ctime;
	// 被评论的微博内容
	private String replyContent;
	private int weiboId;
	// 微博作者
	private int uid;
	private String uname;
	// 评论人头像
	private String picUrl;
	/**
	 * Kept only in memory: it is not parcelled, so it is null on any Comment produced by CREATOR.
	 */
	private Bitmap bitPic;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(int commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getCommentUname() {
		return commentUname;
	}

	public void setCommentUname(String commentUname) {
		this.commentUname = commentUname;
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

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Bitmap getBitPic() {
		return bitPic;
	}

	public void setBitPic(Bitmap bitPic) {
		this.bitPic = bitPic;
	}
}
