/*
 * Shows the user's blog list with pull-to-refresh, a refresh button and a load-more footer. Each
 * load goes through getBlogList, which shows a progress dialog, sets isLoading and runs the
 * request on a worker thread. On success the JSON is parsed into blogs on the UI thread, then
 * blogHandler rebuilds the adapter and clears the loading state; failures post
 * MESSAGE_CONNECT_ERROR instead. A full reload resets pageIndex to 1 and clears blogs, while
 * load-more keeps blogs and appends the next page of 16.
 */
package com.renbelor.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.BlogListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.WeiboType;
import com.renbelor.model.Blog;
import com.renbelor.model.User;
import com.renbelor.tools.UserChangeListener;
import com.renbelor.view.PullRefreshContainerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Message codes blogHandler switches on; getBlogList picks the success code from isUpdate and
	 * isFresh.
	 */
	private static final int MESSAGE_FRESH_SUCCESS = 0;
	private static final int MESSAGE_UPDATE_SUCCESS = 2;
	private static final int MESSAGE_LOAD_SUCCESS = 3;
	private static final int MESSAGE_CONNECT_ERROR = 4;

	private ListView lv_blog;
	private Button btn_refresh;
	private TextView blog_title;
	private PullRefreshContainerView mContainerView;
	/**
	 * Index in blogs where the previously first blog is found after a pull refresh; only
	 * parserResult sets it.
	 */
	private int mFreshNum;
	private TextView mRefreshHeader;
	private Context mContext;
	private ProgressDialog mLoadingDialog;
	private Intent intent;
	private User user;
	private View loadMoreView;
	private TextView btn_loadMore;
	private BaseAdapter adapter;
	/**
	 * visibleLastIndex and visibleItemCount hold the latest values reported to onScroll.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * True from the start of getBlogList until blogHandler handles its result; the refresh paths
	 * check it to avoid overlapping loads.
	 */
	private boolean isLoading = false;
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private int pageIndex = 1;// 分页记录
	private int position;// 第几条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog);
		mContext = this;
		// The logged-in user kept in the application's memData; onItemClick compares its uid with
		// each blog author's.
		user = (User) ((MainApplication) getApplication()).memData.get("user");
		init();
		blog_title.setText(R.string.blog_title);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_loadMore = (TextView) loadMoreView.findViewById(R.id.btn_loadMore);
		btn_loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A list shorter than the pages requested so far (pageIndex pages of 16, the size
				// getBlogList asks for) means no further page is fetched.
				if (blogs.size() < pageIndex * 16) {

					Toast.makeText(BlogActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				} else {
					btn_loadMore.setText("正在加载中...");
					// Example: with pageIndex 1 and 16 blogs the check passes, so after two
					// seconds position becomes 15, the last blog already shown, and page 2 is
					// requested in update mode, which keeps the list.
					handler.postDelayed(new Runnable() {
						public void run() {
							btn_loadMore.setText("正在加载中...");
							position = blogs.size() - 1;
							pageIndex = pageIndex + 1;
							getBlogList(true, false);
						}
					}, 2000);

				}
			}
		});

		lv_blog.addFooterView(loadMoreView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads from page 1 each time the activity becomes visible, unless a load is already
		// running.
		if (!isLoading) {
			getBlogList(false, true);
		}
	}

	private void init() {
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in onStart and the pull, no second load starts while one is running.
				if (!isLoading) {
					getBlogList(false, true);
				}
			}
		});

		blog_title = (TextView) findViewById(R.id.blog_title);

		mRefreshHeader = new TextView(this);
		mRefreshHeader.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText(R.string.pull_to_refresh_pull_label);
		mContainerView = (PullRefreshContainerView) this
				.findViewById(R.id.lv_blog);
		mContainerView.setRefreshHeader(mRefreshHeader);
		mContainerView
				.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {

					@Override
					public void onChangeState(
							PullRefreshContainerView container, int state) {
						switch (state) {
						case PullRefreshContainerView.STATE_IDLE:
						case PullRefreshContainerView.STATE_PULL:
							mRefreshHeader
									.setText(R.string.pull_to_refresh_pull_label);

							break;
						case PullRefreshContainerView.STATE_RELEASE:
							mRefreshHeader
									.setText(R.string.pull_to_refresh_release_label);
							break;
						// The thread only hands control back to the UI thread, so getBlogList,
						// which shows a dialog, still runs there. If a load is already running,
						// the pull is ended at once.
						case PullRefreshContainerView.STATE_LOADING:
							if (!isLoading) {
								mRefreshHeader
										.setText(R.string.pull_to_refresh_refreshing_label);
								new Thread(new Runnable() {
									public void run() {
										BlogActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														getBlogList(false, true);
													}
												});
									}
								}).start();
							} else {
								mContainerView.completeRefresh();
							}

							break;
						}
					}
				});

		// The ListView lives inside the pull container, so it is taken from there.
		lv_blog = mContainerView.getList();
		lv_blog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// layout_flag is 2 when the blog's author has the logged-in user's uid and 1
				// otherwise; both intents carry the blog itself.
				Blog blog = blogs.get(position);
				if (user.getUid() == blog.getUser().getUid()) {
					intent = new Intent(BlogActivity.this, BlogTextActivity.class);
					intent.putExtra("layout_flag", 2);
					intent.putExtra("blog", blog);
				} else {
					intent = new Intent(BlogActivity.this, BlogTextActivity.class);
					intent.putExtra("layout_flag", 1);
					intent.putExtra("blog", blog);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * isUpdate true appends the next page; false restarts at page 1 and empties blogs first.
	 * isFresh only picks the message after a non-update success and lets parserResult compute
	 * mFreshNum.
	 */
	private void getBlogList(final boolean isUpdate, final boolean isFresh) {
		Resources res = mContext.getResources();
		String dailogTitle = null;
		if (isUpdate) {
			dailogTitle = res.getString(R.string.home_weibo_loading_update_title);
		} else {
			dailogTitle = res.getString(R.string.home_weibo_loading_title);
		}
		// The dialog is indeterminate and cancelable; blogHandler dismisses it on every outcome.
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		isLoading = true;
		if (!isUpdate) {
			pageIndex = 1;
			position = 0;
			blogs.clear();
			if (adapter != null) {
				// The adapter is told at once, so the list drops the cleared entries before the
				// reply arrives.
				adapter.notifyDataSetChanged();
			}
		}
		Thread mThread = new Thread() {
			public void run() {
				// The worker thread gets its own Looper. It is quit once the request has returned, so
				// loop() returns and the thread ends.
				Looper.prepare();
				// The request is a POST with the current access token, the ALL type, 16 items per
				// page and pageIndex as a string.
				try {
					// 调用接口获得返回数据
					HttpManager.getDataCenter().getBlogList(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// blogs is the list the shown adapter reads, so it is filled on the UI
									// thread; the view work is then handed to blogHandler.
									runOnUiThread(new Runnable() {
										public void run() {
											System.out.println("博客列表=" + jsonStr);
											if (parserResult(jsonStr, isUpdate, isFresh)) {
												if (isUpdate) {
													blogHandler.sendEmptyMessage(MESSAGE_UPDATE_SUCCESS);
												} else {
													if (isFresh) {
														blogHandler.sendEmptyMessage(MESSAGE_FRESH_SUCCESS);
													} else {
														blogHandler.sendEmptyMessage(MESSAGE_LOAD_SUCCESS);
													}
												}
											} else {
												blogHandler.sendEmptyMessage(MESSAGE_CONNECT_ERROR);
											}
										}
									});
								}
								@Override
								public void onDataRequestFail(
										int iRequestOtherInfos, String jsonStr) {
									// blogHandler was created on the UI thread, so this failure is
									// handled there whatever thread delivers it.
									blogHandler.sendEmptyMessage(MESSAGE_CONNECT_ERROR);
								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(),WeiboType.ALL.getType(),16,String.valueOf(pageIndex));
				} catch (Exception e) {
					// An exception raised while making the request is reported the same way as a
					// failed request.
					blogHandler.sendEmptyMessage(MESSAGE_CONNECT_ERROR);
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		};
		mThread.start();
	}
	/**
	 * Used only to delay the load-more request.
	 */
	Handler handler = new Handler();
	/**
	 * Created with the activity on the main thread, so its messages run where views may be
	 * touched.
	 */
	Handler blogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FRESH_SUCCESS:
				// Each success builds a new adapter over the same blogs list and sets it, rather
				// than notifying the old one.
				adapter = new BlogListViewAdapter(BlogActivity.this, blogs);
				System.out.println("22222"+lv_blog);
				System.out.println("22222"+blogs);
				lv_blog.setAdapter(adapter);
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;
			case MESSAGE_UPDATE_SUCCESS:
				adapter = new BlogListViewAdapter(BlogActivity.this, blogs);
				System.out.println("33333");
				lv_blog.setAdapter(adapter);
				// Jumps to the last blog of the previous page so reading continues from there.
				lv_blog.setSelection(position);
				btn_loadMore.setText("更多");
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;
			case MESSAGE_LOAD_SUCCESS:
				adapter = new BlogListViewAdapter(BlogActivity.this, blogs);
				System.out.println("11111");
				lv_blog.setAdapter(adapter);
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;
			// Resets the same state as the success cases, footer label included, so another load
			// can start.
			case MESSAGE_CONNECT_ERROR:
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				btn_loadMore.setText("更多");
				Toast.makeText(mContext, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private boolean parserResult(String jsonString, boolean isUpdate,
			boolean isFresh) {
		System.out.println("博客数据="+jsonString);
		try {
			// Stays 0 when blogs is empty, which is the case after a full reload has cleared it.
			int lastWeiboId = 0;
			JSONObject jsonobject = new JSONObject(jsonString);
			// A JSONException or a code other than 200 returns false. A 200 without "result"
			// counts as success and leaves blogs unchanged.
			int code = jsonobject.getInt("code");
			if (code != 200) {
				return false;
			}
			if (code == 200) {
				if (jsonobject.has("result")) {
					if (isFresh && blogs.size() > 0) {
						lastWeiboId = blogs.get(0).getBlog_id();
					}
					JSONObject jsonRes = jsonobject.getJSONObject("result");
					// One User is built from result.user and shared by every blog on this page.
					User user = new User();
					JSONObject jsonUser = jsonRes.getJSONObject("user");
					user.setUid(jsonUser.optInt("uid"));
					user.setUserName(jsonUser.optString("uname"));
					user.setPicUrl(jsonUser.optString("uface"));
					user.setLocation(jsonUser.optString("location"));
					// optString and optInt give an empty string or zero for a missing field; only
					// a missing result.user or result.blog throws.
					JSONArray blogArray = jsonRes.getJSONArray("blog");
					for (int i = 0; i < blogArray.length(); ++i) {
						JSONObject jsonBlog = blogArray.optJSONObject(i);
						Blog blog = new Blog();
						blog.setCreated_at(jsonBlog.optString("created_at"));
						blog.setBlog_id(jsonBlog.optInt("blog_id"));
						blog.setText(jsonBlog.optString("text"));
						blog.setTitle(jsonBlog.optString("title"));
						blog.setReadCount(jsonBlog.optInt("readCount"));		
						blog.setCommentCount(jsonBlog.optInt("commentCount"));
						blog.setUser(user);
						blogs.add(blog);	
					}

					// mFreshNum becomes the index of the blog that was first before the refresh:
					// with ids 9, 8, 7 and a previous first id of 8 it is 1; if that id is absent
					// it is the last index, here 2.
					if (isFresh && blogs.size() > 0) {
						for (int i = 0; i < blogs.size(); ++i) {
							if (blogs.get(i).getBlog_id() == lastWeiboId) {
								mFreshNum = i;
								break;
							}
							if (i == blogs.size() - 1) {//如果找不到
								mFreshNum = blogs.size() - 1;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counts the footer as one more index past the last blog.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;

		// Index of the last row on screen: first 10 with 5 visible gives 14.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
