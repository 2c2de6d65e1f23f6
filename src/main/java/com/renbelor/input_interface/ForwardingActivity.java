/*
 * Forwards an existing post, passed in as the "microblogging" intent extra, optionally with extra
 * text and an optional comment. init wires the back and send buttons and a live
 * remaining-character counter. Pressing send shows a progress dialog and starts a worker thread.
 * The "flag" extra and the checkbox choose which data-center call runs. Reply callbacks post
 * messages to handler on the UI thread, which either closes the screen or dismisses the dialog and
 * shows a toast.
 */
package com.renbelor.input_interface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.Microblogging;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发
 * @className: ForwardingActivity
 */
public class ForwardingActivity extends Activity implements View.OnClickListener {

	// 发送按钮
	private Button btn_forwarding_send;
	
	// 返回按钮
	private Button btn_forwarding_back;
	
	// 同时评论
	private CheckBox cb_forwarding_comment;
	
	// 微博输入框
	private EditText et_forwarding_content;
	
	/**
	 * Shows how many characters remain as "(N字)"; set to the full limit in init and recomputed by
	 * the TextWatcher on every edit.
	 */
	private TextView tv_content_num;
	
	private final static int PHOTO_PICK_WITH_DATA = 3022;
	
	/** 微博发送成功 */
	private final static int WEIBO_SEND_WEIBO_SUCCESS_WHAT = 1;
	
	/** 软键盘初始化 */
	private final static int WEIBO_SOFTINPUT_INIT_WHAT = 0;
	
	/** 微博发送失败 */
	private final static int WEIBO_SEND_WEIBO_FAIL_WHAT = 2;
	
    private Microblogging mMicroblogging;
	
	// 上下文
	private Context mContext;
	
	/**
	 * Drives only the counter and the over-length toast here; onClick does not reject long text.
	 */
	private int content_num = 140;
	
	private ProgressDialog mLoadingDialog;
	
