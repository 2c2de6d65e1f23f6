/*
 * Shows one blog post and the actions on it. onCreate reads a Blog parcel and a layout flag from
 * the intent, puts the header (title, read and comment counts, creation time) into the ViewFlipper
 * at once, and starts a background request for the post body. The request callback parses the body
 * items into the shared blog field and posts a message to the handler. On the main thread, the
 * handler dismisses the progress dialog and appends text and image views to the header's content
 * layout. Choosing a font size rebuilds the whole view from the body already fetched. The layout
 * flag picks the button bar: comment and share (1), or delete and received comments (2).
 */
package com.renbelor.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.input_interface.CommentActivity;
import com.renbelor.input_interface.ShareActivity;
import com.renbelor.model.Blog;
import com.renbelor.tools.AsyncImageLoader;
import com.renbelor.tools.DialogTools;
import com.renbelor.tools.UserChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogTextActivity extends Activity implements View.OnClickListener {

	/**
	 * Codes the detail request thread sends to handler; each one makes handler dismiss the dialog
	 * that getBlogDetail opened.
	 */
	private static final int MESSAGE_BLOG_DETAIL_FAIL = 0;
	private static final int MESSAGE_BLOG_DETAIL_SUCCESS = 1;
	
	/**
	 * Accepted values of the "layout_flag" intent extra; any other value, including the default 0,
	 * shows neither button bar.
	 */
	public static final int IT_BLOG_TEXT_LAYOUT = 1;
	public static final int MY_BLOG_TEXT_LAYOUT = 2;
	/**
	 * Sizes passed to TextView.setTextSize(float), which reads them as sp units.
	 */
	private static final int TEXT_SIZE_B = 25;
	private static final int TEXT_SIZE_M = 20;
	private static final int TEXT_SIZE_S = 15;
	private Button btn_back;
	private ViewFlipper vf_content;
	private Blog blog;
	private View contentView;
	private LayoutInflater mInflater;
	private TextView tv_blogtext_title;
	private TextView tv_blogtext_read_num;
	private TextView tv_blogtext_comment_num;
	private TextView tv_blogtext_time;
	private Button btn_blog_fontsize;
	/**
	 * Size applied to every text paragraph buildViewContent creates; the default matches
	 * TextSize_flag 1.
	 */
	private int mContentTextSize = TEXT_SIZE_M;
	private LinearLayout mLinearLayout;
	private TextView textView;
	private Resources resources;
	private Context mContext;
	private Button btn_blog_comment;
	private Button btn_blog_share;
	private LinearLayout ll_itblogtext;
	private LinearLayout ll_myblogtext;
	private Button btn_blogtext_delete;
	private Button btn_blogtext_receive;
	private ArrayAdapter<String> adpter;
	private ArrayList<String> list;
	private ProgressDialog mLoadingDialog;
	private Intent intent;
	/**
	 * Checked row of the font-size dialog: 0 maps to TEXT_SIZE_B, 1 to TEXT_SIZE_M and 2 to
	 * TEXT_SIZE_S.
	 */
	private int TextSize_flag = 1;
	private int layout_flag = 0;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader
			.getImageLoader();
	
	// 处理线程
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_BLOG_DETAIL_FAIL:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT)
						.show();
				break;

			case MESSAGE_BLOG_DETAIL_SUCCESS:
				mLoadingDialog.dismiss();
				// contentView is already set here, because this message can only be handled after
				// onCreate returns.
				setDetailsView(contentView);
				break;
			}

		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blog_text_it);
		
		mContext = this;
		resources = this.mContext.getResources();
		// init depends on layout_flag, so the flag must be read before init runs.
		layout_flag = getIntent().getIntExtra("layout_flag", 0);
		// The activity needs this extra; getBlog_id and getContentView both read blog without a
		// null check.
		blog = getIntent().getParcelableExtra("blog");
		init();
		// Starts the request before the header exists, which is safe because the result reaches
		// the views only through handler, on the main thread.
		getBlogDetail(blog.getBlog_id());
		contentView = getContentView();
		vf_content.addView(contentView);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Binds the back and font-size buttons, then shows only the button bar that layout_flag picks.
	 * The other bar's buttons are never looked up and never get listeners, so their fields stay
	 * null.
	 */
	private void init(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		vf_content = (ViewFlipper) findViewById(R.id.vf_content);
		btn_blog_fontsize = (Button) findViewById(R.id.btn_blogtext_fontsize);
		btn_blog_fontsize.setOnClickListener(this);
		ll_itblogtext = (LinearLayout) findViewById(R.id.ll_itblogtext);
		if(layout_flag == IT_BLOG_TEXT_LAYOUT){
			//初始化相关控件
			ll_itblogtext.setVisibility(View.VISIBLE);
			btn_blog_comment = (Button) findViewById(R.id.btn_blogtext_comment);
			btn_blog_comment.setOnClickListener(this);
			btn_blog_share = (Button) findViewById(R.id.btn_blogtext_share);
			btn_blog_share.setOnClickListener(this);
		}
		ll_myblogtext = (LinearLayout) findViewById(R.id.ll_myblogtext);
		if(layout_flag == MY_BLOG_TEXT_LAYOUT){
			ll_myblogtext.setVisibility(View.VISIBLE);
			btn_blogtext_delete = (Button) findViewById(R.id.btn_blogtext_delete);
			btn_blogtext_delete.setOnClickListener(this);
			btn_blogtext_receive = (Button) findViewById(R.id.btn_blogtext_receive);
			btn_blogtext_receive.setOnClickListener(this);
		}
	}
	
	/**
	 * Fills the linearlayout_content of the given view. refresh passes a freshly inflated view, so
	 * the body views are never added twice.
	 */
	private void setDetailsView(View view) {
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.linearlayout_content);
		buildViewContent(mLinearLayout);
	}
	
	/**
	 * Adds one view per body item, in list order. Image items appear only while the
	 * "settings_detailsview_loadimage" preference is on (default on), and items of any other type
	 * are skipped. When the list is non-empty, an empty ImageView with a 25dp bottom margin closes
	 * the body as trailing space.
	 */
	private void buildViewContent(LinearLayout linearLayout) {
		List<Blog.Content> mContent = blog.getContent();
		boolean mIsShowImage = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("settings_detailsview_loadimage", true);

		if (mContent.size() > 0) {
			for (int i = 0; i < mContent.size(); i++) {
				Blog.Content content = mContent.get(i);
				
				// With the preference off, image items are dropped entirely and no placeholder is
				// left.
				if (content.getType().equalsIgnoreCase("image") && mIsShowImage) {
					ImageView imageView = new ImageView(this);
					imageView.setTag(true);
					imageView.setAdjustViewBounds(true);
					// The 165 px cap only takes effect because adjustViewBounds is enabled on the
					// line above.
					imageView.setMaxWidth(165);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params.topMargin = dip2px(this, 8);
					params.rightMargin = dip2px(this, 8);
					params.leftMargin = dip2px(this, 8);
					params.gravity = Gravity.CENTER;
					showImage(imageView, content.getSubContent());
					linearLayout.addView(imageView, params);
				} else if (content.getType().equalsIgnoreCase("text")) {
					textView = new TextView(this);
					textView.setTag(true);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params.topMargin = dip2px(this, 8);
					params.rightMargin = dip2px(this, 8);
					params.leftMargin = dip2px(this, 8);
					// Each paragraph is trimmed and then indented with eight spaces.
					String s=content.getSubContent().trim();					
					textView.setText("        " + s);// 此处显示博客内容
					// Reading mContentTextSize here lets refresh apply a newly chosen size.
					textView.setTextSize(mContentTextSize);
					textView.setTextColor(Color.parseColor("#2b2b2b"));
					linearLayout.addView(textView, params);
				}
			}
			ImageView imageview = new ImageView(this);
			imageview.setTag(true);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutparams.bottomMargin = dip2px(this, 25);
			linearLayout.addView(imageview, layoutparams);
		}
	}

	/**
	 * Despite the parameter name, the input is treated as dp: it is multiplied by display density
	 * and rounded half up. For example, 25 at density 1.5 gives 37.5 + 0.5 = 38.0, which casts to
	 * 38 px.
	 */
	public static int dip2px(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	
	private void showImage(ImageView imageView, String url) {
		// The shared AsyncImageLoader fills the view from the URL.
		asyncImageLoader.loadPortrait(mContext, imageView, url);
	}
	
	/**
	 * Inflates a new header view on every call, stores it in contentView as well as returning it,
	 * and rebinds the four header TextView fields to it.
	 */
	private View getContentView(){
		if (mInflater == null)
			mInflater = LayoutInflater.from(this);
		contentView = mInflater.inflate(R.layout.blog_text_content, null);
		tv_blogtext_title = (TextView) contentView.findViewById(R.id.tv_blogtext_title);
		tv_blogtext_read_num = (TextView) contentView.findViewById(R.id.tv_blogtext_read_num);
		tv_blogtext_comment_num = (TextView) contentView.findViewById(R.id.tv_blogtext_comment_num);
		tv_blogtext_time = (TextView) contentView.findViewById(R.id.tv_blogtext_time);
		
		tv_blogtext_title.setText(blog.getTitle());
		// Appending "" makes the count a String. Without it, setText(int) would treat the number
		// as a string resource id.
		tv_blogtext_read_num.setText(blog.getReadCount()+"");
		tv_blogtext_comment_num.setText(blog.getCommentCount()+"");
		tv_blogtext_time.setText(blog.getCreated_at());
		
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_blogtext_fontsize:
			// The dialog opens on the current TextSize_flag. Each pick updates the size and
			// rebuilds the view at once; the button only closes the dialog.
			new AlertDialog.Builder(BlogTextActivity.this)
			.setTitle("字体大小")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[] {"大", "中", "小" }, TextSize_flag,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						TextSize_flag = 0;
						mContentTextSize = TEXT_SIZE_B;
						refresh();
						break;
					case 1:
						TextSize_flag = 1;
						mContentTextSize = TEXT_SIZE_M;
						refresh();
						break;
					case 2:
						TextSize_flag = 2;
						mContentTextSize = TEXT_SIZE_S;
						refresh();
						break;
					default:
						break;
					}
				}
			}).setNegativeButton("确定", null).show();
			break;
		// CommentActivity receives flag 3, a title and the blog.
		case R.id.btn_blogtext_comment:
			intent = new Intent(this,CommentActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("title", "博客评论");
			intent.putExtra("blog", blog);
			startActivity(intent);
			break;
		case R.id.btn_blogtext_share:
			intent = new Intent(this,ShareActivity.class);
			intent.putExtra("blog", blog);
			startActivity(intent);
			break;
		case R.id.btn_blogtext_delete:
			// The delete request is sent only when the user confirms the DialogTools dialog.
			new DialogTools(BlogTextActivity.this) {
				@Override
				public void okClick(int which) {
					System.out.println("ssssssssssssssssssssssssssssssssssss");
					deleteBlog(blog.getBlog_id());
				}
			}.showDialog("删除博客", "是否删除这条博客？");
			break;
		case R.id.btn_blogtext_receive:
			intent = new Intent(this,ReceiveCommentActivity.class);
			intent.putExtra("blog", blog);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Rebuilds the header and body from the blog content already fetched, with no network call.
	 * The old views are removed first, so the flipper holds only one page.
	 */
	private void refresh() {
		vf_content.removeAllViews();
		contentView = getContentView();
		vf_content.addView(contentView);
		setDetailsView(contentView);
	}
	
	/**
	 * 删除自己的博客
	 * @param blogId
	 */
	private void deleteBlog(final int blogId) {
		mLoadingDialog = ProgressDialog.show(mContext, null, resources
				.getString(R.string.deleter_data), true, true);
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().deleteBlog(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(String jsonStr) {
									try {
										JSONObject result = new JSONObject(
												jsonStr);
										if (result.getInt("code") == 200 && result.has("result")) {
											JSONObject jsonResult = result.getJSONObject("result");
											if(jsonResult.getString("success").equals("ok")){
												showToast("删除成功");
												finish();
												mLoadingDialog.cancel();
											}else{
												showToast("删除失败");
												mLoadingDialog.cancel();
											}
											
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showToast("删除失败");
										mLoadingDialog.cancel();
									}
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									showToast("删除失败");
									mLoadingDialog.cancel();
								}

							}, HttpManager.HttpMethod.POST, UserChangeListener
									.getUser().getAccessToken(), blogId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Looper.myLooper().quitSafely();
				Looper.loop();
			}

		}.start();
	}

	
	/**
	 * Opens a progress dialog, then sends the detail request as a POST on a worker thread. Each
	 * element of the result's "content" array holds a "c" object whose index, type and t fields
	 * are trimmed and added to a temporary Blog in array order.
	 */
	private void getBlogDetail(final int blogId) {
		mLoadingDialog = ProgressDialog.show(mContext, null, resources
				.getString(R.string.connect_update), true, true);// 进度条
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpManager.getDataCenter().getBlogDetail(
							new IDataCenter.IDataCenterEvent() {
								@Override
								public void onDataRequestSucc(String jsonStr) {
									try {
										JSONObject result = new JSONObject(
												jsonStr);
										if (result.getInt("code") == 200 && result.has("result")) {
											JSONObject jsonBlog = (JSONObject) result
													.get("result");
											Blog delBlog = new Blog();
											delBlog.setBlog_id(jsonBlog
														.optInt("id"));// 记录内容id
											delBlog.setText(jsonBlog.optString("content"));// 记录内容
											delBlog.setBlog_url(jsonBlog.optString("url"));
										  JSONArray jsonArray = jsonBlog 
													.getJSONArray("content"); // 每条记录里包含多条内容
											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject jsonItem = jsonArray
														.optJSONObject(i)
														.getJSONObject("c");
												//此处下标代表每条小内容的位置
												String index = jsonItem
														.getString("index").trim();
												String type = jsonItem
														.getString("type").trim();
												delBlog.addSubContent(
														index,
														jsonItem.getString(
																"t").trim(),
														type);
											}
											// Only the parsed content list and URL are copied into
											// the shared blog; its other fields keep their intent
											// values. The copy happens before the message is sent,
											// so handler sees the new content.
											blog.setContent(delBlog.getContent());
											blog.setBlog_url(delBlog.getBlog_url());
											handler.sendEmptyMessage(MESSAGE_BLOG_DETAIL_SUCCESS);
										}
									} catch (JSONException e) {
										// A parse error, such as a missing "c", "index", "type" or
										// "t" key, is reported as a failed load.
										handler.sendEmptyMessage(MESSAGE_BLOG_DETAIL_FAIL);
										e.printStackTrace();
									}
								}

								@Override
								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									handler.sendEmptyMessage(MESSAGE_BLOG_DETAIL_FAIL);
								}

							}, HttpManager.HttpMethod.POST, UserChangeListener
									.getUser().getAccessToken(), blogId);
				} catch (Exception e) {
					// An exception thrown while issuing the request is reported the same way as a
					// failed request.
					handler.sendEmptyMessage(MESSAGE_BLOG_DETAIL_FAIL);
				}

				Looper.myLooper().quitSafely();
				Looper.loop();
			}

		}.start();
	}
	
	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
}
