/*
 * Holds weibo list type codes; GroupActivity sends ALL's code 0.
 */
package com.renbelor.enums;

/**
 * 微博列表类型
 */
public enum WeiboType {
	ALL(0);

	private int type;

	private WeiboType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