	/**
	 * Chooses the request in onClick: 1 calls sendWeiboTransmit, 4 calls sendGroupTransmit; it
	 * defaults to 0 when the extra is absent.
	 */
	private int flag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forwarding);
		mContext = this;
		mMicroblogging = getIntent().getParcelableExtra("microblogging");
		flag = getIntent().getIntExtra("flag", 0);
		
        init();
	}
	
	/**
	 * @description: 初始化
	 */
	private void init() {
		btn_forwarding_back = Button.class.cast(findViewById(R.id.btn_forwarding_back));
		btn_forwarding_back.setOnClickListener(this);
		
		btn_forwarding_send = Button.class.cast(findViewById(R.id.btn_forwarding_send));
		btn_forwarding_send.setOnClickListener(this);
		
		et_forwarding_content = EditText.class.cast(findViewById(R.id.et_forwarding_content));
		et_forwarding_content.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The toast repeats on each change while the length is at or above the limit, for
				// example on every keystroke at 140, 141 and so on.
				if(s.length() >= content_num)
				{
					Toast.makeText(ForwardingActivity.this, R.string.weibo_send_extra_length, Toast.LENGTH_SHORT).show();
				}
				// Goes negative past the limit: 150 characters gives 140 - 150 = -10, shown as
				// "(-10字)".
				int surplus = content_num - s.length();
				tv_content_num.setText("("+surplus+"字)");
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}

		});
		
		
		cb_forwarding_comment = CheckBox.class.cast(findViewById(R.id.cb_forwarding_comment));
		
		// The watcher above uses this view but only fires on later edits, so assigning it after
		// registering the listener is fine.
		tv_content_num = TextView.class.cast(findViewById(R.id.tv_content_num));
		tv_content_num.setText("("+content_num+"字)");
	}

	public void onClick(View v)
	{

		switch(v.getId()){
		case R.id.btn_forwarding_back:
			this.finish();
			break;
		case R.id.btn_forwarding_send:
			// Only empty text is refused; text made only of spaces still counts as content and is
			// sent.
			if(et_forwarding_content.getText().toString().length() > 0)
			{
				Resources resources = mContext.getResources();
				// The dialog is indeterminate and cancelable; it stays up until a handler message
				// dismisses it.
				mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.weibo_send_info_title), true, true);
				mLoadingDialog.show();
				new Thread(){
					@Override
					public void run()
					{
						super.run();
						// The worker thread gets its own Looper before the request and quits it
						// after the send call returns, so Looper.loop() returns and the thread
						// ends.
						Looper.prepare();
						// The comment flag passed to the request is 1 when the checkbox is ticked
						// and -1 when it is not.
						if (flag == 1) {//转发系统博
							if(cb_forwarding_comment.isChecked()){
								sendWeiboTransmit(mMicroblogging,1);
							}else{
								sendWeiboTransmit(mMicroblogging,-1);
							}
						} else if(flag == 3){//整块转发
							
						}else if (flag == 4) {//转发群博
							if(cb_forwarding_comment.isChecked()){
								sendGroupTransmit(mMicroblogging,1);
							}else{
								sendGroupTransmit(mMicroblogging,-1);
							}
						
						}
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}.start();
			}
			else
			{
				showToast(R.string.weibo_send_no_data);
			}
			break;
		}
	}
	
	
	/**
	 * Reads the current text and posts it with the user's access token and the forwarded post's
	 * id. Each callback or exception path sends exactly one message to handler: success only for a
	 * code-200 reply with "result", failure otherwise.
	 */
	private void sendWeiboTransmit(Microblogging bean,int have_comment) {

		String contant = et_forwarding_content.getText().toString();
		try {
			HttpManager.getDataCenter().transmit(new IDataCenter.IDataCenterEvent() {
				public void onDataRequestSucc(String jsonStr) {
					try {
						JSONObject result = new JSONObject(jsonStr);
						if(200 == result.getInt("code") && result.has("result")){
							// Success needs code 200 and a "result" key; any other reply, or JSON
							// that fails to parse, reports failure.
							handler.sendEmptyMessage(WEIBO_SEND_WEIBO_SUCCESS_WHAT);
						}else{
							// The failure text travels in msg.obj, and the handler casts it back
							// to String for the toast.
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									getString(R.string.weibo_send_fail));
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = handler.obtainMessage(
								WEIBO_SEND_WEIBO_FAIL_WHAT,
								getString(R.string.weibo_send_fail));
						handler.sendMessage(msg);
						e.printStackTrace();
						e.printStackTrace();
					}
				}

				public void onDataRequestFail(int errorCode, String jsonStr) {
					Message msg = handler.obtainMessage(
							WEIBO_SEND_WEIBO_FAIL_WHAT,
							getString(R.string.weibo_send_fail));
					handler.sendMessage(msg);
				}
			}, HttpManager.HttpMethod.POST,UserChangeListener.getUser().getAccessToken(),
					bean.getWeibo_id(), contant,have_comment);
		} catch (Exception e) {
			// Anything thrown while building or starting the request is reported the same way as a
			// server failure, so the dialog still gets dismissed.
			Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
					getString(R.string.weibo_send_fail));
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Mirrors sendWeiboTransmit but calls addGroupTransmit; the arguments, success test and
	 * failure messages are the same.
	 */
	private void sendGroupTransmit(Microblogging bean,int have_comment) {

		String contant = et_forwarding_content.getText().toString();
		try {
			HttpManager.getDataCenter().addGroupTransmit(new IDataCenter.IDataCenterEvent() {
				public void onDataRequestSucc(String jsonStr) {
					try {
						JSONObject result = new JSONObject(jsonStr);
						if(200 == result.getInt("code") && result.has("result")){
							handler.sendEmptyMessage(WEIBO_SEND_WEIBO_SUCCESS_WHAT);
						}else{
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									getString(R.string.weibo_send_fail));
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = handler.obtainMessage(
								WEIBO_SEND_WEIBO_FAIL_WHAT,
								getString(R.string.weibo_send_fail));
						handler.sendMessage(msg);
						e.printStackTrace();
						e.printStackTrace();
					}
				}

				public void onDataRequestFail(int errorCode, String jsonStr) {
					Message msg = handler.obtainMessage(
							WEIBO_SEND_WEIBO_FAIL_WHAT,
							getString(R.string.weibo_send_fail));
					handler.sendMessage(msg);
				}
			}, HttpManager.HttpMethod.POST,UserChangeListener.getUser().getAccessToken(),
					bean.getWeibo_id(), contant,have_comment);
		} catch (Exception e) {
			Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
					getString(R.string.weibo_send_fail));
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	
	private void showToast(int promptStr)
	{
		Toast.makeText(this, promptStr, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
	 * worker thread uses it to reach the dialog and the views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case WEIBO_SEND_WEIBO_SUCCESS_WHAT:
				  // On success the dialog is dismissed before finish() so it does not outlive the
				  // activity.
				  mLoadingDialog.dismiss();
				 finish();
				break;
			case WEIBO_SOFTINPUT_INIT_WHAT:
				et_forwarding_content.requestFocus();
				break;	
			case WEIBO_SEND_WEIBO_FAIL_WHAT:
				// The dialog is dismissed before the toast, so the user can edit the text and
				// press send again.
				mLoadingDialog.dismiss();
				Toast.makeText(mContext,
						(String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
