/*
 * Drives one profile screen. The screen has a timeline of posts and, only when the profile is the
 * signed-in user's own, four tabs for new comments, reposts, followers and private messages. Each
 * tab fetches its data through HttpManager on a short-lived worker thread. The JSON is parsed on
 * the UI thread into one of five shared lists, and the outcome goes to a per-tab Handler that
 * attaches the adapter, closes the loading dialog and clears isLoading. The integer `flag` records
 * which list is showing, and item clicks, scroll bookkeeping and pull-to-refresh all depend on it
 * matching the adapter actually attached. A separate request fills the tab labels with counts of
 * new items.
 */
package com.renbelor.home;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.AdapterCallBack;
import com.renbelor.adapt.MicrobloggingListViewAdapter;
import com.renbelor.adapt.NewCommentListVewAdapter;
import com.renbelor.adapt.NewFansListViewAdapter;
import com.renbelor.adapt.NewForwardingListVewAdapter;
import com.renbelor.adapt.NewOccaListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.WeiboType;
import com.renbelor.input_interface.ReleaseActivity;
import com.renbelor.input_interface.SendOccaActivity;
import com.renbelor.microblogging.MicrobloggingMainBody;
import com.renbelor.model.Comment;
import com.renbelor.model.Dynamic;
import com.renbelor.model.Forwarding;
import com.renbelor.model.Microblogging;
import com.renbelor.model.Occa;
import com.renbelor.model.Transfer;
import com.renbelor.model.User;
import com.renbelor.occa.ChatActivity;
import com.renbelor.tools.CompareMsgs;
import com.renbelor.tools.CompareWeibo;
import com.renbelor.tools.UserChangeListener;
import com.renbelor.view.PullRefreshContainerView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ActivityGroup that is its own click listener for the header buttons and tab labels, and its
 * own scroll listener for the list.
 */
