/*
 * Holds app-wide settings: a storage directory named renbelor inside the private storage path, and
 * the default server address with its lookup.
 */
package com.renbelor;

import com.renbelor.tools.CommonUtils;

import java.io.File;

public class Constants {
	/** 程序的存储目录 */
	public static final File ROOT_FILE = new File(CommonUtils.getPrivateStoragePath(), "renbelor");

	/** IDataCenter 中的服务器地址 */
	public static final String SERVER = "http://www.weibo-api.example";

	/**
	 * 服务器地址，系统属性 renbelor.server 可以替换它
	 */
	public static String getServer() {
		return System.getProperty("renbelor.server", SERVER);
	}
}
