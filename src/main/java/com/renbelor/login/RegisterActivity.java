/*
 * Registration screen that checks the sign-up form locally and then runs three server calls in a
 * fixed chain: email check, then name check, then register. Province and city spinners are filled
 * from a content provider, and their current selections are kept in the province and city fields,
 * which the final register call reads. Each server callback only posts a message code to
 * regHandler. handleMessage then either starts the next request or dismisses the loading dialog
 * and reports the outcome. On success the email and a hash of the password are saved to shared
 * preferences, and the activity finishes with RESULT_OK.
 */
package com.renbelor.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.model.Area;
import com.renbelor.providers.AreaProvider;
import com.renbelor.providers.Tables;
import com.renbelor.tools.MD5Generator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes handled by regHandler; codes 0 to 4 end the chain, while 5 and 6 start its
	 * next step.
	 */
	private static final int MSG_REG_SUCCESS = 0;
	private static final int MSG_REG_FAIL = 1;
	private static final int MSG_CONNECT_ERROR = 2;
	private static final int MSG_INVALID_EMAIL = 3;
	private static final int MSG_INVALID_NAME = 4;
	private static final int MSG_REGISTER = 5;
	private static final int MSG_HTTP_CHECK_NAME = 6; //http name 验证
	/**
	 * Codes 11 and 12 are posted for server replies 406 and 407 from the register call.
	 */
	private static final int MSG_REG_FAIL_EMAIL = 11; //注册失败，邮箱格式
	private static final int MSG_REG_FAIL_USERNAME = 12; //注册失败，用户名格式	
	/**
	 * Request code for the agreement screen, matched in onActivityResult.
	 */
	private static final int RESULT_TERMS = 1;
	private EditText et_mail;
	private EditText et_user;
	private EditText et_ok_password;
	private EditText et_login_password;
	private Spinner spinner_province;
	private Spinner spinner_city;
	private Button btn_complete;
	private RadioGroup rg_sex;
	private RadioButton rbtn_sex_m;
	private RadioButton rbtn_sex_w;
	private CheckBox cb_agreement;
	private TextView tv_checkbox_text;
	private Button btn_back;

	/**
	 * Sent to the server as "1" or "0"; it starts at 0 and changes only when the radio group
	 * reports a change.
	 */
	private int sex = 0;

	private ArrayAdapter<Area> proAdapt;
	private ArrayAdapter<Area> cityAdapt; 
	/**
	 * Set by the spinner listeners and read when the register request is built.
	 */
	private Area province;
	private Area city;
	/**
	 * Created on each submit; every message that ends the chain dismisses it.
	 */
	private ProgressDialog mLoadingDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext=this;
		init();
		// Fills the province spinner, whose selection in turn fills the city spinner.
		initProvinceSp();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void init(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		et_mail = (EditText) this.findViewById(R.id.et_mail);
		et_user = (EditText) this.findViewById(R.id.et_user);
		rg_sex = (RadioGroup) this.findViewById(R.id.rg_sex);
		rbtn_sex_m = (RadioButton) this.findViewById(R.id.rbtn_sex_m);
		rbtn_sex_w = (RadioButton) this.findViewById(R.id.rbtn_sex_w);
		spinner_province = (Spinner) findViewById(R.id.spinner_province);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);
		et_login_password = (EditText) this.findViewById(R.id.et_login_password);
		et_ok_password = (EditText) this.findViewById(R.id.et_ok_password);
		cb_agreement = (CheckBox) this.findViewById(R.id.cb_agreement);
		tv_checkbox_text=(TextView)this.findViewById(R.id.tv_checkbox_text);
		btn_complete = (Button) this.findViewById(R.id.btn_complete);

		// The male button sets 1, and any other checked id sets 0.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override			
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				//sex 0表示woman  1表示man		
				if (checkedId == R.id.rbtn_sex_m) {					
					sex = 1;				
				} else {					
					sex = 0;				
				}		
				System.out.println("sex:"+sex);
			}		
		});

		tv_checkbox_text.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_checkbox_text:
			// The result decides the agreement checkbox state in onActivityResult.
			startActivityForResult(new Intent(this, AgreementActivity.class),RESULT_TERMS);
			break;
		case R.id.btn_complete:
			System.out.println("=et_mail="+et_mail.getText().toString().trim());
			System.out.println("=et_user="+et_user.getText().toString().trim());
			System.out.println("=sex="+sex);
			System.out.println("=p="+province.getArea_id());
			System.out.println("=c="+city.getArea_id());
			// Network work starts only when every local check passes; otherwise
			// isRegisterCheckable has already shown a toast.
			if (isRegisterCheckable(et_mail.getText().toString(),
					et_user.getText().toString(),
					et_login_password.getText().toString(),
					et_ok_password.getText().toString(),
					cb_agreement.isChecked()) ) {
					
				Resources res=mContext.getResources();
				// Indeterminate and cancelable; it stays up across all three requests because the
				// intermediate messages do not dismiss it.
				mLoadingDialog = ProgressDialog.show(mContext, res.getString(R.string.connect_loading_title), res.getString(R.string.connect_loading), true, true);
				mLoadingDialog.show();

				// The email check is started on a new thread, while the later name check and
				// register call are started from handleMessage.
				new Thread(){
					@Override 
					public void run(){
						Looper.prepare();
						try {
							doHttpEmailCheck();
						} catch (Exception e) {
							regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
							e.printStackTrace();
						}
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode)
		{
		case RESULT_TERMS:
			// Any result other than RESULT_OK, including leaving the agreement screen with back,
			// unchecks the box.
			if(resultCode == RESULT_OK)				
				cb_agreement.setChecked(true);
			else
				cb_agreement.setChecked(false);
			break;
		default:
			break;
		}

	}


	private List<Area> getProvinces(){
		// The list is built from the cursor before the cursor is closed, because a closed cursor
		// can no longer be read.
		final Cursor proCursor = getContentResolver().query(Tables.IArea.CONTENT_URI, AreaProvider.COMMON_PROJECTION, null, null, null);
		System.out.println("proCursor个数="+proCursor.getCount());
		List<Area> provinces=AreaProvider.getAreaList(proCursor);
		proCursor.close();
		return provinces;
	}

	private List<Area> getCities(Area _province){
		// Cities are queried by appending the province's area id to the cities URI, so province id
		// 12 gives a URI ending in /12.
		final Cursor cityCursor = getContentResolver().query(ContentUris.withAppendedId(Tables.IArea.CONTENT_CITIES_URL, _province.getArea_id()), AreaProvider.COMMON_PROJECTION, null, null, null);
		List<Area> cities=AreaProvider.getAreaList(cityCursor);
		cityCursor.close();	
		return cities;
	}


	/**
	 * Selecting a province updates the province field and requeries its cities.
	 */
	private void initProvinceSp(){
		final List<Area> provinces=getProvinces();
		proAdapt=new ArrayAdapter<Area>(this, android.R.layout.simple_spinner_item,provinces);
		proAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_province.setPrompt("请选择省份");
		spinner_province.setAdapter(proAdapt);
		spinner_province
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// 获取省份名称
				province=provinces.get(position);
				// Each new province rebuilds the city spinner with a fresh adapter and list.
				final List<Area> cities = getCities(province);
				initCitySp(cities);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	private void initCitySp(final List<Area> cities){	
		cityAdapt=new ArrayAdapter<Area>(this, android.R.layout.simple_spinner_item,cities);
		cityAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_city.setPrompt("请选择城市");
		spinner_city.setAdapter(cityAdapt);
		spinner_city
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
					// The listener captures this call's list, so a position always indexes the
					// cities of the province that built it.
					city=cities.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}



	//regHandler
	Handler regHandler = new Handler(){    
		// The handler is created without an explicit Looper, so it uses the Looper of the thread
		// constructing the activity, which is the main thread. Callbacks from any thread can
		// therefore post here, and all dialog, toast and focus work happens in this method.
		@Override
		public void handleMessage(Message msg){   
			switch (msg.what) {      
			case MSG_REG_SUCCESS:       
				// Success returns RESULT_OK to the caller and closes the screen.
				mLoadingDialog.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_REG_FAIL:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.reg_fail, Toast.LENGTH_SHORT).show();
				break;
			// The server rejected the email format, so focus and selection move to the email field
			// for retyping.
			case MSG_REG_FAIL_EMAIL:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.reg_errortips_email_format, Toast.LENGTH_SHORT).show();
				et_mail.requestFocus();
				et_mail.selectAll();
				break;
			case MSG_REG_FAIL_USERNAME:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.reg_errortips_name_format, Toast.LENGTH_SHORT).show();
				et_user.requestFocus();
				et_user.selectAll();
				break;
			case MSG_CONNECT_ERROR:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case MSG_INVALID_EMAIL:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.reg_errortips_invalid_email, Toast.LENGTH_SHORT).show();
				break;
			case MSG_INVALID_NAME:
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, R.string.reg_errortips_invalid_name, Toast.LENGTH_SHORT).show();
				break;
			// These two cases chain the next request without dismissing the dialog; a thrown
			// exception becomes MSG_CONNECT_ERROR, posted back to this same handler.
			case MSG_REGISTER:
				try {
					doRegister();
				} catch (Exception e) {
					regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					e.printStackTrace();
				}
				break;
			case MSG_HTTP_CHECK_NAME:
				try {
					doHttpNameCheck();
				} catch (Exception e) {
					regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					e.printStackTrace();
				}
				break;
			default:
				break;     
			}     
		}
	};
	/**
	 * Checks run in a fixed order and only the first failure is shown; every failure except the
	 * agreement one also clears both password fields.
	 */
	private boolean isRegisterCheckable(String mail,String userName,String password,String ok_password,boolean isAgreeAgreement){
		boolean success = false;
		// After the @, the address must end in a dot followed by at least two letters, so a domain
		// with no dot fails.
		String regEmail="^([a-z0-9A-Z])+([-|\\.]+[a-z0-9A-Z])?+[a-z0-9A-Z]*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pat=Pattern.compile(regEmail);
		Matcher mat=pat.matcher(mail);
		//邮箱地址格式校验
		if(!mat.find()){
			ShowToast(this, "您输入的邮箱格式不正确，请重新输入您的账户邮箱！");
			et_login_password.setText(null);
			et_ok_password.setText(null);
		}else if(userName.length() == 0){
			ShowToast(this, "用户名不能为空，请重新输入！");
			et_login_password.setText(null);
			et_ok_password.setText(null);
		}else if(password.length() < 6 || password.length() > 16){
			ShowToast(this, "您输入的密码不能少于6位或者大于16位，请重新输入！");
			et_login_password.setText(null);
			et_ok_password.setText(null);
		}else if(!password.trim().equals(ok_password.trim())){
			ShowToast(this, "两次输入的密码不一致，请重新输入！");
			et_login_password.setText(null);
			et_ok_password.setText(null);
		}else if(!isAgreeAgreement){
			ShowToast(this, "是否接受服务协议！");
		}else{
			success = true;
		}
		return success;
	}


	/**
	 * Long toast used for the local validation messages.
	 */
	private void ShowToast(Context context,CharSequence text){
		Toast.makeText(context, text,Toast.LENGTH_LONG).show();
	}
	private void doRegister() throws Exception{

		// After the callback and method, the arguments are the trimmed email, the app key, the
		// hashed password, the trimmed user name, sex, and the province and city ids as strings.
		HttpManager.getDataCenter().register(
				new IDataCenter.IDataCenterEvent(){
					@Override
					public void onDataRequestSucc(String jsonStr){
						System.out.println("json="+jsonStr); //code返回的是字符串
						int code;
						try {
							JSONObject jObject=new JSONObject(jsonStr);
							// The server's code arrives as a JSON string, so it is cast to String
							// and parsed; a missing code key ends in MSG_REG_FAIL.
							code=Integer.parseInt((String) jObject.get("code"));
						} catch (JSONException e) {
							regHandler.sendEmptyMessage(MSG_REG_FAIL);
							e.printStackTrace();
							return;
						}
						if(code == 200)
						{
							// Credentials are written and committed synchronously before the
							// success message is posted, so they are stored by the time the screen
							// finishes.
							SharedPreferences preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);		
							SharedPreferences.Editor editor = preferences.edit();//获取编辑器					
							editor.putString("userName", et_mail.getText().toString().trim());//存入用户名和密码的MD5，不存明文
							// Only the MD5 hash of the confirmation password is stored, the same
							// value sent to the server.
							editor.putString("password",MD5Generator.getMD5(et_ok_password.getText().toString()) );					
							editor.commit();//提交修改

							regHandler.sendEmptyMessage(MSG_REG_SUCCESS);
						}
						else if(code == 406) //注册失败  邮箱格式错误
						{
							// A 406 reply means the server rejected the email format and 407 the
							// user name; any other non-200 code is a general failure.
							regHandler.sendEmptyMessage(MSG_REG_FAIL_EMAIL);
						}
						else if(code == 407)
						{
							regHandler.sendEmptyMessage(MSG_REG_FAIL_USERNAME);
						}
						else
						{
							
							regHandler.sendEmptyMessage(MSG_REG_FAIL);
						}
					}

					@Override
					public void onDataRequestFail(int errorCode, String jsonStr) {
						// Transport failures, whatever the errorCode, all map to the connection
						// error message.
						regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					}
				}
				,HttpManager.HttpMethod.POST,et_mail.getText().toString().trim()
				,"YOUR_APP_KEY"
				,MD5Generator.getMD5(et_ok_password.getText().toString())  //md5加密密码
				,et_user.getText().toString().trim()
				,String.valueOf(sex)
				,String.valueOf(province.getArea_id())
				,String.valueOf(city.getArea_id()));
	}

	
	/**
	 * Sends the trimmed email; the callback posts MSG_HTTP_CHECK_NAME or MSG_INVALID_EMAIL, and an
	 * unparseable reply posts MSG_REG_FAIL.
	 */
	private void doHttpEmailCheck() throws Exception {
		HttpManager.getDataCenter().checkEmail(
				new IDataCenter.IDataCenterEvent(){
					@Override
					public void onDataRequestSucc(String jsonStr){
						int code;
						try {
							JSONObject jObject=new JSONObject(jsonStr);
							code=Integer.parseInt((String) jObject.get("code"));
						} catch (JSONException e) {
							regHandler.sendEmptyMessage(MSG_REG_FAIL);
							e.printStackTrace();
							return;
						}
						// A 200 reply moves on to the name check; any other code stops with the
						// invalid email message.
						if(code == 200){
							regHandler.sendEmptyMessage(MSG_HTTP_CHECK_NAME);
						}
						else{
							regHandler.sendEmptyMessage(MSG_INVALID_EMAIL);
						}
					}

					@Override
					public void onDataRequestFail(int errorCode, String jsonStr) {
						regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
					}
				}
				,HttpManager.HttpMethod.POST,
				et_mail.getText().toString().trim(),
				"YOUR_APP_KEY");
	}



	/**
	 * Sends the trimmed user name; its callback posts MSG_REGISTER or MSG_INVALID_NAME to
	 * regHandler.
	 */
	private void doHttpNameCheck() throws Exception {
		HttpManager.getDataCenter().checkName(											
				new IDataCenter.IDataCenterEvent(){			
					@Override			
					public void onDataRequestSucc(String jsonStr){									
						int code;	
						try {															
							JSONObject jObject=new JSONObject(jsonStr);					
							code=Integer.parseInt((String) jObject.get("code"));									
						} catch (JSONException e) {																
							regHandler.sendEmptyMessage(MSG_REG_FAIL);				
							e.printStackTrace();										
							return;															
						}																	
						// A 200 reply moves on to the register call; any other code stops with the
						// invalid name message.
						if(code == 200){													
							regHandler.sendEmptyMessage(MSG_REGISTER);	
						}															
						else{																
							regHandler.sendEmptyMessage(MSG_INVALID_NAME);	
						}									
					}																				
					@Override			
					public void onDataRequestFail(int errorCode, String jsonStr) {		
						regHandler.sendEmptyMessage(MSG_CONNECT_ERROR);	
					}			
				}	
				,HttpManager.HttpMethod.POST,													
				et_user.getText().toString().trim(),																    
				"YOUR_APP_KEY");	
	}


	private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
