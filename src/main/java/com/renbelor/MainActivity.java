/*
 * Main screen built as a TabActivity with five tabs: home, blog, private messages, group and more.
 * Each tab hosts its own activity through an Intent.
 */
package com.renbelor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.renbelor.blog.BlogActivity;
import com.renbelor.group.GroupActivity;
import com.renbelor.home.HomeActivity;
import com.renbelor.more.MoreActivity;
import com.renbelor.occa.OccaActivity;

/**
 * 主界面：首页、博客、私信、群组、更多
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "home", "首页", HomeActivity.class);
		addTab(tabHost, "blog", "博客", BlogActivity.class);
		addTab(tabHost, "occa", "私信", OccaActivity.class);
		addTab(tabHost, "group", "群组", GroupActivity.class);
		addTab(tabHost, "more", "更多", MoreActivity.class);
	}

	/**
	 * The tag identifies the tab inside the TabHost and the label is its visible indicator. The
	 * order of the addTab calls in onCreate is the order the tabs appear in.
	 */
	private void addTab(TabHost tabHost, String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}
}
