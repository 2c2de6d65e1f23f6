/*
 * Shows one private-message conversation: the message passed in the launching intent names the
 * partner and the thread. Each start fetches that thread's messages and marks it read, and the
 * send button posts a reply. Network calls run on short-lived worker threads whose callbacks
 * report through msgHandler with the message codes below; that handler attaches the adapter,
 * scrolls to the last entry and dismisses the loading dialog. msgs is shared by the parser, the
 * handler and the list adapter. An emotion grid, toggled by the expression icon, appends emotion
 * names to the input box.
 */
package com.renbelor.occa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.adapt.ChatListViewAdapter;
import com.renbelor.adapt.EmotionAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.Emotion;
import com.renbelor.model.Occa;
import com.renbelor.model.User;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.CompareMsgs;
import com.renbelor.tools.EmotionTool;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信详情
 */
public class ChatActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list of ChatListViewAdapter; parserMsgResult replaces its contents and a successful
	 * send appends to it.
	 */
	private List<Occa> msgs = new ArrayList<Occa>();
	private BaseAdapter msgAdapter;
	/**
	 * Message from the intent; its uid, message id and uname identify the partner and thread for
	 * every request on this screen.
	 */
	private Occa msg;
	private ListView mList;
	private TextView mRefreshHeader;
	private Context mContext;
	/**
	 * Replaced by each new request, so the handler only dismisses the most recently shown dialog.
	 */
	private ProgressDialog mLoadingDialog;
	private Button btn_back, btn_msg_send;
	private TextView chat_title;
	private GridView mEmotionGv;
	private BaseAdapter emotionAdapter;
	private ImageView iv_expression;
	private EditText et__msg_content;

	/**
	 * Codes for msgHandler; only CONTENT_SEND_SUCCESS carries a payload, the sent Occa in obj.
	 */
	private static final int CONTENT_SEND_SUCCESS = 2;
	private static final int CONTENT_SUCCESS = 3;
	private static final int MSG_CONNECT_ERROR = 6;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat);
		mContext = this;
		// init and the title both dereference msg, so the launching intent must supply this extra.
		msg = getIntent().getParcelableExtra("message");
		init();
		chat_title.setText("与  " + msg.getUname() + "  私信");
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to the screen, so the list is reloaded and the read mark
		// resent each time, not just once.
		getMsgList();
		setMsgRead(msg.getMessage_id());
		super.onStart();
	}

	/**
	 * 初始化
	 */
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_msg_send = (Button) findViewById(R.id.btn_msg_send);
		btn_msg_send.setOnClickListener(this);
		chat_title = (TextView) findViewById(R.id.chat_title);
		mEmotionGv = (GridView) findViewById(R.id.gv_send_weibo_face);
		emotionAdapter = new EmotionAdapter(mContext, EmotionTool.getEmotion().getEmotionList());
		mEmotionGv.setAdapter(emotionAdapter);
		mEmotionGv.setOnItemClickListener(this);
		et__msg_content = (EditText) findViewById(R.id.et_msg_content);
		et__msg_content.setOnClickListener(this);
		iv_expression = (ImageView) findViewById(R.id.iv_expression);
		iv_expression.setOnClickListener(this);
		// The adapter is built here but attached to mList only in msgHandler, after a load or send
		// succeeds.
		msgAdapter = new ChatListViewAdapter(mContext, msgs, msg.getUname());
		mList = (ListView) findViewById(R.id.container);
	}

	/**
	 * 从远程服务器端获取消息列表
	 */
	private void getMsgList() {
		String dailogTitle = mContext.getResources().getString(R.string.home_weibo_loading_title);
		// Indeterminate and cancelable, so the user can dismiss it before the request finishes.
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true, true);
		mLoadingDialog.show();
		Thread t = new Thread() {
			public void run() {
				// Gives this worker thread its own message queue, which a Handler or callback
				// created on it needs; loop() then runs that queue until the looper is quit.
				Looper.prepare();
				try {
					// Sends the current user's access token and the thread's message id; the
					// callbacks below may run on this worker thread.
					HttpManager.getDataCenter().getMsgDetailList(new IDataCenter.IDataCenterEvent() {

						public void onDataRequestSucc(final String jsonStr) {
							// msgs is the list the shown adapter reads, so it is filled on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									if (parserMsgResult(jsonStr)) {
										msgHandler.sendEmptyMessage(CONTENT_SUCCESS);
									} else {
										msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
									}
								}
							});
						}

						public void onDataRequestFail(int errorCode, final String jsonStr) {
							// On failure nothing is parsed, so msgs keeps whatever it held before.
							msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
						}

					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), msg.getMessage_id());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// quitSafely before loop lets loop deliver only messages already due and then
				// return, so the thread can end.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		};
		t.start();
	}

	/**
	 * 解析消息列表
	 */
	private boolean parserMsgResult(String jsonStr) {
		boolean success = false;
		try {
			JSONObject result = new JSONObject(jsonStr);
			// Only code 200 with a result array counts; msgs is cleared after this check, so a
			// rejected reply keeps the old messages. For example, {"code":200,"result":[]} empties
			// the list and returns true.
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONArray jsonRes = result.getJSONArray("result");
				msgs.clear();
				for (int i = 0; i < jsonRes.length(); i++) {
					Occa msg = new Occa();
					JSONObject jsonMsg = (JSONObject) jsonRes.get(i);
					// The opt getters yield 0 or an empty string for absent fields instead of
					// throwing.
					msg.setUid(jsonMsg.optInt("uid"));
					msg.setUname(jsonMsg.optString("uname"));
					msg.setMiddle_pic(jsonMsg.optString("uface"));
					msg.setTitle(jsonMsg.optString("title"));
					msg.setContent(jsonMsg.optString("content"));
					msg.setCtime(jsonMsg.optString("ctime"));
					msgs.add(msg);
				}
				// The order on screen comes from CompareMsgs, not from the server's order.
				Collections.sort(msgs, new CompareMsgs(true));
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 发送消息
	 */
	private void sendMsg(final Occa curMsg) {
		String dailogTitle = mContext.getResources().getString(R.string.home_weibo_loading_title);
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true, true);
		mLoadingDialog.show();
		System.out.println("msg.getUid()=" + msg.getUid());
		System.out.println("msg.getMessage_id()=" + msg.getMessage_id());
		System.out.println("msg.getUname=" + msg.getUname());
		// The reply goes out on a worker thread, as the list request does.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Arguments after the token are the partner uid, the thread id, a title
					// derived from the content, and the content itself.
					HttpManager.getDataCenter().replyMsg(new IDataCenter.IDataCenterEvent() {

						public void onDataRequestSucc(final String jsonStr) {
							// On success the locally built curMsg is posted, not a copy returned
							// by the server.
							if (parserSendResult(jsonStr)) {
								Message msg = msgHandler.obtainMessage();
								msg.obj = curMsg;
								msg.what = CONTENT_SEND_SUCCESS;
								msgHandler.sendMessage(msg);
							} else {
								msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
							}
						}

						public void onDataRequestFail(int errorCode, final String jsonStr) {
							msgHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
						}

					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), msg.getUid(), msg.getMessage_id(), CommonUtils.getMsgTitle(curMsg.getContent()), curMsg.getContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 解析私信发送结果
	 */
	private boolean parserSendResult(String jsonStr) {
		boolean success = false;
		try {
			JSONObject result = new JSONObject(jsonStr);
			// Success needs code 200 and a result object holding an id; {"code":200,"result":{}}
			// returns false and leads to the connection-error toast.
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonRes = result.getJSONObject("result");
				if (jsonRes.has("id")) {
					success = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_expression:
			mList.setSelection(msgs.size() - 1);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et__msg_content.getWindowToken(), 0);
			// The keyboard is hidden first so that the grid and the keyboard are not shown
			// together.
			if (mEmotionGv.isShown()) {
				mEmotionGv.setVisibility(View.GONE);
			} else {
				mEmotionGv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_msg_content:
			mList.setSelection(msgs.size() - 1);
			// Focusing the text box closes the emotion grid so the keyboard has the space.
			mEmotionGv.setVisibility(View.GONE);
			System.out.println("文本被点击了");
			break;
		case R.id.btn_msg_send:
			Occa curMsg = new Occa();
			User user = getLoginUser();
			curMsg.setUid(user.getUid());
			curMsg.setUname(user.getUserName());
			curMsg.setMiddle_pic(user.getPicUrl());
			// Seconds since the epoch as text; 1234567890123 ms becomes "1234567890".
			curMsg.setCtime(String.valueOf(System.currentTimeMillis() / 1000));
			String content = et__msg_content.getEditableText().toString().trim();
			// Checked after trimming, so "   " counts as empty and no request is made; the 500
			// limit counts UTF-16 chars.
			if (content.length() == 0) {
				Toast.makeText(this, "发送的私信内容不能空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (content.length() > 500) {
				Toast.makeText(this, "发送的私信内容不能超过500字！", Toast.LENGTH_SHORT).show();
				return;
			}
			curMsg.setContent(content);
			sendMsg(curMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * 消息处理程序
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTENT_SEND_SUCCESS:
				Occa mesage = (Occa) msg.obj;
				// The sent message is appended locally rather than reloaded, so it appears at the
				// end of the list at once.
				msgs.add(mesage);
				// Re-attaching the adapter on each success also refreshes the list from msgs.
				mList.setAdapter(msgAdapter);
				mList.setSelection(msgs.size() - 1);
				et__msg_content.setText("");
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.send_msg_success, Toast.LENGTH_SHORT).show();
				break;
			case CONTENT_SUCCESS:
				mList.setAdapter(msgAdapter);
				mList.setSelection(msgs.size() - 1);
				mList.invalidate();
				mLoadingDialog.dismiss();
				break;
			// The error path leaves msgs untouched and only clears the dialog and reports.
			case MSG_CONNECT_ERROR:
				mList.invalidate();
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 更新已读信息
	 */
	private void setMsgRead(final int message_id) {
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// The reply is only printed; success or failure of the read mark does not
					// change the screen.
					HttpManager.getDataCenter().setMessageRead(new IDataCenter.IDataCenterEvent() {

						public void onDataRequestSucc(final String jsonStr) {
							System.out.println(jsonStr);
						}

						public void onDataRequestFail(int errorCode, final String jsonStr) {
							System.out.println(jsonStr);
						}

					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), msg.getMessage_id());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		};
		t.start();
	}

	public User getLoginUser() {
		// The logged-in user is read from the application's memData under the key "user".
		Object userObj = ((MainApplication) getApplication()).memData.get("user");
		return (User) userObj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_send_weibo_face:
			Emotion emotion = (Emotion) emotionAdapter.getItem(position);
			String content = emotion.getName();
			System.out.println("content" + content);
			// The emotion name is added at the end of the text, not at the cursor, and the grid
			// closes after one pick.
			et__msg_content.append(content);
			mEmotionGv.setVisibility(View.GONE);
			break;
		}
	}
}
