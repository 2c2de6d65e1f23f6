/*
 * Composes and sends a new post of up to 139 characters, with optional emotion names and an
 * optional picture from the gallery or the camera. The "sendflag" extra picks the path: 1 posts a
 * normal weibo with its picture through sendWeibo, any other value posts text only to a group
 * through sendMsg. Each send shows a progress dialog and runs on a worker thread. Results come
 * back through groupHandler, which toasts, hides the keyboard and finishes on success. The shared
 * weibo object carries the text, the chosen bitmap and, after a successful normal post, the ids
 * and URLs from the server.
 */
package com.renbelor.input_interface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.adapt.EmotionAdapter;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.enums.Emotion;
import com.renbelor.model.Microblogging;
import com.renbelor.tools.EmotionTool;
import com.renbelor.tools.ImageUtil;
import com.renbelor.tools.UserChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 返回按钮
	private Button btn_release_back;

	// 提交按钮
	private Button btn_release_send;

	// 表情按钮
	private Button btn_release_expresion;
	// 选择照片
	private Button btn_release_pic;
	private EditText et_release_content;
	private GridView mEmotionGv;
	private EmotionAdapter mEmotionAdp;
	private ImageView iv_picture;
	private TextView tv_content_num;

	// 上下文
	private Context mContext;

	// 拍照与图库选图的请求码
	private final static int PHOTO_PICK_WITH_DATA = 3022;
	/**
	 * Request code for gallery picks; onActivityResult uses it and PHOTO_PICK_WITH_DATA to choose
	 * how to load the returned picture.
	 */
	private final static int PHOTO_GALLERY_PICK_WITH_DATA = 3023;
	// 最大字数限制
	private int content_num = 140;

	// 自定义对象
	private Microblogging weibo = new Microblogging();
	/**
	 * Read from the intent in onCreate; 1 selects sendWeibo, while the default 0 or any other
	 * value selects sendMsg.
	 */
	private int sendflag = 0;
	private final static int GROUP_INFO_SUCCESS = 1;
	/** 发送信息成功 */
	private final static int GROUP_SEND_SUCCESS = 2;
	private final static int GROUP_SEND_ERROR = 5;
	private final static int GROUP_CONNECT_ERROR = 4;
	/**
	 * Shared by both send paths and groupHandler; each send replaces it with a new dialog.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release);
		mContext = this;
        sendflag = getIntent().getIntExtra("sendflag", 0);
		// Starting with no picture means sendWeibo sends a null bitmap and skips reading picture
		// URLs unless the user picks one.
		weibo.setBitPic(null);
		init();

	}

	/**
	 * @description 初始化控件
	 */
	private void init() {
		btn_release_back = Button.class.cast(findViewById(R.id.btn_release_back));
		btn_release_back.setOnClickListener(this);

		btn_release_send = Button.class.cast(findViewById(R.id.btn_release_send));
		btn_release_send.setOnClickListener(this);

		btn_release_expresion = Button.class.cast(findViewById(R.id.btn_release_expresion));
		btn_release_expresion.setOnClickListener(this);

		tv_content_num = TextView.class.cast(findViewById(R.id.tv_content_num));
		tv_content_num.setText("("+content_num+"字)");
		
		//插图
		iv_picture = ImageView.class.cast(findViewById(R.id.iv_picture));
		btn_release_pic = Button.class.cast(findViewById(R.id.btn_release_pic));
		btn_release_pic.setOnClickListener(this);

		et_release_content = EditText.class.cast(findViewById(R.id.et_release_content));
		mEmotionGv = GridView.class.cast(findViewById(R.id.gv_send_weibo_face));
		// The adapter holds the emotion list, and onItemClick reads each entry's name back from it
		// by position.
		mEmotionAdp = new EmotionAdapter(mContext, EmotionTool.getEmotion()
				.getEmotionList());
		mEmotionGv.setAdapter(mEmotionAdp);
		mEmotionGv.setOnItemClickListener(this);
		
		et_release_content.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(s.length() >= content_num)
				{
					Toast.makeText(ReleaseActivity.this, R.string.weibo_send_extra_length, Toast.LENGTH_SHORT).show();
				}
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
					
	}


	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_release_expresion:
			if (mEmotionGv.isShown()) {
				mEmotionGv.setVisibility(View.GONE);
			} else {
				// When the emotion grid opens, the soft keyboard is hidden so both are not shown
				// at once; this uses the window token of whichever view has focus.
				mEmotionGv.setVisibility(View.VISIBLE);
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btn_release_back:
			this.finish();
			break;
		case R.id.btn_release_send:
			weibo.setText(et_release_content.getText().toString());
			// Length rules: 0 characters shows the empty-content toast, 1 to 139 are sent, and 140
			// or more show the over-length toast.
			if (weibo.getText().length() == 0) {
				Toast.makeText(mContext, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			} 
			else if(weibo.getText().length()<content_num){
				if(sendflag==1){
					System.out.println("发送微博");
					sendWeibo();
				}else{
					System.out.println("发送群组微博");
					sendMsg();
				}
				
			}
			else {
				this.showToast(R.string.weibo_send_extra_length);
			}
			
			break;
		case R.id.btn_release_pic:
			// Item 0 opens the gallery and item 1 opens the camera; the request code tells
			// onActivityResult which one returned.
			new AlertDialog.Builder(this).setTitle("图片")
					.setItems(new String[] { "图库", "照相机" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {// 打开图库
										Intent intent = getGalleryPicIntent();
										startActivityForResult(intent,
												PHOTO_GALLERY_PICK_WITH_DATA);
									} else {// 打开照相
										Intent intent = getMakePicIntent();
										startActivityForResult(intent,
												PHOTO_PICK_WITH_DATA);
									}
								}
							}).show();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing, so any earlier picture stays attached.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap photo = null;
			if (requestCode == PHOTO_PICK_WITH_DATA) {
				// Reads the same temp.jpg at the external storage root that getMakePicIntent gave
				// the camera as its output file.
				photo = ImageUtil.getCompressBit(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				if (photo != null) {
					// The PNG bytes are used only to print their length.
					byte[] bytes = BitmapToBytes(photo);
					System.out.println("phono="+bytes.length);
				}
				// A camera result replaces the current picture even when decoding returns null,
				// which detaches any earlier picture.
				weibo.setBitPic(photo);
				if (photo != null) {
					iv_picture.setVisibility(View.VISIBLE);
					iv_picture.setImageBitmap(ImageUtil.scaleImage(photo,
							60));
				}
			} else if (requestCode == PHOTO_GALLERY_PICK_WITH_DATA) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// The gallery image is decoded at full size from the returned content URI; a
					// null result is stored without updating the preview.
					Bitmap bitmap = BitmapFactory.decodeStream(cr
							.openInputStream(uri));
					weibo.setBitPic(bitmap);
					if (bitmap != null) {
						iv_picture.setVisibility(View.VISIBLE);
						iv_picture.setImageBitmap(ImageUtil.scaleImage(bitmap,
								60));
					}
				} catch (FileNotFoundException e) {
					// If the stream cannot be opened, the earlier picture and preview are kept.
					e.printStackTrace();
				}

			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The emotion name is appended to the end of the text, not at the cursor, and this edit
		// also updates the character counter.
		String content = ((Emotion) mEmotionAdp.getItem(position)).getName();
		et_release_content.append(content);
		mEmotionGv.setVisibility(View.GONE);
	}

	protected Intent getMakePicIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// This path must match the file read in onActivityResult for camera results.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), "temp.jpg")));
		return intent;
	}

	protected Intent getGalleryPicIntent() {
		Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT, null);
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intentFromGallery;
	}

	/**
	 * Posts weibo's text and bitmap with the PICPOST method. On success it copies the new
	 * weibo_id, and the picture URLs when a bitmap was sent, into weibo before signalling
	 * groupHandler.
	 */
	private void sendWeibo() {
		Resources resources = mContext.getResources();
		mLoadingDialog = ProgressDialog.show(mContext, null,
				resources.getString(R.string.send_weibo), true, true);
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				// Same pattern as the transmit thread: a Looper is prepared, and it is quit after the
				// request, so loop() returns and the thread ends.
				Looper.prepare();
				try {
					HttpManager.getDataCenter().sendWeibo(
							new IDataCenter.IDataCenterEvent() {

								public void onDataRequestSucc(String jsonStr) {
									System.out.println("发布：" + jsonStr);
									try {
										JSONObject result = new JSONObject(
												jsonStr);
										// Only a reply with code 200 and "result" sends
										// GROUP_SEND_SUCCESS; any other reply closes the dialog
										// with the fail toast. The thumb and picture URLs are read
										// only when a bitmap was attached. A missing key throws
										// JSONException and shows the fail toast.
										if (200 == result.getInt("code")
												&& result.has("result")) {
											JSONObject jsonObject = result
													.getJSONObject("result");
											weibo.setWeibo_id(jsonObject.getInt("weibo_id"));
											if(weibo.getBitPic()!=null){
												weibo.setThumburl(jsonObject
														.getString("thumburl"));
												weibo.setThumbmiddleurl(jsonObject
														.getString("thumbmiddleurl"));
												weibo.setPicurl(jsonObject
														.getString("picurl"));
																							
											}
											groupHandler
													.sendEmptyMessage(GROUP_SEND_SUCCESS);

										} else {
											mLoadingDialog.dismiss();
											showToast(R.string.send_weibo_fail);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mLoadingDialog.dismiss();
										showToast(R.string.send_weibo_fail);
									}
								}

								public void onDataRequestFail(int errorCode,
										String jsonStr) {
									mLoadingDialog.dismiss();
									showToast(R.string.send_weibo_fail);
								}
							}, HttpManager.HttpMethod.PICPOST, UserChangeListener.getUser()
									.getAccessToken(), weibo.getText(), weibo
									.getBitPic());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Created on the main thread with the activity, so messages from either worker thread are
	 * handled on the UI thread.
	 */
	Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUP_SEND_SUCCESS:
				Toast.makeText(mContext, R.string.send_msg_success,
						Toast.LENGTH_SHORT).show();
				// The null check covers a success message arriving when no dialog was created.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				//隐藏软键盘
				InputMethodManager m = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden before finish() so it does not stay open over the
				// previous screen.
				m.hideSoftInputFromWindow(et_release_content.getWindowToken(), 0);
				finish();
				break;
			// Only sendMsg sends this message; sendWeibo handles its own failures inside its
			// callbacks.
			case GROUP_SEND_ERROR:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext,
						R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			
			default:
				break;
			}
		}
	};

	// 发送群组信息
	private void sendMsg() {
		// The request runs on a worker thread, as in sendWeibo. The picture argument is null, so
		// a picture on weibo is not included in group posts.
		String dailogTitle = mContext.getResources().getString(
				R.string.home_weibo_loading_title);
		mLoadingDialog = ProgressDialog.show(mContext, null, dailogTitle, true,
				true);
		mLoadingDialog.show();
		// The text is read on the UI thread before the worker starts, and the final copy is what
		// the thread sends.
		final String content = et_release_content.getEditableText().toString();
		new Thread() {
			public void run() {
				Looper.prepare();
				try {

					 HttpManager.getDataCenter().sendGroupWeibo(new IDataCenter.IDataCenterEvent() {
				
				
					            public void onDataRequestSucc(String jsonStr) {
					            	// parserSendResult decides the outcome, so a code-200 reply
					            	// without weibo_id still counts as an error.
					            	if (parserSendResult(jsonStr)) {
										groupHandler.sendEmptyMessage(GROUP_SEND_SUCCESS);
									} else {
										groupHandler.sendEmptyMessage(GROUP_SEND_ERROR);
									}
					            }
				
					            public void onDataRequestFail(int errorCode, String jsonStr) {
					               groupHandler.sendEmptyMessage(GROUP_SEND_ERROR);
					            }
							},
				            HttpManager.HttpMethod.PICPOST, UserChangeListener.getUser().getAccessToken(), content, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * @name: parserSendResult
	 * @description: 解析服务器返回的发群组信息结果
	 * @param jsonStr
	 *            服务器返回的数据
	 * @return 结果中带有weibo_id时为true
	 */
	private boolean parserSendResult(String jsonStr) {
		// Stays false unless every check passes; for example, a reply with code 200 and a "result"
		// object holding weibo_id gives true, while code 500 or unparsable text gives false.
		boolean flag = false;
		try {
			JSONObject result = new JSONObject(jsonStr);
			if (200 == result.getInt("code") && result.has("result")) {
				JSONObject jsonResult = result.getJSONObject("result");// 获取返回的json数据
				if (jsonResult.has("weibo_id")) {
					flag = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	 /**
	  * Encodes the bitmap as PNG, which is lossless, so the quality value 100 does not change the
	  * output; the size grows with the pixel count.
	  */
	 private byte[] BitmapToBytes(Bitmap bm) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	        return baos.toByteArray();
	    }
	

	private void showToast(int promptStr) {
		Toast.makeText(mContext, promptStr, Toast.LENGTH_SHORT).show();
	}
}
