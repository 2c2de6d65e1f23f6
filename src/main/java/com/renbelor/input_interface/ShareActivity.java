/*
 * Screen for sharing the blog passed in the "blog" extra as a new weibo. The send button builds
 * the weibo text from the typed comment plus the blog title and address, then posts it from a
 * worker thread. The result reaches shareHandler as success or failure. Success shows a toast and
 * finishes; failure leaves the screen open to retry.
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
import com.renbelor.model.Blog;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONObject;

/**
 * 把博客 "blog" 分享为自己的一条微博
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * A non-200 code, unparsable JSON, request failure and thrown exceptions all map to
	 * MSG_SEND_FAIL.
	 */
	private static final int MSG_SEND_SUCCESS = 0;
	private static final int MSG_SEND_FAIL = 1;

	private EditText et_share_content;
	private Blog blog;
	private ProgressDialog mLoadingDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		mContext = this;
		// The extra is required; the title line reads blog.getTitle() straight away.
		blog = (Blog) getIntent().getParcelableExtra("blog");
		((TextView) findViewById(R.id.share_title)).setText("分享《" + blog.getTitle() + "》");
		et_share_content = (EditText) findViewById(R.id.et_share_content);
		findViewById(R.id.btn_share_back).setOnClickListener(this);
		findViewById(R.id.btn_share_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_back:
			finish();
			break;
		case R.id.btn_share_send:
			// Typing "nice" for a blog titled T at address U gives "nice 分享博客《T》 U". With nothing
			// typed, the text starts with the space.
			final String content = et_share_content.getText().toString() + " 分享博客《" + blog.getTitle()
					+ "》 " + blog.getBlog_url();
			mLoadingDialog = ProgressDialog.show(mContext, null, getString(R.string.send_weibo), true, true);
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						// Any exception from starting the request is shown as a send failure.
						sendWeibo(content);
					} catch (Exception e) {
						shareHandler.sendEmptyMessage(MSG_SEND_FAIL);
						e.printStackTrace();
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
			break;
		}
	}

	private void sendWeibo(String content) throws Exception {
		HttpManager.getDataCenter().sendWeibo(new IDataCenter.IDataCenterEvent() {
			@Override
			public void onDataRequestSucc(String jsonStr) {
				try {
					JSONObject result = new JSONObject(jsonStr);
					// Only a code of exactly 200 counts as sent. A missing code throws and is
					// caught as a failure.
					shareHandler.sendEmptyMessage(result.getInt("code") == 200 ? MSG_SEND_SUCCESS : MSG_SEND_FAIL);
				} catch (Exception e) {
					shareHandler.sendEmptyMessage(MSG_SEND_FAIL);
				}
			}

			@Override
			public void onDataRequestFail(int errcode, String errMsg) {
				shareHandler.sendEmptyMessage(MSG_SEND_FAIL);
			}
		}, HttpManager.HttpMethod.PICPOST, UserChangeListener.getUser().getAccessToken(), content, null);
	}

	/**
	 * Runs on the UI thread, so it can dismiss the dialog and close the activity.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			if (msg.what == MSG_SEND_SUCCESS) {
				Toast.makeText(mContext, R.string.send_weibo_ok, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(mContext, R.string.send_weibo_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
