/*
 * Screen for writing a private message to the user passed in the "user" extra. The send button
 * reads the text on the UI thread and starts a worker thread. sendMsg posts the message, and the
 * outcome reaches sendHandler as a success or failure code. Success shows a toast and closes the
 * screen. Failure keeps the screen and the typed text so the user can retry.
 */
package com.renbelor.input_interface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.User;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONObject;

/**
 * 给 "user" 写私信
 */
public class SendOccaActivity extends Activity implements View.OnClickListener {
	/**
	 * Any non-200 code, parse error, request failure or thrown exception becomes MSG_SEND_FAIL.
	 */
	private static final int MSG_SEND_SUCCESS = 0;
	private static final int MSG_SEND_FAIL = 1;

	private EditText et_sendocca_content;
	private User user;
	private ProgressDialog mLoadingDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_occa);
		mContext = this;
		// The extra is required: the title line below dereferences it immediately.
		user = (User) getIntent().getParcelableExtra("user");
		((TextView) findViewById(R.id.tv_sendocca_title)).setText("发私信给  " + user.getUserName());
		et_sendocca_content = (EditText) findViewById(R.id.et_sendocca_content);
		findViewById(R.id.btn_sendocca_back).setOnClickListener(this);
		findViewById(R.id.btn_sendocca_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendocca_back:
			finish();
			break;
		case R.id.btn_sendocca_send:
			// The text is read here on the UI thread and captured as final for the worker thread.
			final String content = et_sendocca_content.getText().toString();
			mLoadingDialog = ProgressDialog.show(mContext, null, getString(R.string.send_weibo), true, true);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						// Exceptions thrown while starting the request are reported as a send
						// failure.
						sendMsg(content);
					} catch (Exception e) {
						sendHandler.sendEmptyMessage(MSG_SEND_FAIL);
						e.printStackTrace();
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
			break;
		}
	}

	private void sendMsg(String content) throws Exception {
		HttpManager.getDataCenter().sendMsg(new IDataCenter.IDataCenterEvent() {
			@Override
			public void onDataRequestSucc(String jsonStr) {
				try {
					JSONObject result = new JSONObject(jsonStr);
					// Only a numeric code of exactly 200 counts as sent. A missing or non-numeric
					// code throws and falls into the catch below.
					sendHandler.sendEmptyMessage(result.getInt("code") == 200 ? MSG_SEND_SUCCESS : MSG_SEND_FAIL);
				} catch (Exception e) {
					sendHandler.sendEmptyMessage(MSG_SEND_FAIL);
				}
			}

			@Override
			public void onDataRequestFail(int errcode, String errMsg) {
				sendHandler.sendEmptyMessage(MSG_SEND_FAIL);
			}
		}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), user.getUid(),
				CommonUtils.getMsgTitle(content), content);
	}

	/**
	 * Bound to the UI thread, where the activity was created, so it may dismiss the dialog and
	 * show toasts.
	 */
	Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			if (msg.what == MSG_SEND_SUCCESS) {
				Toast.makeText(mContext, R.string.occa_send_Success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(mContext, R.string.occa_send_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
