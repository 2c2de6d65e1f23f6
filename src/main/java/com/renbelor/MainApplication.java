/*
 * Process-wide application object: initializes ResolutionUtil before any activity is created, and
 * holds the shared memData map.
 */
package com.renbelor;

import android.app.Application;

import com.renbelor.model.ResolutionUtil;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {
	/** 内存中的数据，"user" 为当前登录用户 */
	public Map<String, Object> memData = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		ResolutionUtil.init(this);
	}
}