public class HomeActivity extends ActivityGroup implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Message codes read only by weiboHandler. They only need to be distinct from one another and
	 * from MSG_CONNECT_ERROR and the dynamic codes within that handler.
	 */
	private static final int HOME_WEIBO_FRESH_SUCCESS = 0;
	private static final int HOME_WEIBO_SUCCESS = 3;
	private static final int HOME_WEIBO_UPDATE_SUCCESS = 2;

	/**
	 * Success code shared by the four tab handlers. It equals HOME_WEIBO_SUCCESS, but the two
	 * never reach the same Handler, so they do not clash.
	 */
	private static final int CONTENT_SUCCESS = 3;

	/**
	 * Outcome of the new-item count request, posted to weiboHandler. Only the success code has a
	 * case there, so a failure leaves the labels as they were.
	 */
	private static final int HOME_NEW_DYNAMIC_SUCCESS = 10;
	private static final int HOME_NEW_DYNAMIC_FAILURE = 11;

	// 最新微博
	private static final int MICROBLOGGING_FLAG = 0;
	// 新增评论
	private static final int NEW_COMMENT_FLAG = 1;
	// 新增转发
	private static final int NEW_FORWARDING_FLAG = 2;
	// 新增粉丝
	private static final int NEW_FANS_FLAG = 3;
	// 所有私信
	private static final int NEW_OCCA_FLAG = 4;

	/**
	 * Failure code every loader posts to its own handler, both for a failed request and for a
	 * parser that returned false.
	 */
	private static final int MSG_CONNECT_ERROR = 4;
	private static final int CONTENT_UPDATE_SUCCESS = 5;

	private ListView lv_content;
	private RelativeLayout rl_new_bulletin;

	private Button btn_home_back;
	private Button btn_home_edit;

	private TextView tv_home_comment;
	private TextView tv_home_forwarding;
	private TextView tv_home_fans;
	private TextView tv_home_occa;
	private TextView home_title;

	/**
	 * Index of the list now showing, from 0 (timeline) to 4 (private messages). It chooses the
	 * list item clicks read from and the adapter onScrollStateChanged counts, so it must be
	 * changed together with lv_content's adapter.
	 */
	private int flag = MICROBLOGGING_FLAG;

	/**
	 * Row the list jumps to after a next-page load; the timeline's "more" row sets it, and a
	 * non-update load resets it to 0.
	 */
	private int position;

	private User user;

	/**
	 * Only the timeline adapter exists from onCreate on; each tab adapter stays null until its tab
	 * is first clicked, and a new one is made on every click.
	 */
	private BaseAdapter microbloggingAdpter;
	private BaseAdapter commentAdpter;
	private BaseAdapter forwardingAdpter;
	private BaseAdapter fansAdpter;
	private BaseAdapter occaAdpter;
	/**
	 * Replaced by every loader call; handlers dismiss whichever dialog was created last.
	 */
	private ProgressDialog mLoadingDialog;
	private Context mContext;
	private Intent intent;

	/**
	 * Updated on every scroll event as firstVisibleItem + visibleItemCount - 1.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int listview_position;

	private Handler handler = new Handler();

	/**
	 * Each list is the same object its adapter wraps, so parsers add to it in place and the
	 * handler re-attaches the adapter to show the change. All changes happen on the UI thread.
	 */
	private ArrayList<Microblogging> microblogging_list_data = new ArrayList<Microblogging>();
	private ArrayList<Comment> comment_list_data = new ArrayList<Comment>();
	private ArrayList<Forwarding> forwarding_list_data = new ArrayList<Forwarding>();
	private ArrayList<User> fans_list_data = new ArrayList<User>();
	private ArrayList<Occa> occa_list_data = new ArrayList<Occa>();

	/**
	 * Static so other screens can read, through getmMicroblogging, the last timeline post tapped
	 * here. It is null until the first tap.
	 */
	private static Microblogging mMicroblogging = null;

	/**
	 * Holds the last received new-item counts. A key missing from a response leaves its previous
	 * count in place.
	 */
	private Dynamic dynamicModel = new Dynamic();

	/**
	 * Count of the current adapter minus one, recomputed when the scroll state changes; it is -1
	 * for an empty list.
	 */
	private int itemsLastIndex; // 数据集最后一项的索引
	/**
	 * True from the start of a timeline or message request until a handler reports its end. A pull
	 * that arrives while it is true is closed without a new request.
	 */
	private Boolean isLoading = false;

	private PullRefreshContainerView mContainerView;
	private TextView mRefreshHeader;

	/**
	 * Page number sent with every request, starting at 1, with 16 items per page. Non-update loads
	 * reset it to 1, and the timeline's "more" row increments it.
	 */
	private int pageIndex = 1;

	/**
	 * After a pull-to-refresh, the number of sorted timeline entries ahead of the entry that was
	 * on top before the pull.
	 */
	private int mFreshNum;

	/**
	 * Cleared when a tab row opens another screen, so the next onResume keeps the tab instead of
	 * reloading the timeline; onResume then sets it back.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		mContext = this;

		// The profile shown here comes from the application's in-memory map under "user". It must
		// be there, because init already calls isOwn on it.
		user = (User) ((MainApplication) getApplication()).memData.get("user");

		init();

		// The timeline adapter is built over microblogging_list_data and gets a callback that
		// turns a row's "more" footer into a next-page button.
		microbloggingAdpter = new MicrobloggingListViewAdapter(this,
				microblogging_list_data, new AdapterCallBack() {

					@Override
					public void setMoreView(final int lastPosition,
							View convertView) {
						// Reveals the footer inside the row view passed in and gives it a click
						// handler that captures that row's position.
						LinearLayout mWeiboMoreLt = (LinearLayout) convertView
								.findViewById(R.id.lt_home_weibo_more);
						mWeiboMoreLt.setVisibility(View.VISIBLE);
						mWeiboMoreLt.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Remembered so HOME_WEIBO_UPDATE_SUCCESS can scroll back to the
								// row that was tapped.
								position = lastPosition;
								pageIndex = pageIndex + 1;
								// A full previous page means more may exist. Example: with 16 rows
								// the tap is on position 15, pageIndex becomes 2, and 16 < 16 is
								// false, so page 2 is fetched; with 10 rows, 10 < 16 shows the "no
								// more data" toast instead.
								if (lastPosition + 1 < ((pageIndex - 1) * 16)) {
									Toast.makeText(HomeActivity.this,
											"没有更多数据了", Toast.LENGTH_SHORT)
											.show();
								} else {
									// An update load: it keeps the current page number and appends
									// to the list instead of clearing it.
									getWeibo(-1, true, false, -1);
								}
							}
						});

					}
				});
		// The activity also watches scrolling, to track visible and last indexes.
		lv_content.setAdapter(microbloggingAdpter);
		lv_content.setOnScrollListener(this);
		home_title.setText(R.string.home_my_title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("home");
		// Each return to the screen forgets the row chosen by an earlier "more" tap.
		position = 0;
		// The new-item counts exist only on the user's own profile, whose tab labels init found.
		if (user.isOwn()) {
			getNewDynamic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("home");
		// A return from a tab row's detail screen skips one reload, so the tab stays as it was.
		if (isRefresh) {
			refresh();
		} else {
			isRefresh = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				switch (flag) {
				case MICROBLOGGING_FLAG:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	private void init() {

		home_title = (TextView) findViewById(R.id.home_title);

		// The four tab labels are looked up and wired only for the own profile. Every later call
		// that touches them, such as isNewBulletin or the count update, is reached only through an
		// isOwn check or a tab click.
		if (user.isOwn()) {
			rl_new_bulletin = (RelativeLayout) findViewById(R.id.rl_new_bulletin);
			rl_new_bulletin.setVisibility(View.VISIBLE);
			tv_home_comment = (TextView) findViewById(R.id.tv_home_comment);
			tv_home_comment.setOnClickListener(this);
			tv_home_forwarding = (TextView) findViewById(R.id.tv_home_forwarding);
			tv_home_forwarding.setOnClickListener(this);
			tv_home_fans = (TextView) findViewById(R.id.tv_home_fans);
			tv_home_fans.setOnClickListener(this);

			tv_home_occa = (TextView) findViewById(R.id.tv_home_occa);
			tv_home_occa.setOnClickListener(this);
		}

		btn_home_back = (Button) findViewById(R.id.btn_home_back);
		btn_home_back.setOnClickListener(this);

		btn_home_edit = (Button) findViewById(R.id.btn_home_edit);

		btn_home_edit.setOnClickListener(this);

		// Another user's profile gets no compose button.
		if (!user.isOwn()) {
			btn_home_edit.setVisibility(View.GONE);
		}

		// The pull-to-refresh header is a plain centred text view, relabelled on each state change
		// of the container.
		mRefreshHeader = new TextView(this);
		mRefreshHeader.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setText(R.string.pull_to_refresh_pull_label);

		mContainerView = (PullRefreshContainerView) findViewById(R.id.container);
		mContainerView.setRefreshHeader(mRefreshHeader);
		mContainerView
				.setOnChangeStateListener(new PullRefreshContainerView.OnChangeStateListener() {

					@Override
					public void onChangeState(
							PullRefreshContainerView container, int state) {
						// STATE_IDLE and STATE_PULL share the "pull" label; STATE_RELEASE swaps in
						// the "release" label.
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
						case PullRefreshContainerView.STATE_LOADING:
							// A pull during a timeline or message load closes the header at once
							// instead of starting a second request.
							if (!isLoading) {
								mRefreshHeader
										.setText(R.string.pull_to_refresh_refreshing_label);
								// The worker thread only posts back to the UI thread, so getWeibo,
								// which creates a dialog, runs on the UI thread. isFresh=true
								// makes the parser compute mFreshNum and the handler switch back
								// to the timeline.
								new Thread(new Runnable() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												getWeibo(-1, false, true, -1);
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

		// The ListView lives inside the pull container and is obtained from it instead of by id.
		lv_content = mContainerView.getList();

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position parameter hides the field of the same name; only listview_position
				// stores the tapped row here.
				listview_position = position;
				// The row index is used directly on the list chosen by flag, so flag and the
				// attached adapter must agree or the wrong item, or none, is read.
				switch (flag) {
				case MICROBLOGGING_FLAG:
					// Stored in the static field as well as passed in the intent.
					mMicroblogging = microblogging_list_data.get(position);
					intent = new Intent(HomeActivity.this,
							MicrobloggingMainBody.class);
					// The detail screen gets layout_flag 2 for the own profile and 1 for another
					// user's.
					if (user.isOwn()) {
						intent.putExtra("layout_flag", 2);
					} else {
						intent.putExtra("layout_flag", 1);
					}
					intent.putExtra("flag", 1);
					intent.putExtra("object_type", 1);
					intent.putExtra("microblogging", mMicroblogging);
					startActivity(intent);
					break;
				case NEW_COMMENT_FLAG:
					Comment mComment = comment_list_data.get(position);
					intent = new Intent(HomeActivity.this,
							MicrobloggingMainBody.class);
					intent.putExtra("layout_flag", 1);
					intent.putExtra("flag", 1);
					intent.putExtra("object_flag", 12);
					intent.putExtra("comment", mComment);
					startActivity(intent);
					// Each tab case, unlike the timeline case, clears isRefresh so that coming
					// back keeps the tab.
					isRefresh = false;
					break;
				case NEW_FORWARDING_FLAG:
					Forwarding mForwarding = forwarding_list_data.get(position);
					intent = new Intent(HomeActivity.this,
							MicrobloggingMainBody.class);
					intent.putExtra("layout_flag", 1);
					intent.putExtra("flag", 1);
					intent.putExtra("object_flag", 11);
					intent.putExtra("forwarding", mForwarding);
					startActivity(intent);
					isRefresh = false;
					break;
				// A follower row opens the send-message screen for that user.
				case NEW_FANS_FLAG:
					User mFans = fans_list_data.get(position);
					intent = new Intent(HomeActivity.this,
							SendOccaActivity.class);
					intent.putExtra("user", mFans);
					startActivity(intent);
					isRefresh = false;
					break;
				// A private-message row opens the chat screen with that message.
				case NEW_OCCA_FLAG:
					Occa mOcca = occa_list_data.get(position);
					intent = new Intent(HomeActivity.this, ChatActivity.class);
					intent.putExtra("message", mOcca);
					startActivity(intent);
					isRefresh = false;
					break;
				}
			}
		});

	}

	/**
	 * Resets the screen to the timeline. It is called on every resume unless skipped, and by the
	 * back button.
	 */
	private void refresh() {
		flag = MICROBLOGGING_FLAG;
		if (user.isOwn()) {
			// With flag 0, isNewBulletin turns all four tab labels grey.
			isNewBulletin(MICROBLOGGING_FLAG);
		}
		// The request is asynchronous; its parse is posted to the UI thread later, so the clear
		// and notify below run first and empty the shown list while the dialog is up.
		getWeibo(-1, false, false, -1);
		microblogging_list_data.clear();
		microbloggingAdpter.notifyDataSetChanged();
	}

	/**
	 * Fetches the four new-item counts and posts HOME_NEW_DYNAMIC_SUCCESS so weiboHandler can
	 * relabel the tabs.
	 */
	private void getNewDynamic() {
		new Thread() {
			public void run() {
				// Looper.prepare() gives this worker thread a message queue, which any Handler
				// created on it during the request needs. Looper.loop() then processes that queue
				// until the looper, quit after the request, lets the thread end.
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getNewDynamic(
							new IDataCenter.IDataCenterEvent() {

								@Override
								public void onDataRequestSucc(String jsonStr) {
									try {
										JSONObject result = new JSONObject(
												jsonStr);

										// A response counts only with code 200 and a "result" key;
										// anything else posts nothing.
										if (result.getInt("code") == 200
												&& result.has("result")) {
											JSONObject jsonModel = result
													.optJSONObject("result");
											// Each count is copied only if its key is present, so
											// an absent key keeps the earlier value in
											// dynamicModel.
											if (jsonModel.has("comment_num")) {
												dynamicModel.setCommentNum(jsonModel.optInt("comment_num"));
											}
											if (jsonModel
													.has("transpond_num")) {
												dynamicModel
														.setTranspondNum(jsonModel
																.optInt("transpond_num"));
											}
											if (jsonModel.has("follow_num")) {
												dynamicModel
														.setFollowNum(jsonModel
																.optInt("follow_num"));
											}
											if (jsonModel.has("message_num")) {
												dynamicModel
														.setMessageNum(jsonModel
																.optInt("message_num"));
											}

											// weiboHandler was created on the UI thread as a
											// field, so the label update runs there whichever
											// thread sends this.
											weiboHandler
													.sendEmptyMessage(HOME_NEW_DYNAMIC_SUCCESS);
										}
									} catch (JSONException e) {
										// A malformed body reports failure, which weiboHandler has
										// no case for.
										weiboHandler
												.sendEmptyMessage(HOME_NEW_DYNAMIC_FAILURE);
									}

								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									weiboHandler
											.sendEmptyMessage(HOME_NEW_DYNAMIC_FAILURE);

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

	}

	/**
	 * Loads a timeline page. isUpdate appends the next page and isFresh marks a pull-to-refresh;
	 * otherwise the list is reloaded from page 1. The handler message chosen at the end follows
	 * the same split, with isUpdate taking priority over isFresh.
	 */
	private void getWeibo(final int since_id, final boolean isUpdate,
			final boolean isFresh, final int max_id) {

		String dailogTitle = null;

		Resources resources = mContext.getResources();
		if (isUpdate) {
			dailogTitle = resources
					.getString(R.string.home_weibo_loading_update_title);
		} else {
			// A non-update load starts again from page 1 and row 0.
			pageIndex = 1;
			position = 0;
			fans_list_data.clear();
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}

		// An indeterminate, cancelable dialog; it is kept in mLoadingDialog so a handler can
		// dismiss it.
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		// Cleared by weiboHandler on every outcome, including errors.
		isLoading = true;
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getHomeWeiboList(
							new IDataCenter.IDataCenterEvent() {

								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// Parsing fills the list that the shown adapter reads, so it runs on the UI
									// thread, and only the outcome is sent to weiboHandler.
									runOnUiThread(new Runnable() {
										public void run() {
											// A false result means the JSON could not be read; a
											// non-200 code still returns true.
											boolean result = parserResult(
													jsonStr, isUpdate, isFresh);
											if (result) {
												if (isUpdate) {
													weiboHandler
															.sendEmptyMessage(HOME_WEIBO_UPDATE_SUCCESS);
												} else if (isFresh) {
													weiboHandler
															.sendEmptyMessage(HOME_WEIBO_FRESH_SUCCESS);
												} else {
													weiboHandler
															.sendEmptyMessage(HOME_WEIBO_SUCCESS);
												}
											} else {
												weiboHandler
														.sendEmptyMessage(MSG_CONNECT_ERROR);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									// The failure callback posts directly, without first passing
									// through the UI thread.
									weiboHandler
											.sendEmptyMessage(MSG_CONNECT_ERROR);

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), WeiboType.ALL.getType(),
							since_id, max_id, 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Parses a timeline response into microblogging_list_data and returns false only on a
	 * JSONException. A non-200 code or a missing "result" leaves the list as it is and still
	 * returns true.
	 */
	private boolean parserResult(String jsonStr, boolean isUpdate,
			boolean isFresh) {

		try {
			int lastWeiboId = 0;
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				// Before the list is cleared, the id of the current top entry is saved. An empty
				// list leaves it at 0.
				if (isFresh && microblogging_list_data.size() > 0) {
					lastWeiboId = microblogging_list_data.get(0).getWeibo_id();
				}
				// An update keeps the rows already loaded and the new page is added after them;
				// every other load replaces the list.
				if (!isUpdate) {
					microblogging_list_data.clear();
				}
				JSONObject jsonRes = result.getJSONObject("result");
				// One User object is built from the response's "user" block and set as the author
				// of every post in this page.
				User user = new User();
				JSONObject jsonUser = jsonRes.getJSONObject("user");
				user.setUid(jsonUser.optInt("uid"));
				user.setUserName(jsonUser.optString("uname"));
				user.setPicUrl(jsonUser.optString("uface"));
				user.setFollower(jsonUser.optInt("follower"));
				user.setFollowing(jsonUser.optInt("following"));
				user.setWeiboNum(jsonUser.optInt("weibo_num"));
				user.setLocation(jsonUser.optString("location"));
				JSONArray weiboArray = jsonRes.getJSONArray("weibo");
				for (int i = 0; i < weiboArray.length(); i++) {
					JSONObject jsonWeibo = weiboArray.optJSONObject(i);
					Microblogging weibo = new Microblogging();
					weibo.setCreated_at(jsonWeibo.optString("created_at"));
					weibo.setWeibo_id(jsonWeibo.optInt("weibo_id"));
					weibo.setText(jsonWeibo.optString("text"));
					weibo.setThumburl(jsonWeibo.optString("thumburl"));
					weibo.setThumbmiddleurl(jsonWeibo.optString("thumbmiddleurl"));
					weibo.setFrom(jsonWeibo.optInt("weibo_from"));
					weibo.setComment(jsonWeibo.optInt("comment"));
					weibo.setTranspond(jsonWeibo.optInt("transpond"));
					weibo.setIs_favorite(jsonWeibo.optInt("is_favorite", 0));
					weibo.setTranspond_id(jsonWeibo.optInt("transpond_id"));
					weibo.setUser(user);
					// A repost carries the reposted post's text, time and author in a nested
					// "tr_weibo" object.
					if (jsonWeibo.has("tr_weibo")) {
						JSONObject tranObj = jsonWeibo.getJSONObject("tr_weibo");
						Transfer tran = new Transfer();
						tran.setText(tranObj.optString("text"));
						tran.setTime(tranObj.optString("created_at"));
						tran.setUname(tranObj.optString("uname"));
						tran.setUid(tranObj.optInt("uid"));
						weibo.setTran(tran);
					}

					microblogging_list_data.add(weibo);
				}

				// The whole list, old and new rows together, is re-sorted with CompareWeibo after
				// every load, so appended pages do not simply stay at the end.
				Collections.sort(microblogging_list_data, new CompareWeibo());
				// Counts new entries above the old top. Example: the old top id is 50 and the
				// sorted ids are 53, 52, 51, 50; indexes 0 to 2 differ, index 3 matches, so
				// mFreshNum is 3.
				if (isFresh && microblogging_list_data.size() > 0) {
					for (int i = 0; i < microblogging_list_data.size(); i++) {
						if (microblogging_list_data.get(i).getWeibo_id() != lastWeiboId) {
							mFreshNum = i;
							if (i == microblogging_list_data.size() - 1) {
								// If the old top id is never found, for example after an empty
								// list, the count becomes the last index, size - 1.
								mFreshNum = microblogging_list_data.size() - 1;
							}
						} else {
							mFreshNum = i;
							break;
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

	/**
	 * Loads new followers; it has the same worker, dialog and UI-thread parse pattern as getWeibo,
	 * but reports to userHandler.
	 */
	private void getUserList(final boolean isUpdate) {
		String dailogTitle = null;

		Resources resources = mContext.getResources();
		if (isUpdate) {
			dailogTitle = resources
					.getString(R.string.home_weibo_loading_update_title);
		} else {
			pageIndex = 1;
			position = 0;
			fans_list_data.clear();
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}

		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// The page size is 16 and the page is pageIndex, the same field the timeline
					// uses.
					HttpManager.getDataCenter().getNewFollow(
							new IDataCenter.IDataCenterEvent() {

								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// The list the tab's adapter reads is filled on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											boolean result = parserUserResult(jsonStr,
													isUpdate);
											if (result) {
												if (isUpdate) {
													userHandler
															.sendEmptyMessage(CONTENT_UPDATE_SUCCESS);
												} else {
													userHandler
															.sendEmptyMessage(CONTENT_SUCCESS);
												}
											} else {
												userHandler
														.sendEmptyMessage(MSG_CONNECT_ERROR);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									userHandler
											.sendEmptyMessage(MSG_CONNECT_ERROR);

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Fills fans_list_data from the "follower" array. A non-update load empties the list first; an
	 * absent array adds nothing and still returns true.
	 */
	private boolean parserUserResult(String jsonStr, boolean isUpdate) {

		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonRes = result.getJSONObject("result");

				if (!isUpdate) {
					pageIndex = 1;
					position = 0;
					fans_list_data.clear();
				}

				if (jsonRes.has("follower")) {
					JSONArray userArray = jsonRes.optJSONArray("follower");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject jsonUser = userArray.optJSONObject(i);
						User user = new User();
						// Follower fields carry a "follower_" prefix in the response and are
						// copied into a plain User.
						user.setUid(jsonUser.optInt("follower_uid"));
						user.setUserName(jsonUser.optString("follower_uname"));
						user.setPicUrl(jsonUser.optString("follower_uface"));
						user.setSex(jsonUser.optInt("follower_sex"));
						user.setLocation(jsonUser.optString("follower_location"));
						fans_list_data.add(user);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Like the other loaders, the request runs on a worker thread and the list is filled on the UI
	 * thread. Only msgHandler updates the UI.
	 */
	private void getMsgList(final boolean isUpdate, final boolean isFresh) {
		// isFresh is accepted but not read; only isUpdate reaches the parser.
		String dailogTitle = null;

		Resources resources = mContext.getResources();
		dailogTitle = resources.getString(R.string.home_weibo_loading_title);

		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		// Unlike the other tab loaders, this one sets isLoading, so a pull during it is closed at
		// once.
		isLoading = true;

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getNewMessage(new IDataCenter.IDataCenterEvent() {

						@Override
						public void onDataRequestSucc(final String jsonStr) {
							runOnUiThread(new Runnable() {
								public void run() {
									boolean result = parserMsgResult(jsonStr, isUpdate);

									if (result) {
										// CONTENT_SUCCESS is posted even for an update, so
										// msgHandler always re-attaches the message adapter.
										msgHandler.sendEmptyMessage(CONTENT_SUCCESS);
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
					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(),
							16, pageIndex);

				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Unlike the other tab parsers, this one returns false on a non-200 code as well as on bad
	 * JSON. A 200 response without "result" returns true with the list untouched.
	 */
	private boolean parserMsgResult(String jsonStr, boolean isUpdate) {

		boolean success = true;
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONArray jsonMsgs = result.getJSONArray("result");

				// A non-update load empties the list and restarts paging before the new messages
				// are added.
				if (!isUpdate) {
					pageIndex = 1;
					position = 0;
					occa_list_data.clear();
				}

				// An empty array keeps the list empty and skips the sort.
				if (jsonMsgs != null && jsonMsgs.length() > 0) {
					for (int i = 0; i < jsonMsgs.length(); i++) {
						Occa msg = new Occa();
						JSONObject jsonMsg = (JSONObject) jsonMsgs.get(i);
						msg.setMessage_id(jsonMsg.optInt("message_id"));
						msg.setMessage_num(jsonMsg.optInt("message_num"));
						msg.setMiddle_pic(jsonMsg.optString("uface"));
						msg.setContent(jsonMsg.optString("content"));
						msg.setTitle(jsonMsg.optString("title"));
						msg.setUname(jsonMsg.optString("uname"));
						msg.setUid(jsonMsg.optInt("uid"));
						msg.setCtime(jsonMsg.optString("ctime"));
						occa_list_data.add(msg);
					}
					// Messages are ordered with CompareMsgs(false) after every non-empty load.
					Collections.sort(occa_list_data, new CompareMsgs(false));
				}
			} else if (result.getInt("code") != 200) {
				success = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * Loads new comments into comment_list_data; results are reported to mHandler.
	 */
	private void getComment(final boolean isUpdate) {
		String dailogTitle = null;

		Resources resources = mContext.getResources();
		if (isUpdate) {
			dailogTitle = resources
					.getString(R.string.home_weibo_loading_update_title);
		} else {
			pageIndex = 1;
			position = 0;
			comment_list_data.clear();
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}

		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getNewComment(
							new IDataCenter.IDataCenterEvent() {

								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// The list the tab's adapter reads is filled on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											boolean result = parserCommentResult(
													jsonStr, isUpdate);
											if (result) {
												if (isUpdate) {
													mHandler.sendEmptyMessage(CONTENT_UPDATE_SUCCESS);
												} else {
													mHandler.sendEmptyMessage(CONTENT_SUCCESS);
												}
											} else {
												mHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									mHandler.sendEmptyMessage(MSG_CONNECT_ERROR);

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * A non-update load empties comment_list_data; comments come from a "comments" array, and an
	 * absent array adds nothing.
	 */
	private boolean parserCommentResult(String jsonStr, boolean isUpdate) {
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonRes = result.getJSONObject("result");

				if (!isUpdate) {
					pageIndex = 1;
					position = 0;
					comment_list_data.clear();
				}

				if (jsonRes.has("comments")) {
					JSONArray userArray = jsonRes.optJSONArray("comments");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject jsonWeibo = userArray.optJSONObject(i);
						Comment commentWeibo = new Comment();
						commentWeibo.setCommentId(jsonWeibo
								.optInt("comment_id"));
						commentWeibo.setCommentUserId(jsonWeibo
								.optInt("comment_uid"));
						// A colon is appended to the commenter's name here, so "alice" is stored
						// as "alice:".
						commentWeibo.setCommentUname(jsonWeibo
								.optString("comment_uname") + ":");
						commentWeibo.setContent(jsonWeibo.optString("content"));
						commentWeibo.setCtime(jsonWeibo.optString("ctime"));
						commentWeibo.setReplyContent(jsonWeibo
								.optString("reply_content"));
						commentWeibo.setWeiboId(jsonWeibo.optInt("weibo_id"));
						commentWeibo.setUid(jsonWeibo.optInt("uid"));
						commentWeibo.setUname(jsonWeibo.optString("uname"));
						commentWeibo.setPicUrl(jsonWeibo
								.optString("comment_uface"));
						comment_list_data.add(commentWeibo);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Loads new reposts into forwarding_list_data; results are reported to forwardingHandler.
	 */
	private void getForwarding(final boolean isUpdate) {
		String dailogTitle = null;

		Resources resources = mContext.getResources();
		if (isUpdate) {
			dailogTitle = resources
					.getString(R.string.home_weibo_loading_update_title);
		} else {
			pageIndex = 1;
			position = 0;
			forwarding_list_data.clear();
			dailogTitle = resources.getString(R.string.home_weibo_loading_title);
		}

		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();

		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getNewTranspond(
							new IDataCenter.IDataCenterEvent() {

								@Override
								public void onDataRequestSucc(final String jsonStr) {
									// The list the tab's adapter reads is filled on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											boolean result = parserForwardingResult(
													jsonStr, isUpdate);
											if (result) {
												if (isUpdate) {
													forwardingHandler
															.sendEmptyMessage(CONTENT_UPDATE_SUCCESS);
												} else {
													forwardingHandler
															.sendEmptyMessage(CONTENT_SUCCESS);
												}
											} else {
												forwardingHandler
														.sendEmptyMessage(MSG_CONNECT_ERROR);
											}
										}
									});
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									forwardingHandler
											.sendEmptyMessage(MSG_CONNECT_ERROR);

								}
							}, HttpManager.HttpMethod.POST, UserChangeListener.getUser()
									.getAccessToken(), 16, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Reads the "transpond" array; a non-update load empties forwarding_list_data first.
	 */
	private boolean parserForwardingResult(String jsonStr, boolean isUpdate) {
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonRes = result.getJSONObject("result");

				if (!isUpdate) {
					pageIndex = 1;
					position = 0;
					forwarding_list_data.clear();
				}

				if (jsonRes.has("transpond")) {
					JSONArray userArray = jsonRes.optJSONArray("transpond");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject jsonWeibo = userArray.optJSONObject(i);
						Forwarding commentWeibo = new Forwarding();
						// transpond_id is stored as the item's id, and reply_transpond_id as its
						// Transpond_id.
						commentWeibo.setId(jsonWeibo.optInt("transpond_id"));
						commentWeibo.setText(jsonWeibo.optString("content"));
						commentWeibo.setCreateTime(jsonWeibo.optString("ctime"));
						commentWeibo.setReplyContent(jsonWeibo
								.optString("reply_content"));
						commentWeibo.setTranspond_id(jsonWeibo
								.optInt("reply_transpond_id"));
						// The reposting user is built from the "transpond_"-prefixed fields of
						// each item.
						User user = new User();
						user.setUid(jsonWeibo.optInt("transpond_uid"));
						user.setUserName(jsonWeibo.optString("transpond_uname"));
						user.setPicUrl(jsonWeibo.optString("transpond_uface"));
						commentWeibo.setUser(user);
						forwarding_list_data.add(commentWeibo);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Handles the two header buttons and the four tab labels; the tab labels are wired only on the
	 * own profile.
	 */
	@Override
	public void onClick(View v) {
		Intent sendIntent;
		switch (v.getId()) {
		// The back button reloads the timeline, leaving any open tab.
		case R.id.btn_home_back:
			refresh();
			break;
		case R.id.btn_home_edit:
			// Opens the compose screen with sendflag 1.
			sendIntent = new Intent(HomeActivity.this, ReleaseActivity.class);
			sendIntent.putExtra("sendflag", 1);
			startActivity(sendIntent);
			break;
		// Every tab case runs in the same order: highlight the label, set flag, start the request
		// (whose UI-thread parse comes later), build a new adapter over that tab's list, attach
		// it, then refresh the counts.
		case R.id.tv_home_comment:
			isNewBulletin(NEW_COMMENT_FLAG);
			// Flag is set before the adapter is built, but both happen within this one click, so
			// no scroll event sees a tab flag with a null adapter.
			flag = NEW_COMMENT_FLAG;
			getComment(false);
			commentAdpter = new NewCommentListVewAdapter(this,
					comment_list_data);
			lv_content.setAdapter(commentAdpter);
			getNewDynamic();
			break;
		case R.id.tv_home_forwarding:
			isNewBulletin(NEW_FORWARDING_FLAG);
			flag = NEW_FORWARDING_FLAG;
			getForwarding(false);
			forwardingAdpter = new NewForwardingListVewAdapter(this,
					forwarding_list_data);
			lv_content.setAdapter(forwardingAdpter);
			getNewDynamic();
			break;
		case R.id.tv_home_fans:
			isNewBulletin(NEW_FANS_FLAG);
			flag = NEW_FANS_FLAG;
			getUserList(false);
			fansAdpter = new NewFansListViewAdapter(this, fans_list_data);
			lv_content.setAdapter(fansAdpter);
			getNewDynamic();
			break;
		case R.id.tv_home_occa:
			isNewBulletin(NEW_OCCA_FLAG);
			flag = NEW_OCCA_FLAG;
			getMsgList(false, true);
			occaAdpter = new NewOccaListViewAdapter(this, occa_list_data);
			lv_content.setAdapter(occaAdpter);
			getNewDynamic();
			break;
		}
	}

	/**
	 * Receives every timeline outcome and the new-count result. It is created on the UI thread
	 * with the activity, so it updates views from messages sent by any thread.
	 */
	Handler weiboHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME_WEIBO_FRESH_SUCCESS:
				// A pull may come while a tab is shown; the timeline it attaches is what item
				// clicks must now index.
				flag = MICROBLOGGING_FLAG;
				if (user.isOwn()) {
					isNewBulletin(MICROBLOGGING_FLAG);
				}
				// Re-attaching the timeline adapter makes the ListView reread the list that
				// parserResult just refilled.
				lv_content.setAdapter(microbloggingAdpter);
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;
			case HOME_WEIBO_SUCCESS:
				lv_content.setAdapter(microbloggingAdpter);
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;
			// After a next-page load, the list jumps to the row whose "more" footer was tapped.
			case HOME_WEIBO_UPDATE_SUCCESS:
				lv_content.setAdapter(microbloggingAdpter);
				lv_content.setSelection(position);
				mContainerView.completeRefresh();
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				isLoading = false;
				break;

			// A failure shows no toast here; it only closes the dialog and the pull header.
			case MSG_CONNECT_ERROR:
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				mContainerView.completeRefresh();
				isLoading = false;
				break;
			// The labels exist only on the own profile, and this message is requested only there.
			case HOME_NEW_DYNAMIC_SUCCESS:
				tv_home_comment.setText("新增评论（"
						+ dynamicModel.getCommentNum() + "）");
				tv_home_forwarding.setText("新增转发（"
						+ dynamicModel.getTranspondNum() + "）");
				tv_home_fans.setText("新增粉丝（" + dynamicModel.getFollowNum() + "）");
				tv_home_occa.setText("新增私信（" + dynamicModel.getMessageNum() + "）");
				break;
			}
		}
	};

	/**
	 * Outcome handler for the repost tab; here, and in the three tab handlers below it, an error
	 * also shows the connect-error toast.
	 */
	Handler forwardingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_SUCCESS:
				lv_content.setAdapter(forwardingAdpter);
				mContainerView.completeRefresh();
				// Dismissed without a null check; a loader always sets mLoadingDialog before its
				// request is sent.
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			// An update leaves the adapter attached and only scrolls to the remembered row.
			case CONTENT_UPDATE_SUCCESS:
				lv_content.setSelection(position);
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				mContainerView.completeRefresh();
				isLoading = false;
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Outcome handler for the follower tab; it attaches fansAdpter on success.
	 */
	Handler userHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_SUCCESS:
				lv_content.setAdapter(fansAdpter);
				mContainerView.completeRefresh();
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case CONTENT_UPDATE_SUCCESS:
				lv_content.setSelection(position);
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				mContainerView.completeRefresh();
				isLoading = false;
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Outcome handler for the message tab; getMsgList sends it only CONTENT_SUCCESS or
	 * MSG_CONNECT_ERROR.
	 */
	Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_SUCCESS:
				lv_content.setAdapter(occaAdpter);
				mContainerView.completeRefresh();
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case CONTENT_UPDATE_SUCCESS:
				lv_content.setSelection(position);
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				mContainerView.completeRefresh();
				isLoading = false;
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Outcome handler for the comment tab; it attaches commentAdpter on success.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_SUCCESS:
				lv_content.setAdapter(commentAdpter);
				mContainerView.completeRefresh();
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case CONTENT_UPDATE_SUCCESS:
				lv_content.setSelection(position);
				mLoadingDialog.dismiss();
				isLoading = false;
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				mContainerView.completeRefresh();
				isLoading = false;
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Turns every tab label grey, then turns the selected one crimson. The parameter shadows the
	 * field, and the labels must exist, so this is called only for the own profile.
	 */
	private void isNewBulletin(int flag) {
		tv_home_comment.setTextColor(getResources().getColor(
				R.color.drak_gray));
		tv_home_forwarding.setTextColor(getResources().getColor(
				R.color.drak_gray));
		tv_home_fans.setTextColor(getResources().getColor(
				R.color.drak_gray));
		tv_home_occa.setTextColor(getResources().getColor(
				R.color.drak_gray));
		switch (flag) {
		case NEW_COMMENT_FLAG:
			tv_home_comment.setTextColor(getResources().getColor(
					R.color.crimson));
			break;
		case NEW_FORWARDING_FLAG:
			tv_home_forwarding.setTextColor(getResources().getColor(
					R.color.crimson));
			break;
		case NEW_FANS_FLAG:
			tv_home_fans.setTextColor(getResources().getColor(
					R.color.crimson));
			break;
		case NEW_OCCA_FLAG:
			tv_home_occa.setTextColor(getResources().getColor(
					R.color.crimson));
			break;
		// MICROBLOGGING_FLAG lands here, so the timeline highlights no tab.
		default:
			break;
		}
	}

	/**
	 * Takes the last index from the adapter matching flag, for example 15 when 16 rows are loaded.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (flag) {
		case MICROBLOGGING_FLAG:
			itemsLastIndex = microbloggingAdpter.getCount() - 1;
			break;
		case NEW_COMMENT_FLAG:
			itemsLastIndex = commentAdpter.getCount() - 1;
			break;
		case NEW_FORWARDING_FLAG:
			itemsLastIndex = forwardingAdpter.getCount() - 1;
			break;
		case NEW_FANS_FLAG:
			itemsLastIndex = fansAdpter.getCount() - 1;
			break;
		case NEW_OCCA_FLAG:
			itemsLastIndex = occaAdpter.getCount() - 1;
			break;
		}
		int lastIndex = itemsLastIndex + 1;
	}

	/**
	 * Records scroll geometry and logs it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with firstVisibleItem 5 and 8 rows visible, the last visible index is 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
	}

	/**
	 * Returns the post most recently tapped on any instance of this screen, or null before the
	 * first tap.
	 */
	public static Microblogging getmMicroblogging() {
		return mMicroblogging;
	}

}
