/*
 * Login screen. Saved credentials are prefilled, and a login runs in two chained requests on a
 * worker thread. login returns an access token and uid, which are stored before getLoginUser
 * fetches the profile. The profile becomes a User in memData under "user". Only after that does
 * loginHandler start MainActivity, so the tabs can rely on memData. Every failure path ends in one
 * of three handler codes.
 */
package com.renbelor.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renbelor.MainActivity;
import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.User;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.MD5Generator;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private static final int MSG_LOGIN_SUCCESS = 0;
	private static final int MSG_LOGIN_FAIL = 1;
	private static final int MSG_CONNECT_ERROR = 2;
	/**
	 * Request code for startActivityForResult, matched in onActivityResult.
	 */
	private static final int RESULT_REGISTER = 1;

	private EditText et_login_user;
	private EditText et_login_password;
	private Button btn_login;
	private Button btn_register;
	private ProgressDialog mLoadingDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mContext = this;
		et_login_user = (EditText) findViewById(R.id.et_login_user);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		// Must run before fillAccount, which reads the user name and password back from the same
		// UserChangeListener user.
		UserChangeListener.getUser().initLoginState(this);
		fillAccount();
	}

	/**
	 * 填入已保存的帐户（密码只保存其MD5）
	 */
	private void fillAccount() {
		et_login_user.setText(UserChangeListener.getUser().getUserName());
		et_login_password.setText(UserChangeListener.getUser().getPassword());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			final String email = et_login_user.getText().toString().trim();
			final String password = et_login_password.getText().toString().trim();
			// Both fields are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if (email.length() == 0 || password.length() == 0) {
				Toast.makeText(mContext, R.string.login_param_error, Toast.LENGTH_SHORT).show();
				break;
			}
			mLoadingDialog = ProgressDialog.show(mContext, getString(R.string.connect_loading_title),
					getString(R.string.connect_loading), true, true);
			new Thread() {
				@Override
				public void run() {
					// The fields are read on the UI thread above; only the network work runs on
					// this thread.
					Looper.prepare();
					try {
						doLogin(email, password);
					} catch (Exception e) {
						loginHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
						e.printStackTrace();
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
			break;
		case R.id.btn_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), RESULT_REGISTER);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// After a successful registration the fields are refilled from the saved account state.
		if (requestCode == RESULT_REGISTER && resultCode == RESULT_OK) {
			fillAccount();
		}
	}

	private void doLogin(final String email, final String password) throws Exception {
		// 密码框里仍是已保存的MD5时直接使用，否则对输入的密码做MD5
		final String pw = password.equals(UserChangeListener.getUser().getPassword()) ? password
				: MD5Generator.getMD5(password);
		HttpManager.getDataCenter().login(new IDataCenter.IDataCenterEvent() {
			@Override
			public void onDataRequestSucc(String jsonStr) {
				try {
					JSONObject result = new JSONObject(jsonStr);
					if (result.getInt("code") != 200) {
						loginHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
						return;
					}
					JSONObject jsonToken = result.getJSONObject("result");
					// The token must be stored before getLoginUser runs, because that call reads
					// getAccessToken().
					UserChangeListener.getUser().setToken(jsonToken.getString("access_token"));
					SharedPreferences.Editor editor = getSharedPreferences("AccountInfo", MODE_PRIVATE).edit();
					editor.putString("userName", email);
					// Stores the hashed form pw, never the typed text, so the next fillAccount
					// puts the MD5 back into the password field.
					editor.putString("password", pw);
					// commit writes synchronously, which is fine here because this callback runs
					// off the UI thread.
					editor.commit();
					getLoginUser(jsonToken.getInt("uid"));
				} catch (Exception e) {
					loginHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					e.printStackTrace();
				}
			}

			@Override
			public void onDataRequestFail(int errcode, String errMsg) {
				loginHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
			}
		}, HttpManager.HttpMethod.POST, email, pw, "YOUR_APP_KEY");
	}

	/**
	 * 读取登录用户的信息，存入 memData
	 */
	private void getLoginUser(final int uid) throws Exception {
		HttpManager.getDataCenter().getLoginUserInfo(new IDataCenter.IDataCenterEvent() {
			@Override
			public void onDataRequestSucc(String jsonStr) {
				try {
					JSONObject result = new JSONObject(jsonStr);
					if (result.getInt("code") != 200) {
						loginHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
						return;
					}
					JSONObject jsonUserInfo = result.getJSONObject("result");
					User user = new User();
					// Fills the common fields first; uid, location and the is_creat flag are then
					// set here, with is_creat equal to 1 meaning own.
					CommonUtils.initUserInfo(jsonUserInfo, user, mContext);
					user.setUid(uid);
					user.setLocation(jsonUserInfo.optString("location"));
					user.setOwn(jsonUserInfo.optInt("is_creat") == 1);
					((MainApplication) getApplication()).memData.put("user", user);
					loginHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				} catch (JSONException e) {
					loginHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					e.printStackTrace();
				}
			}

			@Override
			public void onDataRequestFail(int errcode, String errMsg) {
				loginHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
			}
		}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken());
	}

	/**
	 * Created on the UI thread, so starting MainActivity and showing toasts happen there.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				startActivity(new Intent(mContext, MainActivity.class));
				// Finishing removes the login screen from the back stack.
				finish();
				break;
			case MSG_LOGIN_FAIL:
				Toast.makeText(mContext, R.string.login_fail, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CONNECT_ERROR:
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
