/*
 * Group screen listing members' weibos, loaded 16 per page. getGroupWeibo runs the request on a
 * background thread. The response goes to parserResult, which builds Microblogging objects, and
 * the result is posted to groupHandler. The handler replaces or extends weibo_list_data on the UI
 * thread, sorts it and refreshes the adapter. onStart, the refresh button and a full reload all
 * reset to page one. The "more" row in the adapter asks for the next page and keeps the scroll
 * position. Tapping a row opens MicrobloggingMainBody with the weibo.
 */
package com.renbelor.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.AdapterCallBack;
import com.renbelor.adapt.MicrobloggingListViewAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.WeiboType;
import com.renbelor.input_interface.ReleaseActivity;
import com.renbelor.microblogging.MicrobloggingMainBody;
import com.renbelor.model.Microblogging;
import com.renbelor.model.Transfer;
import com.renbelor.model.User;
import com.renbelor.tools.CompareWeibo;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组：所有成员的微博，新的在前
 */
public class GroupActivity extends Activity implements View.OnClickListener {

	/**
	 * What groupHandler switches on: a parsed page in msg.obj, or a failure of any kind.
	 */
	private static final int GROUP_WEIBO_SUCCESS = 0;
	private static final int MSG_CONNECT_ERROR = 1;

	private ListView lv_content;
	private BaseAdapter adapter;
	private ProgressDialog mLoadingDialog;
	private Context mContext;
	/**
	 * The logged-in user, which LoginActivity puts into memData before MainActivity starts. It is
	 * compared with each weibo's author when a row is tapped.
	 */
	private User user;
	/**
	 * Shared by reference with the adapter and only changed inside groupHandler, so every change
	 * happens on the UI thread.
	 */
	private ArrayList<Microblogging> weibo_list_data = new ArrayList<Microblogging>();
	// 分页，每页16条
	private int pageIndex = 1;
	/**
	 * Row to scroll back to after a load: the tapped "more" row for a next page, or 0 after a
	 * reload.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		mContext = this;
		user = (User) ((MainApplication) getApplication()).memData.get("user");
		((TextView) findViewById(R.id.group_title)).setText(R.string.group_my_title);
		findViewById(R.id.btn_group_refresh).setOnClickListener(this);
		findViewById(R.id.send_button).setOnClickListener(this);
		lv_content = (ListView) findViewById(R.id.container);
		adapter = new MicrobloggingListViewAdapter(this, weibo_list_data, new AdapterCallBack() {

			@Override
			public void setMoreView(final int lastPosition, View convertView) {
				// The adapter calls this with the last row's position and view, so the "more"
				// control appears on that row only.
				View more = convertView.findViewById(R.id.lt_home_weibo_more);
				more.setVisibility(View.VISIBLE);
				more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						position = lastPosition;
						pageIndex = pageIndex + 1;
						// Trace: page 1 returns 16 items, so the last position is 15. The tap
						// raises pageIndex to 2, the check is 16 < 16, which is false, and page 2
						// is fetched. If page 1 had 10 items, 10 < 16 shows "no more data"
						// instead.
						if (lastPosition + 1 < (pageIndex - 1) * 16) {
							Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
						} else {
							getGroupWeibo(true);
						}
					}
				});
			}
		});
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Microblogging weibo = weibo_list_data.get(position);
				Intent intent = new Intent(mContext, MicrobloggingMainBody.class);
				intent.putExtra("flag", 4);
				intent.putExtra("object_type", 2);
				// 自己的微博可以删除，别人的显示作者
				intent.putExtra("layout_flag", weibo.getUser().getUid() == user.getUid() ? 2 : 3);
				intent.putExtra("microblogging", weibo);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible, for example after returning from
		// ReleaseActivity, so the list is always reloaded from page one.
		getGroupWeibo(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_refresh:
			getGroupWeibo(false);
			break;
		case R.id.send_button:
			startActivity(new Intent(this, ReleaseActivity.class));
			break;
		}
	}

	/**
	 * isUpdate 时追加下一页，否则从第一页重新加载
	 */
	private void getGroupWeibo(final boolean isUpdate) {
		if (!isUpdate) {
			pageIndex = 1;
			position = 0;
		}
		// Indeterminate and cancelable. groupHandler dismisses it whichever result arrives.
		mLoadingDialog = ProgressDialog.show(mContext, null, getString(R.string.home_weibo_loading_title), true, true);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getGroupWeiboList(new IDataCenter.IDataCenterEvent() {

						@Override
						public void onDataRequestSucc(String jsonStr) {
							// Starts as the error message and is replaced only when parsing
							// succeeds, so a JSONException still reports a connection error.
							Message msg = groupHandler.obtainMessage(MSG_CONNECT_ERROR);
							try {
								msg = groupHandler.obtainMessage(GROUP_WEIBO_SUCCESS, parserResult(jsonStr));
								// arg1 tells the handler whether to append (1) or replace (0).
								msg.arg1 = isUpdate ? 1 : 0;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							groupHandler.sendMessage(msg);
						}

						@Override
						public void onDataRequestFail(int errorCode, String jsonStr) {
							groupHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
						}
					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(),
							WeiboType.ALL.getType(), 16, pageIndex);
				} catch (Exception e) {
					groupHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	private ArrayList<Microblogging> parserResult(String jsonStr) throws JSONException {
		ArrayList<Microblogging> weibos = new ArrayList<Microblogging>();
		// Expects result.weibo to be an array. A missing level throws JSONException and the whole
		// page fails.
		JSONArray weiboArray = new JSONObject(jsonStr).getJSONObject("result").getJSONArray("weibo");
		for (int i = 0; i < weiboArray.length(); i++) {
			JSONObject jsonWeibo = weiboArray.getJSONObject(i);
			Microblogging weibo = new Microblogging();
			// optString and optInt return "" and 0 for missing fields, so absent scalar fields do
			// not fail the parse.
			weibo.setCreated_at(jsonWeibo.optString("created_at"));
			weibo.setWeibo_id(jsonWeibo.optInt("weibo_id"));
			weibo.setText(jsonWeibo.optString("text"));
			weibo.setThumburl(jsonWeibo.optString("thumburl"));
			weibo.setThumbmiddleurl(jsonWeibo.optString("thumbmiddleurl"));
			weibo.setFrom(jsonWeibo.optInt("weibo_from"));
			weibo.setComment(jsonWeibo.optInt("comment"));
			weibo.setTranspond(jsonWeibo.optInt("transpond"));
			weibo.setTranspond_id(jsonWeibo.optInt("transpond_id"));
			// getJSONObject makes "user" required. A weibo without it fails the whole page, while
			// tr_weibo below is optional.
			JSONObject jsonUser = jsonWeibo.getJSONObject("user");
			User author = new User();
			author.setUid(jsonUser.optInt("uid"));
			author.setUserName(jsonUser.optString("uname"));
			author.setPicUrl(jsonUser.optString("uface"));
			author.setLocation(jsonUser.optString("location"));
			weibo.setUser(author);
			if (jsonWeibo.has("tr_weibo")) {
				JSONObject tranObj = jsonWeibo.getJSONObject("tr_weibo");
				Transfer tran = new Transfer();
				tran.setText(tranObj.optString("text"));
				tran.setTime(tranObj.optString("created_at"));
				tran.setUname(tranObj.optString("uname"));
				tran.setUid(tranObj.optInt("uid"));
				weibo.setTran(tran);
			}
			weibos.add(weibo);
		}
		return weibos;
	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there even though the
	 * messages come from the worker thread.
	 */
	Handler groupHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case GROUP_WEIBO_SUCCESS:
				// A reload clears the old rows first; a next page keeps them.
				if (msg.arg1 == 0) {
					weibo_list_data.clear();
				}
				weibo_list_data.addAll((ArrayList<Microblogging>) msg.obj);
				// Sorting after the append orders the new page together with the rows already
				// shown.
				Collections.sort(weibo_list_data, new CompareWeibo());
				adapter.notifyDataSetChanged();
				// Keeps the view on the tapped "more" row so a new page doesn't jump back to the
				// top.
				lv_content.setSelection(position);
				break;
			case MSG_CONNECT_ERROR:
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
