/*
 * Shows the current user's private message threads in a pull-to-refresh list, fetched 16 per page
 * and sorted with CompareMsgs. Every load goes through getMsgList: it shows a progress dialog,
 * sets isLoading and requests a page on a worker thread. The reply is parsed into msgs on the UI
 * thread, and msgHandler then rebinds the list and clears isLoading. Pull-down, the refresh button
 * and onStart reload page 1, while the footer added by addLoadMore appends the next page. Tapping
 * a row opens a chat, a long press deletes a message, and the send button leads to choosing a
 * recipient.
 */
package com.renbelor.occa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.NewOccaListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.input_interface.SendOccaActivity;
import com.renbelor.model.Occa;
import com.renbelor.model.User;
import com.renbelor.tools.CompareMsgs;
import com.renbelor.tools.UserChangeListener;
import com.renbelor.view.PullRefreshContainerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OccaActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	private Context mContext;
	private PullRefreshContainerView mContainerView;
	private TextView mRefreshHeader;
	private ProgressDialog mLoadingDialog;
	/**
	 * Set by getMsgList and cleared by each msgHandler outcome; while it is true, onStart, refresh
	 * and pull-down do not start a second load.
	 */
	private Boolean isLoading = false;
	private ListView listview = null;
	private BaseAdapter adapter;
	/**
	 * Backing list for the adapter. A page-1 load clears it, and parserMsgResult appends to it and
	 * re-sorts it.
	 */
	private List<Occa> msgs = new ArrayList<Occa>();
	private Button btn_refresh, btn_send_occa;
	private TextView occa_title;
	private int pageIndex = 1;// 分页索引
	/**
	 * Holds msgs.size() - 1 from just before a next-page request; it is 0 after a page-1 load.
	 */
	private int position;// 加载后列表定位位置
	private Intent intent = null;
	private View loadMoreView;// 加载更多控件视图
	private TextView btn_loadMore;
	/**
	 * what codes posted to msgHandler: next page appended, first page loaded, and request or parse
	 * failure.
	 */
	private static final int CONTENT_UPDATE_SUCCESS = 2;
	private static final int CONTENT_SUCCESS = 3;
	private static final int MSG_CONNECT_ERROR = 6;
	/**
	 * Guards addLoadMore so the footer is added at most once per activity instance; nothing sets
	 * it back to true.
	 */
	private boolean isLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.occa);
		mContext = this;
		init();
		occa_title.setText(R.string.occa_my_title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("----------------------------------");
		// Every return to the screen reloads page 1, unless a load is still running. That clears
		// msgs and resets pageIndex and position.
		if (!isLoading) {
			getMsgList(false, true);
		}

		addLoadMore();
		// A new adapter on each start wraps the same msgs list, which getMsgList has just emptied
		// when it started a reload.
		adapter = new NewOccaListViewAdapter(this, msgs);
		listview.setAdapter(adapter);
	}

	private void init() {
		occa_title = (TextView) findViewById(R.id.occa_title);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_send_occa = (Button) findViewById(R.id.btn_send_occa);
		btn_send_occa.setOnClickListener(this);

		mContainerView = (PullRefreshContainerView) findViewById(R.id.container);
		// Header view handed to the container; its label follows the pull states reported to the
		// listener below.
		mRefreshHeader = new TextView(this);
		mRefreshHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText(R.string.pull_to_refresh_pull_label);
		mContainerView = (PullRefreshContainerView) findViewById(R.id.container);

		mContainerView.setRefreshHeader(mRefreshHeader);
		mContainerView
				.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {

					@Override
					public void onChangeState(PullRefreshContainerView container,
							int state) {
						switch (state) {
						case PullRefreshContainerView.STATE_RELEASE:
							mRefreshHeader
									.setText(R.string.pull_to_refresh_release_label);
							break;
						case PullRefreshContainerView.STATE_PULL:
						case PullRefreshContainerView.STATE_IDLE:
							mRefreshHeader
									.setText(R.string.pull_to_refresh_pull_label);
							break;
						case PullRefreshContainerView.STATE_LOADING:
							// While a load is running, the pull is closed at once instead of
							// starting another request.
							if (!isLoading) {
								mRefreshHeader
										.setText(R.string.pull_to_refresh_refreshing_label);
								// The thread only posts getMsgList back to the UI thread, because
								// getMsgList touches views and msgs.
								new Thread(new Runnable() {
									public void run() {
										runOnUiThread(new Runnable() {
											public void run() {
												getMsgList(false, true);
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
		listview = mContainerView.getList();
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		addLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			refresh();
			break;
		case R.id.btn_send_occa:
			sendOcca();
			break;
		}
	}

	/**
	 * Adds the footer only when msgs holds at least one full page of 16 rows, and only once
	 * because isLoadMore then stays false.
	 */
	private void addLoadMore() {
		// 添加页脚
		if (msgs.size() >= 16 && isLoadMore) {
			loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
			btn_loadMore = (TextView) loadMoreView.findViewById(R.id.btn_loadMore);
			btn_loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_loadMore.setText("正在加载中...");
					// Worked case: after a first page of 16 rows, a click sets position 15 and
					// pageIndex 2; 17 < 16 fails, so page 2 is requested. If page 2 brings 10 rows
					// (26 in all), the next click makes pageIndex 3; 27 < 32 holds, so nothing is
					// requested.
					position = msgs.size() - 1;
					pageIndex++;
					// 已加载条数不足之前各页的满页数量，说明没有更多数据
					if ((msgs.size() + 1) < (pageIndex - 1) * 16) {
						Toast.makeText(OccaActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
								.show();
						btn_loadMore.setText("更多");
					} else {
						getMsgList(true, false);
					}
				}
			});
			listview.addFooterView(loadMoreView);
			isLoadMore = false;
		}
	}

	private void refresh() {
		if (!isLoading) {
			getMsgList(false, true);
		}
		addLoadMore();
	}

	private void sendOcca() {
		// Users for whom isOwn() is true pick a recipient in SearchMemberActivity; all others go
		// straight to SendOccaActivity with a fixed recipient built here.
		if (getLoginUser().isOwn()) {
			startActivity(new Intent(this, SearchMemberActivity.class));
		} else {
			intent = new Intent(mContext, SendOccaActivity.class);
			User user = new User();
			user.setUid(110795);
			user.setUserName("示例服务号");

			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	/**
	 * 获取私信列表
	 */
	private void getMsgList(final boolean isUpdate, boolean showLoading) {
		// When isUpdate is true, the current rows are kept and page pageIndex is fetched. When it
		// is false, the method goes back to page 1, empties msgs and notifies the adapter first,
		// so old rows vanish while the request runs.
		Resources resources = mContext.getResources();
		String dailogTitle = null;
		if (isUpdate) {
			dailogTitle = resources
					.getString(R.string.home_weibo_loading_update_title);
		} else {
			pageIndex = 1;
			position = 0;
			msgs.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		isLoading = true;

		new Thread() {
			public void run() {
				// Looper.prepare gives this worker thread a message queue, which Android requires
				// before a Handler or Toast can be created on the thread.
				Looper.prepare();
				try {
					// Requests one page of 16 at pageIndex with the token of the user held by
					// UserChangeListener; 16 matches the thresholds in addLoadMore.
					HttpManager.getDataCenter().getMsgList(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// Parsing adds directly into msgs, the list the adapter shows, so it
									// runs on the UI thread before the handler refreshes the view.
									runOnUiThread(new Runnable() {
										public void run() {
											System.out.println("私信列表==" + jsonStr);

											if (parserMsgResult(jsonStr)) {
												if (isUpdate) {
													msgHandler
															.sendEmptyMessage(CONTENT_UPDATE_SUCCESS);
												} else {
													msgHandler.sendEmptyMessage(CONTENT_SUCCESS);
												}
											} else {
												msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode, String jsonStr) {
									msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
					msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
				}
				// Calling quitSafely before loop lets loop deliver only the messages already due
				// and then return, so the thread ends instead of waiting forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 解析私信列表结果
	 */
	private boolean parserMsgResult(String jsonStr) {
		// Returns false only for a code other than 200 or for JSON that fails to parse, which
		// includes a missing code. A 200 reply with no result key or with an empty array counts as
		// success and adds nothing.
		boolean flag = true;
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONArray jsonMsgs = result.getJSONArray("result");
				if (jsonMsgs != null && jsonMsgs.length() > 0) {
					for (int i = 0; i < jsonMsgs.length(); i++) {
						Occa msg = new Occa();
						JSONObject jsonMsg = (JSONObject) jsonMsgs.get(i);
						// optInt and optString fill in defaults for missing fields, so one
						// incomplete entry does not fail the whole page.
						msg.setMessage_id(jsonMsg.optInt("message_id"));
						msg.setMessage_num(jsonMsg.optInt("message_num"));
						msg.setMiddle_pic(jsonMsg.optString("uface"));
						msg.setContent(jsonMsg.optString("content"));
						msg.setTitle(jsonMsg.optString("title"));
						msg.setUname(jsonMsg.optString("uname"));
						msg.setUid(jsonMsg.optInt("uid"));
						msg.setCtime(jsonMsg.optString("ctime"));
						msgs.add(msg);
					}
					// The sort covers every row in msgs, not only the new page, so appended rows
					// can end up anywhere in the list.
					Collections.sort(msgs, new CompareMsgs(false));
				}
			} else if (result.getInt("code") != 200) {
				flag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Sends the delete request on a worker thread and reports the outcome in a toast. It never
	 * touches msgs, so the row goes away only through a reload.
	 */
	private void delMessage(final int message_id) {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().setMessageDel(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(String jsonStr) {
									System.out.println("删除私信=" + jsonStr);
									try {
										JSONObject jsonResult = new JSONObject(jsonStr);
										if (jsonResult.getInt("code") == 200
												&& jsonResult.has("result")) {

											Toast.makeText(OccaActivity.this, "私信删除成功",
													Toast.LENGTH_SHORT).show();

										} else {
											Toast.makeText(OccaActivity.this, "私信删除失败",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onDataRequestFail(int errorCode, String jsonStr) {

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), String.valueOf(message_id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}

	/**
	 * Created on the UI thread while the activity is constructed, so every case runs there and may
	 * touch views; each case dismisses the dialog and clears isLoading.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_UPDATE_SUCCESS:
				listview.setAdapter(adapter);
				// position is the last row before the new page, for example 15 after a first page
				// of 16, so the view stays where the user was.
				listview.setSelection(position);
				mLoadingDialog.dismiss();
				isLoading = false;
				// btn_loadMore is set here because a next-page load can only start from the footer
				// that holds it.
				btn_loadMore.setText("更多");
				break;
			case CONTENT_SUCCESS:
				// The footer is added once a full first page has arrived.
				addLoadMore();
				listview.setAdapter(adapter);
				mContainerView.completeRefresh();
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				mContainerView.completeRefresh();
				isLoading = false;
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row whose uid matches the logged-in user's uid is refused; any other row opens
		// ChatActivity with the tapped Occa.
		if (getLoginUser().getUid() != msgs.get(position).getUid()) {
			intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("message", (Occa) adapter.getItem(position));
			startActivity(intent);
		} else {
			showToast("不能给自己发私信");
		}
	}

	/**
	 * Reads the user stored under "user" in the application's memData; callers in this class call
	 * methods on the result directly.
	 */
	public User getLoginUser() {
		MainApplication application = (MainApplication) getApplication();
		Object userObj = application.memData.get("user");
		return (User) userObj;
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除本条私信吗？");
		builder.setTitle("删除");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("私信ID=" + msgs.get(position).getMessage_id());

						// 删除私信
						delMessage(msgs.get(position).getMessage_id());
						// refresh then reloads page 1 and checks the footer again.
						refresh();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
