/*
 * Maps a numeric weibo source code to its display label.
 */
package com.renbelor.enums;

/**
 * 微博来源
 */
public enum WeiboFrom {
	WEB(0, "网站"), ANDROID(1, "android客户端"), IPHONE(2, "iPhone客户端");

	private int type;
	private String from;

	private WeiboFrom(int type, String from) {
		this.type = type;
		this.from = from;
	}

	/**
	 * 未知的来源按网站处理
	 */
	public static WeiboFrom getByType(int type) {
		// Linear scan over the constants; getByType(1) returns ANDROID.
		for (WeiboFrom wf : values()) {
			if (wf.type == type)
				return wf;
		}
		return WEB;
	}

	public String getFrom() {
		return from;
	}
}
