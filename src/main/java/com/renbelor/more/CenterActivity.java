/*
 * Edits the signed-in user's profile (nickname, sex, address and avatar) and uploads the changes
 * to the server. The User arrives as a Parcelable extra and is changed in place. A dirty flag,
 * isSave, is raised by the sex radio group, by the avatar and address results in onActivityResult,
 * and by a nickname check at save time. Saving shows a progress dialog and calls the data center
 * on a worker thread. Its callback posts to userInfoHandler, which runs on the main thread and, on
 * success, stores the edited User in the application's memData and clears the flag.
 */
package com.renbelor.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.Area;
import com.renbelor.model.User;
import com.renbelor.tools.ImageUtil;
import com.renbelor.tools.UserChangeListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// 定义结果显示的编码
	private static final int PHOTO_PICKED_WITH_DATA = 1000;
	private static final int RESULT_SUMMARY = 1001;
	private static final int RESULT_LOCATION = 1002;
	// 用户信息处理消息
	private static final int MSG_USERINFO_SUCCESS = 0;
	private static final int MSG_USERINFO_FAIL = 1;
	private static final int MSG_CONNECT_ERROR = 2;
	private static final int MSG_SAVE_SUCCESS = 3;
	private static final int MSG_REFRESH_SUCCESS = 4;

	private Context mContext;

	private TextView tv_center_title;
	// 个人信息界面控件
	private Button btn_center_back;
	private ImageView iv_more_center_avatar;
	private TextView tv_more_nickname;
	private RadioGroup rg_more_center_sex;
	private RadioButton rbtn_sex_m;
	private RadioButton rbtn_sex_w;
	private TextView btn_more_center_sex;
	private EditText et_more_center_nickname;
	private Button btn_more_center_address;
	private TextView tv_more_center_province;
	private TextView tv_more_center_city;
	private Button btn_more_center_avatar;
	private Button btn_more_center_save;

	private ProgressDialog mLoadingDialog;

	// 记录数据是否已经修改
	private boolean isSave = false;
	// 1代表男，0代表女
	private int sex = 0;
	/**
	 * The user being edited: every control is filled from it and every change is written into it
	 * before upload.
	 */
	private User loginer;
	/**
	 * Last scaled avatar from the picker, also read by showData.
	 */
	private Bitmap photo;
	private Intent intent;

	// 主要用于刷新头像界面
	Handler showData = new Handler() {
		// A message with what equal to 1 shows the held photo in the avatar view.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iv_more_center_avatar.setImageBitmap(photo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center);
		mContext = this;

		// The lines below read province, city and the bitmap from this object, so the caller must
		// supply the user extra with those set.
		loginer = getIntent().getParcelableExtra("user");
		System.out.println("bitmap=" + loginer.getBitPic());
		System.out.println("Email=" + loginer.getEmail());
		System.out.println("sex=" + loginer.getSexStr());
		System.out.println("Email=" + loginer.getProvince().getTitle());
		init();
		System.out.println("更人中心=" + getLoginUser().isOwn());
		tv_more_nickname.setText(loginer.getUserName());
		iv_more_center_avatar.setBackgroundDrawable(new BitmapDrawable(loginer.getBitPic()));
		// Runs after init because it writes into the views that init looks up.
		initLayoutInfo();
	}

	private void init() {
		btn_center_back = (Button) findViewById(R.id.btn_center_back);
		btn_center_back.setOnClickListener(this);
		tv_center_title = (TextView) findViewById(R.id.tv_center_title);
		iv_more_center_avatar = (ImageView) findViewById(R.id.iv_more_center_avatar);
		tv_more_nickname = (TextView) findViewById(R.id.tv_more_nickname);
		rg_more_center_sex = (RadioGroup) findViewById(R.id.rg_more_center_sex);
		rbtn_sex_m = (RadioButton) findViewById(R.id.rbtn_sex_m);
		rbtn_sex_w = (RadioButton) findViewById(R.id.rbtn_sex_w);
		rg_more_center_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked m maps to 1 and anything else to 0. The flag is raised only on a real
				// change: when initLayoutInfo checks the button matching the stored sex, for
				// example 1 with m, the computed value equals it and isSave stays false.
				if (checkedId == R.id.rbtn_sex_m)
					sex = 1;
				else
					sex = 0;
				if (loginer.getSex() != sex) {
					loginer.setSex(sex);
					isSave = true;
					System.out.println("sex:" + sex);
				}
			}
		});
		btn_more_center_sex = (TextView) findViewById(R.id.btn_more_center_sex);
		et_more_center_nickname = (EditText) findViewById(R.id.et_more_center_nickname);
		btn_more_center_address = (Button) findViewById(R.id.btn_more_center_address);
		btn_more_center_address.setOnClickListener(this);
		tv_more_center_province = (TextView) findViewById(R.id.tv_more_center_province);
		tv_more_center_city = (TextView) findViewById(R.id.tv_more_center_city);
		btn_more_center_avatar = (Button) findViewById(R.id.btn_more_center_avatar);
		btn_more_center_avatar.setOnClickListener(this);
		btn_more_center_save = (Button) findViewById(R.id.btn_more_center_save);
		btn_more_center_save.setOnClickListener(this);
	}

	/**
	 * Fills the controls from loginer; it runs again on MSG_REFRESH_SUCCESS.
	 */
	private void initLayoutInfo() {
		if (loginer.getSex() == 1) {
			rbtn_sex_m.setSelected(true);
			rbtn_sex_m.setChecked(true);
		} else {
			rbtn_sex_w.setSelected(true);
			rbtn_sex_w.setChecked(true);
		}

		iv_more_center_avatar.setImageBitmap(loginer.getBitPic());
		tv_more_center_province.setText(loginer.getProvince().getTitle());
		tv_more_center_city.setText(loginer.getCity().getTitle());
		et_more_center_nickname.setText(loginer.getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_center_back:
			finish();
			break;
		case R.id.btn_more_center_address:
			intent = new Intent(this, AddressActivity.class);
			intent.putExtra("province", loginer.getProvince());
			intent.putExtra("city", loginer.getCity());
			startActivityForResult(intent, RESULT_LOCATION);
			break;
		case R.id.btn_more_center_avatar:
			intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			break;
		// The nickname is read only here, at save time. Both sides are trimmed, so 'Tom ' against
		// 'Tom' counts as no change.
		case R.id.btn_more_center_save:
			// 判断是否需要更新昵称字段
			if (!loginer.getUserName().trim().equals(et_more_center_nickname.getText().toString().trim())) {
				loginer.setUserName(et_more_center_nickname.getText().toString().trim());
				isSave = true;
			}

			// 检测是否需要保存数据
			if (isSave) {
				System.out.println("呢称=" + loginer.getUserName());
				saveUserInfo(loginer);
			} else {
				Toast.makeText(this, "数据没有修改，无需保存", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 启动图片选择
	 * */
	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// return-data asks the picker to put the bitmap itself into the result under the data key,
		// which onActivityResult reads.
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 根据图片选择结果处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or empty result leaves the profile untouched for both request codes.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		// 获取返回的数据，并显示
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			Bitmap source = (Bitmap) data.getParcelableExtra("data");
			// Scaled to 60 by 60 before it is shown, compared and uploaded.
			photo = ImageUtil.scaleImage(source, 60, 60);
			System.out.println("个人中心=" + photo);
			// No bitmap came back: the avatar shown and kept stays as it was.
			if (photo == null) {
				break;
			}
			iv_more_center_avatar.setImageBitmap(photo);
			// 检测图片有没有被修改
			if (photo != null && !photo.equals(loginer.getBitPic())) {
				isSave = true;
			}
			// The scaled bitmap replaces the user's own, so it is what saveUserInfo sends.
			loginer.setBitPic(photo);
			break;
		case RESULT_LOCATION:
			// AddressActivity returns these under the same keys it was given.
			Area province = (Area) data.getSerializableExtra("province");
			Area city = (Area) data.getSerializableExtra("city");
			tv_more_center_province.setText(province.getTitle());
			tv_more_center_city.setText(city.getTitle());
			// 检测地址有没有被修改
			if (!(loginer.getProvince().getTitle().equals(province.getTitle()) && loginer.getCity().getTitle().equals(
					city.getTitle()))) {
				// Change is judged by titles, not ids: keeping the same province title but picking
				// a city with another title raises the flag.
				isSave = true;
			}
			// Stored even when unchanged, so the User always holds the objects just returned.
			loginer.setProvince(province);
			loginer.setCity(city);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存用户信息
	 * */
	private void saveUserInfo(final User _loginer) {
		Resources resources = mContext.getResources();
		// Indeterminate and cancelable by the user; the handler and callbacks below close it.
		mLoadingDialog = ProgressDialog.show(mContext, resources.getString(R.string.more_userinfo_save_title),
				resources.getString(R.string.more_userinfo_save), true, true);
		mLoadingDialog.show();

		// The request sends the access token of UserChangeListener's current user, the URL-encoded
		// name, sex, the province and city ids and the avatar bitmap by PICPOST.
		new Thread() {
			public void run() {
				// Gives this worker thread a Looper, which Android requires before a Toast can be
				// created on it.
				Looper.prepare();
				try {
					// 调用接口，向服务器更新用户信息
					HttpManager.getDataCenter().updateUserInfo(new IDataCenter.IDataCenterEvent() {
						@Override
						public void onDataRequestSucc(String jsonStr) {
							System.out.println("个人中心=" + jsonStr);
							JSONObject result;
							try {
								result = new JSONObject(jsonStr);

								// Success needs code 200 and a result key; code 200 without result
								// goes to the server-error branch.
								if (result.getInt("code") == 200 && result.has("result")) {
									Message msg = userInfoHandler.obtainMessage();
									msg.what = MSG_SAVE_SUCCESS;
									userInfoHandler.sendMessage(msg);
								} else {
									// This branch shows the Toast and cancels the dialog from the
									// callback's own thread, not through userInfoHandler.
									Toast.makeText(CenterActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
									mLoadingDialog.cancel();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparseable reply is reported the same way as a connection
								// error.
								userInfoHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
							}
						}

						@Override
						public void onDataRequestFail(int errorCode, String jsonStr) {
							userInfoHandler.sendEmptyMessage(MSG_CONNECT_ERROR);

						}
					}, HttpManager.HttpMethod.PICPOST, UserChangeListener.getUser().getAccessToken(), URLEncoder
							.encode(_loginer.getUserName()), _loginer.getSex(), _loginer.getProvince().getArea_id(),
							_loginer.getCity().getArea_id(), _loginer.getBitPic());
				} catch (Exception e) {
					// An exception from the request is only printed; no message is posted.
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 监听RadioButton选中状态变化，更改所选性别
	 * */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked id to 1 for m and 0 for w, and raises isSave without comparing against
		// the old value.
		if (checkedId == rbtn_sex_m.getId())
			loginer.setSex(1);
		else if (checkedId == rbtn_sex_w.getId()) {
			loginer.setSex(0);
		}

		if (!isSave) {
			isSave = true;
		}
	}

	/**
	 * 修改用户信息处理，主要处理在数据修改后，错误信息处理，刷新用户影响
	 * */
	Handler userInfoHandler = new Handler() {
		// Created while the activity is constructed on the main thread, so these cases run on the
		// UI thread whichever thread sent the message.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_USERINFO_SUCCESS:
				mLoadingDialog.dismiss();
				break;
			case MSG_USERINFO_FAIL:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.login_fail, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH_SUCCESS:
				initLayoutInfo();
				mLoadingDialog.dismiss();
				break;
			case MSG_SAVE_SUCCESS:
				// 主要修改和用户修改数据，直接来至用户修改数据
				((MainApplication) getApplication()).memData.put("user", loginer);
				// The edited User goes into memData first so getLoginUser returns it; clearing the
				// flag makes a repeat save report that nothing changed.
				isSave = false;
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.more_userinfo_save_success, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	// 获取当前登录用户对象
	public User getLoginUser() {
		// Reads the shared user that MainApplication keeps under the user key, which
		// MSG_SAVE_SUCCESS overwrites.
		Object userObj = ((MainApplication) getApplication()).memData.get("user");
		return (User) userObj;
	}
}
