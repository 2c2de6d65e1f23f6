/*
 * Lists the comments on one blog. onCreate takes the blog from the intent and shows its title.
 * Each onStart opens a progress dialog and requests that blog's comments on a worker thread. The
 * success callback parses the response on the UI thread into comment_list_data and then signals
 * handler. handler sets a new WeiboCommentListViewAdapter over that list, or shows a toast on
 * failure.
 */
package com.renbelor.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.adapt.WeiboCommentListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.Blog;
import com.renbelor.model.User;
import com.renbelor.model.WeiboComment;
import com.renbelor.tools.DateUtils;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveCommentActivity extends Activity {
	/**
	 * Message codes from the comment request; both handler branches cancel the dialog that
	 * getReceiveComments opened.
	 */
	private static final int RECEIVE_COMMENT_FAIL = 1;
	private static final int RECEIVE_COMMENT_SUCCESS = 2;
	private TextView tv_blog;
	private Blog blog;
	private Button btn_back;
	private ListView lv_content;
	private ProgressDialog mLoadingDialog;
	private BaseAdapter adapter;
	private Context mContext;
	/**
	 * Filled only on the UI thread and handed to each new adapter, so the list and the adapter
	 * never change on different threads.
	 */
	private ArrayList<WeiboComment> comment_list_data = new ArrayList<WeiboComment>();
	
    /**
     * Built on the main thread, so the adapter is set there. Each success message replaces the
     * ListView's adapter with a new one.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECEIVE_COMMENT_FAIL:
				showToast("数据加载失败");
				mLoadingDialog.cancel();
				break;

			case RECEIVE_COMMENT_SUCCESS:
				adapter = new WeiboCommentListViewAdapter(ReceiveCommentActivity.this,
						comment_list_data);
				lv_content.setAdapter(adapter);
				mLoadingDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_comment);
		mContext = this;
		// blog must be present in the intent, because its title and id are read without a null
		// check.
		blog = getIntent().getParcelableExtra("blog");
		init();
		tv_blog.setText(blog.getTitle());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here refreshes the list each time the screen becomes visible again; each call
		// opens its own progress dialog.
		getReceiveComments(blog.getBlog_id());
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_blog = (TextView) findViewById(R.id.tv_blog);
		lv_content = (ListView) findViewById(R.id.lv_content);
	}

	/**
	 * The request sends blog.getBlog_id() from the field and the current user's access token as a
	 * POST.
	 */
	private void getReceiveComments(final int weibo_id) {
		String dailogTitle = mContext.getResources().getString(
				R.string.home_weibo_loading_title);
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getBlogCommentsOne(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// The list the shown adapter reads is filled on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												JSONObject result = new JSONObject(
														jsonStr);
												System.out.println("jsonStr"+jsonStr);
												// When code is not 200 or result is missing, the
												// list is not cleared and keeps its earlier entries.
												if (result.getInt("code") == 200
														&& result.has("result")) {
													JSONArray commentArray = result
															.getJSONObject("result")
															.getJSONArray("comment");
													// onStart reloads the list, so drop the previous entries
													comment_list_data.clear();
													for (int i = 0; i < commentArray
															.length(); i++) {
														JSONObject jsonComment = commentArray
																.optJSONObject(i);
														WeiboComment commentWeibo = new WeiboComment();
														// ctime is reformatted through
														// DateUtils.getFormateData before it is stored.
														commentWeibo
																.setCtime(DateUtils
																		.getFormateData(jsonComment
																				.optString("ctime")));
														commentWeibo
																.setComment_id(jsonComment
																		.optInt("comment_id"));
														commentWeibo
																.setContent(jsonComment
																		.optString("content"));
														// The user object is optional; a comment without one
														// gets no User.
														if (jsonComment
																.has("user")) {
															JSONObject jsonUser = jsonComment
																	.getJSONObject("user");
															User user = new User();
															user.setUid(jsonUser
																	.optInt("uid"));
															user.setUserName(jsonUser
																	.optString("uname"));
															user.setPicUrl(jsonUser
																	.optString("uface"));
															user.setLocation(jsonUser
																	.optString("location"));
															commentWeibo
																	.setmUser(user);
														}
														comment_list_data
																.add(commentWeibo);
													}
												}
												// This message is sent after any parse that raises
												// no JSON error, including responses that skipped
												// the if block.
												handler.sendEmptyMessage(RECEIVE_COMMENT_SUCCESS);
											} catch (JSONException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(RECEIVE_COMMENT_FAIL);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									// A failed request shows the failure toast and cancels the
									// dialog without touching the list.
									handler.sendEmptyMessage(RECEIVE_COMMENT_FAIL);
								}
							}, HttpManager.HttpMethod.POST,UserChangeListener.getUser().getAccessToken(), blog.getBlog_id());
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions thrown while issuing the request are also reported as a failed
					// load.
					handler.sendEmptyMessage(RECEIVE_COMMENT_FAIL);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
