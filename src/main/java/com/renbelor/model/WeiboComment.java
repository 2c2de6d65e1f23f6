/*
 * Holds one comment as shown under a weibo or blog: its id, text, time string and the commenting
 * User. Every field is set from outside and returned exactly as it was stored.
 */
package com.renbelor.model;

// 微博或博客的一条评论
public class WeiboComment {

	private int comment_id;
	private String content;
	private String ctime;
	// 评论人
	private User mUser;

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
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

	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}
}
