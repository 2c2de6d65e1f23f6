/*
 * Shows another user's profile card: avatar, name, follower and post counts, and a fixed summary
 * text. The user id comes as the user_id extra, and onStart fetches the details on a worker thread
 * each time the activity starts, unless the id is 0. A successful reply is parsed into curUser,
 * and the handler, bound to the main thread, fills the views and closes the loading dialog. A
 * failed request, a rejected reply or an exception only closes the dialog.
 */
package com.renbelor.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.User;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产介绍界面
 * */
public class DyAssetActivity extends Activity {
	private Context mContext;

	private User curUser;
	private int curUserId;

	private static final int WHAT_USERDETAIL_SUCCESS = 1;
	private static final int WHAT_WEIBOS_SUCCESS = 3;
	private static final int WHAT_WEIBOS_FAIL = 4;

	private static final int WHAT_FOLLOW_SUCCESS = 5;
	private static final int WHAT_UNFOLLOW_SUCCESS = 6;
	private static final int WHAT_FOLLOW_FAIL = 7;

	private static final int WHAT_CERT_SUCCESS = 8;
	private static final int WHAT_CERT_FAIL = 9;
	private Button btn_back;
	private ImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_fans_num;
	private TextView tv_weibo_num;
	private TextView tv_create;
	private TextView tv_summary_content;

	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getImageLoader();

	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dy_asset);
		mContext = this;
		// 0 is the default when the extra is absent and means no request is made.
		curUserId = getIntent().getIntExtra("user_id", 0);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Because the fetch runs in onStart rather than onCreate, the data is fetched again each
		// time the screen comes back into view.
		if (curUserId != 0) {
			getUserInfo(curUserId);
		}
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
		tv_weibo_num = (TextView) findViewById(R.id.tv_weibo_num);
		tv_create = (TextView) findViewById(R.id.tv_create);
		tv_summary_content = (TextView) findViewById(R.id.tv_summary_content);
	}

	// 请求用户详细信息
	private void getUserInfo(final int userId) {
		Resources resources = mContext.getResources();
		// Cancelable; closed either by the handler after rendering or directly by the failure
		// paths.
		mLoadingDialog = ProgressDialog.show(mContext, null, resources.getString(R.string.connect_update), true, true);
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// Sends the current user's access token and the requested user id by POST.
					HttpManager.getDataCenter().getUserInfo(new IDataCenter.IDataCenterEvent() {
						@Override
						public void onDataRequestSucc(String jsonStr) {
							// Only a successful parse posts a message. If the request fails or
							// parsing fails, the loading dialog is closed and the profile stays
							// empty.
							if (parserCurUser(jsonStr)) {
								handler.sendEmptyMessage(WHAT_USERDETAIL_SUCCESS);
							} else {
								mLoadingDialog.cancel();
							}
						}

						@Override
						public void onDataRequestFail(int errorCode, String jsonStr) {
							mLoadingDialog.cancel();
						}
					}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), userId);
				} catch (Exception e) {
					e.printStackTrace();
					mLoadingDialog.cancel();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		}.start();
	}

	/**
	 * 解析json数据
	 */
	private boolean parserCurUser(String jsonStr) {
		// Returns true only when code is 200 and a result object is present; otherwise curUser
		// keeps its previous value.
		boolean base = false;
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (result.getInt("code") == 200 && result.has("result")) {
				JSONObject jsonUser = result.getJSONObject("result");
				curUser = new User();
				// The uid comes from the extra, not the reply. Missing fields fall back to the opt
				// defaults, for example 0 for counts, and province and city are looked up with id
				// 0 when absent.
				curUser.setUid(curUserId);
				curUser.setUserName(jsonUser.optString("uname"));
				curUser.setIs_following(jsonUser.optInt("is_following"));
				curUser.setPicUrl(jsonUser.optString("uface"));
				curUser.setSex(jsonUser.optInt("sex"));
				curUser.setWeiboNum(jsonUser.optInt("weibo_num"));
				curUser.setFollowing(jsonUser.optInt("following"));
				curUser.setFollower(jsonUser.optInt("follower"));
				curUser.setProvince(CommonUtils.getAreaById(mContext, jsonUser.optInt("province", 0)));
				curUser.setCity(CommonUtils.getAreaById(mContext, jsonUser.optInt("city", 0)));
				base = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base;
	}

	// 线程内部刷新头像
	Handler handler = new Handler() {
		// Does not check msg.what: any message renders curUser. It is created on the main thread,
		// so it may touch the views.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 刷新用户信息
			iv_avatar.setBackgroundDrawable(new BitmapDrawable(curUser.getBitPic()));
			tv_name.setText(curUser.getUserName());
			tv_fans_num.setText("粉丝（" + curUser.getFollower() + ")");
			tv_weibo_num.setText("微博（" + curUser.getWeiboNum() + ")");
			// 开始加载头像
			System.out.println("curUser.getPicUrl()=" + curUser.getPicUrl());
			// A URL is loaded asynchronously into the view; with none, the bundled portrait_others
			// drawable is shown.
			if (curUser.getPicUrl() != null) {
				setFaceImager(mContext, curUser.getPicUrl(), iv_avatar);
			} else {
				iv_avatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.portrait_others));
			}

			// 刷新简介
			StringBuffer sb = new StringBuffer();
			// The summary joins the three string resources, each preceded by two tabs.
			sb.append("\t\t").append(getResources().getString(R.string.more_dyasset_summary_1)).append("\t\t")
					.append(getResources().getString(R.string.more_dyasset_summary_2)).append("\t\t")
					.append(getResources().getString(R.string.more_dyasset_summary_3));
			tv_summary_content.setText(sb.toString());
			// The dialog closes last, so it stays up until every view is filled.
			mLoadingDialog.cancel();
		};
	};

	/**
	 * Loads a portrait from a URL through the shared AsyncImageLoader, or, with no URL, decodes
	 * the portrait_others resource into a background drawable.
	 */
	private void setFaceImager(Context _context, String _uface, ImageView imageView) {
		if (_uface != null) {
			asyncImageLoader.loadPortrait(_context, imageView, _uface);
		} else {
			Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(_context.getResources()
					.openRawResource(R.drawable.portrait_others)));
			imageView.setBackgroundDrawable(drawable);
		}
	}
}
