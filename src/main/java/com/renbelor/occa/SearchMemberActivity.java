/*
 * Searches members by the text in et_content and lists them 16 per page, with a footer that
 * appends the next page. getUserList shows a progress dialog and requests a page on a worker
 * thread; the reply is parsed into users on the UI thread, and userHandler then rebinds the list.
 * A fresh search from onStart or the search button resets to page 1. The footer asks for pageIndex
 * + 1 and steps back if that request fails. Tapping a member other than oneself opens
 * SendOccaActivity for that member and closes this screen.
 */
package com.renbelor.occa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.NewFansListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.input_interface.SendOccaActivity;
import com.renbelor.model.User;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private EditText et_content;
	private Button btn_search, btn_ico_delete,btn_back;
	private ListView mResultLv;
	private TextView btn_loadMore;
	private ProgressDialog mLoadingDialog;
	private Context mContext;
	private BaseAdapter mUserAdapter;
	private List<User> users = new ArrayList<User>();
	private int pageIndex = 1;// 分页索引
	private int position;// 加载后列表定位位置
	private static final int CONTENT_UPDATE_SUCCESS = 4;
	private static final int CONTENT_SUCCESS = 3;
	private static final int MSG_CONNECT_ERROR = 6;
	private View loadMoreView;// 加载更多控件视图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_member);
		mContext = this;
		init();
		// Created after init, but onStart is the first caller of getUserList, so the adapter
		// exists before getUserList notifies it.
		mUserAdapter = new NewFansListViewAdapter(this, users);
	}

	@Override
	protected void onStart() {
		// Runs an initial search with whatever et_content holds, only when memData holds a user.
		if (getLoginUser() != null) {
			getUserList(false);
		}
		super.onStart();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_ico_delete = (Button) findViewById(R.id.btn_ico_delete);
		btn_ico_delete.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		mResultLv = (ListView) findViewById(R.id.lv_membter);
		mResultLv.setOnItemClickListener(this);

		// The footer is added once here and stays for every search, whatever the number of
		// results.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		btn_loadMore = (TextView) loadMoreView.findViewById(R.id.btn_loadMore);

		btn_loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_loadMore.setText("正在加载中...");
				// position becomes the last shown row, for example 15 after 16 results, before
				// pageIndex moves on.
				position = users.size() - 1;
				pageIndex = pageIndex + 1;
				getUserList(true);

			}
		});

		mResultLv.addFooterView(loadMoreView);// 设置列表底部视图
	}

	/**
	 * When isUpdate is true, the current rows are kept and page pageIndex is fetched. When it is
	 * false, the method goes back to page 1 and empties users before the request.
	 */
	private void getUserList(final boolean isUpdate) {
		Resources resources = mContext.getResources();
		String dailogTitle = null;
		if (isUpdate) {
			dailogTitle = resources.getString(R.string.home_weibo_loading_update_title);
		} else {
			pageIndex = 1;
			position = 0;
			users.clear();
			mUserAdapter.notifyDataSetChanged();
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				// As in the message list, the worker gets a Looper for the request, and calling
				// quitSafely before loop ends the thread once the messages already due have been
				// delivered.
				Looper.prepare();
				try {
					// Sends the search text, a page size of 16 and pageIndex together with the
					// current user's access token.
					HttpManager.getDataCenter().searchUser(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// parserUserResult clears the list a second time for a non-update result,
									// so a fresh search never keeps rows from an earlier query. users is the
									// list the shown adapter reads, so this runs on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											if (parserUserResult(jsonStr, isUpdate)) {
												if (isUpdate) {
													userHandler
															.sendEmptyMessage(CONTENT_UPDATE_SUCCESS);
												} else {
													userHandler.sendEmptyMessage(CONTENT_SUCCESS);
												}
											} else {
												userHandler.obtainMessage(MSG_CONNECT_ERROR, isUpdate ? 1 : 0, 0).sendToTarget();
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									userHandler.obtainMessage(MSG_CONNECT_ERROR, isUpdate ? 1 : 0, 0).sendToTarget();
								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), et_content.getText()
									.toString(), 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Expects result to be an object holding a user array. Only a JSON error returns false. A code
	 * other than 200 adds nothing and still returns true, so the handler reports success with the
	 * list unchanged.
	 */
	private boolean parserUserResult(String jsonStr, boolean isupdate) {
		boolean flag = true;
		JSONObject result;
		try {
			result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonRes = result.getJSONObject("result");
				if (!isupdate) {
					pageIndex = 1;
					position = 0;
					users.clear();
				}
				if (jsonRes.has("user")) {
					JSONArray userArray = jsonRes.optJSONArray("user");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject jsonUser = userArray.optJSONObject(i);
						User user = new User();
						user.setUid(jsonUser.optInt("uid"));
						user.setUserName(jsonUser.optString("uname"));
						user.setPicUrl(jsonUser.optString("uface"));
						user.setSex(jsonUser.optInt("sex"));
						user.setLocation(jsonUser.optString("location"));
						users.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Hides the soft keyboard through the EditText's window token.
	 */
	private void hideInportation(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public User getLoginUser(){
		MainApplication application=(MainApplication) getApplication();
		Object userObj=application.memData.get("user");
		return (User) userObj;
	}
	
	/**
	 * Created on the UI thread along with the activity, so its cases may touch views.
	 */
	Handler userHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_UPDATE_SUCCESS:
				mResultLv.setAdapter(mUserAdapter);
				mResultLv.setSelection(position);
				mLoadingDialog.dismiss();
				btn_loadMore.setText("更多");
				break;
			case CONTENT_SUCCESS:
				mResultLv.setAdapter(mUserAdapter);
				// After a fresh search position is 0, so the list returns to the top.
				mResultLv.setSelection(position);
				mLoadingDialog.dismiss();
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				// arg1 1: a next page failed; the next 更多 asks for the same page again.
				if (msg.arg1 == 1) {
					pageIndex = pageIndex - 1;
					btn_loadMore.setText("更多");
				}
				Toast.makeText(mContext, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_search:
			getUserList(false);
			hideInportation(et_content);
			break;
		case R.id.btn_ico_delete:
			// Only clears the text; the shown results stay until the next search.
			et_content.setText("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getLoginUser().getUid() != users.get(position)
				.getUid()) {
			Intent intent = new Intent(this, SendOccaActivity.class);
			intent.putExtra("user", users.get(position));
			startActivity(intent);
			// finish() removes this screen, so backing out of SendOccaActivity skips the search.
			this.finish();
		} else {
			showToast("不能给自己发私信");
		}
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
