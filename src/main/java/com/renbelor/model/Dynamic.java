/*
 * Counts of new comments, forwards, followers and private messages, held as plain ints. All four
 * start at 0 and nothing bounds them, so a caller sets each count separately.
 */
package com.renbelor.model;

// 新增的评论、转发、粉丝和私信数
public class Dynamic {

	private int commentNum;
	private int transpondNum;
	private int followNum;
	private int messageNum;

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getTranspondNum() {
		return transpondNum;
	}

	public void setTranspondNum(int transpondNum) {
		this.transpondNum = transpondNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
}
