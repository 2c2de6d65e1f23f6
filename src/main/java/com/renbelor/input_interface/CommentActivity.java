/*
 * Posts a comment or reply to a microblog, a blog or a group post, picking the target from the
 * "flag" intent extra that onCreate reads. onClick runs the send on a fresh background thread,
 * which calls one of the four send methods; each turns the server callback into a Message for
 * handler. The handler runs on the main thread: it closes the loading dialog, shows the toast
 * text, and on success hides the keyboard and finishes. The emotion grid appends emotion names to
 * the edit box, and a TextWatcher counts down the characters left from content_num.
 */
package com.renbelor.input_interface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.adapt.EmotionAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.Emotion;
import com.renbelor.model.Blog;
import com.renbelor.model.Microblogging;
import com.renbelor.tools.EmotionTool;
import com.renbelor.tools.SpannableTool;
import com.renbelor.tools.UserChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于回复微博的Activity
 */
public class CommentActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Possible values of the "flag" extra, compared in onClick to choose the send path; a flag
	 * matching none of them, such as the -1 default, starts the thread but sends nothing, so the
	 * cancelable loading dialog stays until the user dismisses it.
	 */
	public static final int COMMENT = 1;// 评论微博
	public static final int REPLY_COMMENT_MICROBLOGGING = 2;// 评论回复微博
	public static final int BLOG_COMMENT =3;//评论博客
	public static final int GROUP_COMMENT = 4;
	public static final int REPLY_COMMENT_COMMENT=21;
	/**
	 * Message.what codes for handler; their numbers overlap the flag constants but are only ever
	 * compared inside handleMessage.
	 */
	private static final int WEIBO_SOFTINPUT_INIT_WHAT = 0;
	private static final int WEIBO_SEND_WEIBO_SUCCESS_WHAT = 1;
	private static final int WEIBO_SEND_WEIBO_FAIL_WHAT = 2;

	private Context mContext;
	private TextView tv_comment_title;
	private Button btn_reply_back;
	private Button btn_reply_send;
	private EditText et_release_content;
	private CheckBox cb_reply_frowarding;
	private TextView tv_content_num;
	private Button btn_release_expresion;
	private GridView mEmotionGv;
	private EmotionAdapter mEmotionAdp;
	// 发送微博成功和失败的等待框
	private ProgressDialog mLoadingDialog;

	// 记录内容字数
	private int content_num = 140;
	/**
	 * Read from the "microblogging" extra; every send path except BLOG_COMMENT calls getWeibo_id
	 * on it, so those flags need this extra.
	 */
	private Microblogging mMicroblogging;
	private Intent intent;
	/**
	 * -1 when the intent carries no "flag" extra.
	 */
	private int flag;
	/**
	 * Target comment id passed to sendCommentReply; -1 when the extra is absent.
	 */
	private int comment_id;
    /**
     * Set only when flag is BLOG_COMMENT, and read only on that send path.
     */
    private Blog blog;
	/**
	 * Created when the Activity is constructed on the main thread, so messages sent from the
	 * worker thread or the network callbacks are handled here, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success ends the screen: dialog closed, server-independent text from msg.obj shown,
			// keyboard hidden, Activity finished.
			case WEIBO_SEND_WEIBO_SUCCESS_WHAT:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// 发送微博成功后隐藏输入法
				InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(et_release_content.getWindowToken(),0);
				finish();
				break;
			// Failure keeps the Activity open with the typed text intact, so the user can press
			// send again.
			case WEIBO_SEND_WEIBO_FAIL_WHAT:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
            case WEIBO_SOFTINPUT_INIT_WHAT:
                et_release_content.requestFocus();
                break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		mContext = this;
		// Read before init() so the field is set before any click can start a send.
		mMicroblogging = getIntent().getParcelableExtra("microblogging");
		init();
		intent=getIntent();
		flag=intent.getIntExtra("flag", -1);
		// Every flag takes its title from the "title" extra; the reply branch below sets the same
		// text again.
		tv_comment_title.setText(intent.getStringExtra("title"));
		comment_id=intent.getIntExtra("comment_id", -1);
		// For a reply to a comment, the hint shows the quoted comment as "name:content"; e.g. name
		// "user" and content "hi" give the hint "user:hi", and the name prefix "user:" and the
		// reddish brown color are passed to SpannableTool to style it.
		if (flag == REPLY_COMMENT_MICROBLOGGING) {
		String title=intent.getStringExtra("title");
		tv_comment_title.setText(title);
		String comment_content=intent.getStringExtra("comment_content");
		String comment_name=intent.getStringExtra("comment_name")+":";
		String edHint=comment_name+comment_content;
		et_release_content.setHint(SpannableTool.setFontStyleBuilder(mContext, edHint, comment_name, mContext.getResources().getColor(R.color.reddish_brown)));
       
		}
		// Only the blog path needs the Blog object; other flags leave blog null.
		if(flag==BLOG_COMMENT)
		{
			blog=intent.getParcelableExtra("blog");
		}
		System.out.println("comment_id="+comment_id);
	}

	/**
	 * Must run after setContentView, since every view here comes from findViewById on that layout.
	 */
	private void init() {
		tv_comment_title = (TextView) findViewById(R.id.tv_comment_title);
		btn_reply_back = (Button) findViewById(R.id.btn_comment_back);
		btn_reply_back.setOnClickListener(this);
		btn_reply_send = (Button) findViewById(R.id.btn_comment_send);
		btn_reply_send.setOnClickListener(this);
		et_release_content = (EditText) findViewById(R.id.et_release_content);
		cb_reply_frowarding = (CheckBox) findViewById(R.id.cb_comment_frowarding);
		tv_content_num = (TextView) findViewById(R.id.tv_content_num);
		// Starts the counter at the full allowance, shown as "(140字)".
		tv_content_num.setText("(" + content_num + "字)");
		btn_release_expresion = (Button) findViewById(R.id.btn_release_expresion);
		btn_release_expresion.setOnClickListener(this);
		// 初始化表情
		mEmotionGv = (GridView) findViewById(R.id.gv_send_weibo_face);
		// The adapter's positions match the list from EmotionTool, so onItemClick can cast
		// getItem(position) to Emotion.
		mEmotionAdp = new EmotionAdapter(mContext, EmotionTool.getEmotion()
				.getEmotionList());
		mEmotionGv.setAdapter(mEmotionAdp);
		mEmotionGv.setOnItemClickListener(this);

		et_release_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The toast fires on every change once the length reaches content_num, including
				// exactly 140; input itself is not blocked.
				if (s.length() >= content_num) {
					Toast.makeText(CommentActivity.this,
							R.string.weibo_send_extra_length,
							Toast.LENGTH_SHORT).show();
				}

				// Remaining count can go negative; e.g. 150 characters give 140 - 150 = -10 and
				// the label "(-10字)".
				int surplus = content_num - s.length();
				tv_content_num.setText("(" + surplus + "字)");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_comment_back:
			finish();
			break;
		case R.id.btn_comment_send:
			// 没有内容就提示
			if (et_release_content.getText().toString().length() > 0) {
				Resources resources = mContext.getResources();
				// Indeterminate and cancelable; it is closed by handler when a send method reports
				// success or failure.
				mLoadingDialog = ProgressDialog.show(mContext, null,resources.getString(R.string.weibo_send_info_title), true,true);
				mLoadingDialog.show();
				// The network request runs off the main thread; results reach the UI only through
				// handler messages.
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Gives this worker thread its own Looper for the duration of the send.
						Looper.prepare();
						// In every branch the forwarding checkbox maps to 1 when checked and -1
						// otherwise, passed as the last argument of the send call.
						if (flag==COMMENT) {
							if (cb_reply_frowarding.isChecked()) {
								// 添加到我的微博中
								sendWeiboReply(mMicroblogging, 1);
								
							} else { // 不添加
								
								sendWeiboReply(mMicroblogging, -1);
							}
						} else if(flag==REPLY_COMMENT_MICROBLOGGING){
							if (cb_reply_frowarding.isChecked()) {
								// 添加到我的微博中
								
								sendCommentReply(mMicroblogging.getWeibo_id(),comment_id, 1);
								
							} else { // 不添加
								
								sendCommentReply(mMicroblogging.getWeibo_id(),comment_id, -1);
							}
	
						}
						else if(flag==REPLY_COMMENT_COMMENT)
						{
							if (cb_reply_frowarding.isChecked()) {
								// 添加到我的微博中
								
								sendCommentReply(mMicroblogging.getWeibo_id(),comment_id, 1);
								
							} else { // 不添加
								
								sendCommentReply(mMicroblogging.getWeibo_id(),comment_id, -1);
							}
						}
						else if(flag==GROUP_COMMENT)
						{
							if(cb_reply_frowarding.isChecked())
							{
								sendGroupComment(mMicroblogging.getWeibo_id(), et_release_content.getText().toString(), 1);
							}
							else{
								sendGroupComment(mMicroblogging.getWeibo_id(), et_release_content.getText().toString(), -1);
							}
						}
						else if(flag==BLOG_COMMENT)
						{
							if(cb_reply_frowarding.isChecked())
							{
								sendBlogComment(blog.getBlog_id(), et_release_content.getText().toString(), 1);
							}
							else{
								sendBlogComment(blog.getBlog_id(), et_release_content.getText().toString(), -1);
							}
						}
						// Quitting is requested before loop starts, so loop only handles messages
						// already due and then returns, letting the thread end.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}.start();

			} else {
				showToast(R.string.weibo_send_no_data);
			}
			break;
		case R.id.btn_release_expresion:
			// 显示表情
			if (mEmotionGv.isShown()) {
				mEmotionGv.setVisibility(View.GONE);
				
			} else {
				mEmotionGv.setVisibility(View.VISIBLE);
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送微博评论
	 */
	private void sendWeiboReply(Microblogging weibo, int have_transfer) {
		// Text is read when the send runs, so it is whatever the box held when the worker thread
		// reached this call.
		String contant = et_release_content.getText().toString();

		try {
			// Passes -1 in the argument where sendCommentReply passes the target comment id.
			HttpManager.getDataCenter().sendWeiboReply(

					new IDataCenter.IDataCenterEvent() {

						@Override
						public void onDataRequestSucc(String jsonStr) {
							JSONObject result;
							try {
								result = new JSONObject(jsonStr);
								// Success needs code 200 and a "result" key. Any other reply
								// reports failure, which closes the loading dialog.
								if (result.getInt("code") == 200 && result.has("result")) {
									Message msg = handler.obtainMessage(
											WEIBO_SEND_WEIBO_SUCCESS_WHAT,
											"评论发送成功");
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
											getString(R.string.weibo_send_fail));
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								Message msg = handler
										.obtainMessage(
												WEIBO_SEND_WEIBO_FAIL_WHAT,
												getString(R.string.weibo_send_fail));
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						}

						@Override
						public void onDataRequestFail(int errorCode,
								String jsonStr) {
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									getString(R.string.weibo_send_fail));
							handler.sendMessage(msg);
						}
					}, HttpManager.HttpMethod.POST,
					UserChangeListener.getUser().getAccessToken(),weibo.getWeibo_id(), contant, -1,
					have_transfer);

		} catch (Exception e) {
			Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
					getString(R.string.weibo_send_fail));
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	//回复评论
	private void sendCommentReply(int weibo_id,int _comment_id, int have_transfer) {
		String contant = et_release_content.getText().toString();

		try {
			HttpManager.getDataCenter().sendWeiboReply(new IDataCenter.IDataCenterEvent() {

						@Override
						public void onDataRequestSucc(String jsonStr) {
							JSONObject result;
							try {
								result = new JSONObject(jsonStr);
								// Same success rule as sendWeiboReply: code 200 and a "result"
								// key, otherwise the failure message is sent.
								if (result.getInt("code") == 200 && result.has("result")) {
									Message msg = handler.obtainMessage(
											WEIBO_SEND_WEIBO_SUCCESS_WHAT,
											"评论回复发送成功");
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
											getString(R.string.weibo_send_fail));
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								Message msg = handler
										.obtainMessage(
												WEIBO_SEND_WEIBO_FAIL_WHAT,
												getString(R.string.weibo_send_fail));
								handler.sendMessage(msg);
								e.printStackTrace();

								e.printStackTrace();
							}
						}

						@Override
						public void onDataRequestFail(int errorCode,
								String jsonStr) {
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									getString(R.string.weibo_send_fail));
							handler.sendMessage(msg);
						}
					}, HttpManager.HttpMethod.POST,UserChangeListener.getUser().getAccessToken(), weibo_id,contant, _comment_id,
					have_transfer);

		} catch (Exception e) {
			Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
					getString(R.string.weibo_send_fail));
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	/**
	 * Posts to the blog comment endpoint with -1 in the comment id argument; have_weibo carries
	 * the checkbox choice, 1 or -1.
	 */
	private void sendBlogComment(int blog_id,String content,int have_weibo)
	{
		try {
			HttpManager.getDataCenter().AddBlogCommentReply(new IDataCenter.IDataCenterEvent() {
				
				@Override
				public void onDataRequestSucc(String jsonStr) {
					try {
						JSONObject result= new JSONObject(jsonStr);
						if (result.getInt("code") == 200 && result.has("result")) {
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_SUCCESS_WHAT,
									"评论博客发送成功");
							handler.sendMessage(msg);
						} else {
							// The blog path uses literal failure text instead of the
							// weibo_send_fail string resource used by the weibo paths.
							Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
									"评论博客发送失败");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = handler
								.obtainMessage(
										WEIBO_SEND_WEIBO_FAIL_WHAT,
										"评论博客发送失败");
						handler.sendMessage(msg);
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onDataRequestFail(int errorCode, String jsonStr) {
					Message msg = handler
							.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									"评论博客发送失败");
					handler.sendMessage(msg);
					
				}
			}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), blog_id, content, -1, have_weibo);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler
					.obtainMessage(
							WEIBO_SEND_WEIBO_FAIL_WHAT,
							"评论博客发送失败");
			handler.sendMessage(msg);
			
		}
		
		
	}
	/**
	 * GROUP_COMMENT passes the microblog's weibo id into the blog_id parameter; the call shape
	 * otherwise matches sendBlogComment.
	 */
	private void sendGroupComment(int blog_id,String content,int have_weibo)
	{
		try {
			HttpManager.getDataCenter().addGroupCommentReply(new IDataCenter.IDataCenterEvent() {
				
				@Override
				public void onDataRequestSucc(String jsonStr) {
					try {
						JSONObject result= new JSONObject(jsonStr);
						// Group replies use the same code-200 and "result" test and the same
						// blog-worded toast texts as sendBlogComment.
						if (result.getInt("code") == 200 && result.has("result")) {
							Message msg = handler.obtainMessage(
									WEIBO_SEND_WEIBO_SUCCESS_WHAT,
									"评论博客发送成功");
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(WEIBO_SEND_WEIBO_FAIL_WHAT,
									"评论博客发送失败");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Message msg = handler
								.obtainMessage(
										WEIBO_SEND_WEIBO_FAIL_WHAT,
										"评论博客发送失败");
						handler.sendMessage(msg);
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onDataRequestFail(int errorCode, String jsonStr) {
					Message msg = handler
							.obtainMessage(
									WEIBO_SEND_WEIBO_FAIL_WHAT,
									"评论博客发送失败");
					handler.sendMessage(msg);
					
				}
			}, HttpManager.HttpMethod.POST, UserChangeListener.getUser().getAccessToken(), blog_id, content, -1, have_weibo);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler
					.obtainMessage(
							WEIBO_SEND_WEIBO_FAIL_WHAT,
							"评论博客发送失败");
			handler.sendMessage(msg);
			
		}
		
	}

	// --------------------绑定网格点击事件---------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 将图片对应描述文字显示到编辑框末尾
		String content = ((Emotion) mEmotionAdp.getItem(position)).getName();
		// The emotion's name text is appended at the end of the box, not at the cursor, and counts
		// toward the remaining characters through the TextWatcher.
		et_release_content.append(content);
		// The grid closes after each pick, so adding another emotion needs another press of the
		// emotion button.
		mEmotionGv.setVisibility(View.GONE);
	}

	/**
	 * Takes a string resource id, not literal text.
	 */
	private void showToast(int promptStr) {
		Toast.makeText(this, promptStr, Toast.LENGTH_SHORT).show();

	}

}
