/*
 * Shows the "more" menu screen: each time it starts it loads the logged-in user's profile on a
 * worker thread and puts the name in the title, and its buttons open other screens, check for a
 * new version, or log out. When the server offers an update and the user confirms, the APK is
 * downloaded into DEST_FILE and handed to CommonUtils.installApk. Every background thread reports
 * back only by posting a message code to userInfoHandler, which runs on the main thread, dismisses
 * the shared mLoadingDialog and updates the UI. The threads and the handler share loginer,
 * isLoading and mLoadingDialog.
 */
package com.renbelor.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renbelor.Constants;
import com.renbelor.MainApplication;
import com.renbelor.R;
import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.login.LoginActivity;
import com.renbelor.model.User;
import com.renbelor.tools.CommonUtils;
import com.renbelor.tools.CustomAlertDialog;
import com.renbelor.tools.DialogTools;
import com.renbelor.tools.UserChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every button on the screen, choosing the action by view id.
 */
public class MoreActivity extends Activity implements View.OnClickListener {

    private TextView more_title;
    private Button btn_more_about, btn_more_team, btn_more_refresh, btn_more_center, btn_more_exit;
    private Intent intent;
    private Context mContext;
    /**
     * A single dialog field is reused by the user-info fetch, the version check and the download;
     * each new operation replaces it, so the handler always dismisses the one shown most recently.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * Filled in by the user-info worker thread before MSG_USERINFO_SUCCESS is posted; it stays
     * null until the first fetch succeeds.
     */
    private User loginer;

    // 判断是否正在联网中
    private Boolean isLoading = false;

    /**
     * Message codes for userInfoHandler; 0 and 1 report the result of the user-info fetch.
     */
    private static final int MSG_USERINFO_SUCCESS = 0;
    private static final int MSG_USERINFO_FAIL = 1;

    /**
     * 2 is a connection error shared by both the user-info flow and the version-check flow;
     * MSG_UPDATE_NEW carries the apk_path String in msg.obj and MSG_INSTALL_NEW carries the
     * downloaded File.
     */
    private static final int MSG_CONNECT_ERROR = 2;
    private static final int MSG_INSTALL_NEW = 3;
    private static final int MSG_UPDATE_NEW = 4;
    private static final int MSG_NO_UPDATE = 5;
    private static final int MSG_INSTALL_ERROR = 6;
    /**
     * Download directory; every downloaded file must resolve directly inside it, which isInDestDir
     * checks.
     */
    private static final File DEST_FILE = new File(Constants.ROOT_FILE, "apk");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        mContext = this;
        // getLoginUser must already return a stored User here, otherwise the isOwn call throws a
        // NullPointerException.
        System.out.println("更多=" + getLoginUser().isOwn());
        init();
    }

    private void init() {
        more_title = (TextView) findViewById(R.id.more_title);
        btn_more_center = (Button) findViewById(R.id.btn_more_center);
        btn_more_center.setOnClickListener(this);
        // In the own case btn_more_about stays null and gets no listener, so its click branch can
        // never fire.
        if (!getLoginUser().isOwn()) {// 不是个人版时才显示关于按钮
            btn_more_about = (Button) findViewById(R.id.btn_more_about);
            btn_more_about.setOnClickListener(this);
            btn_more_about.setVisibility(View.VISIBLE);
        }
        btn_more_team = (Button) findViewById(R.id.btn_more_team);
        btn_more_team.setOnClickListener(this);
        btn_more_refresh = (Button) findViewById(R.id.btn_more_refresh);
        btn_more_refresh.setOnClickListener(this);

        btn_more_exit = (Button) findViewById(R.id.btn_more_exit);
        btn_more_exit.setOnClickListener(this);
    }

    /**
     * 实现点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_center:
                // loginer is null in this extra until a user-info fetch has succeeded.
                intent = new Intent(this,CenterActivity.class);
                intent.putExtra("user", loginer);
                startActivity(intent);
                break;
            case R.id.btn_more_about:
                intent = new Intent(this, DyAssetActivity.class);
                intent.putExtra("user_id", 110795);
                startActivity(intent);
                break;
            case R.id.btn_more_team:
                intent = new Intent(this, DyAssetTeamActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_more_refresh:
                // Starts the version check; the result arrives later through userInfoHandler.
                refresh();
                break;
            case R.id.btn_more_exit:
                accountExit();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen comes back to the front, so the profile is fetched
        // again each time unless a fetch is still in progress.
        if (!isLoading)
            getLoginUserInfo();
    }

    private void accountExit() {
        /** 退出当前账户，清空已存的账户信息 */
        DialogTools dialog = new DialogTools(this) {
            @Override
            public void okClick(int which) {
                // The "AccountInfo" preferences are handed to UserChangeListener to clear the
                // saved account; then the login screen opens and this activity finishes, so Back
                // cannot return to it.
                SharedPreferences preferences = MoreActivity.this.getSharedPreferences("AccountInfo", MODE_PRIVATE);
                UserChangeListener listener = UserChangeListener.getUser();
                listener.resetUserInfo(preferences);

                MoreActivity.this.startActivity(new Intent(MoreActivity.this,
                        LoginActivity.class));
                MoreActivity.this.finish();
            }
        };
        dialog.showExitDialog("退出帐户", "确认退出当前帐户？");
    }

    private void refresh() {
        Resources res = mContext.getResources();
        // The arguments make the dialog indeterminate and cancelable, so the user can close it
        // while the worker thread keeps running.
        mLoadingDialog = ProgressDialog.show(mContext, null,
                res.getString(R.string.connect_get), true, true);
        mLoadingDialog.show();

        // Network work runs off the main thread. Looper.prepare gives this thread a Looper, which
        // the Toast shown from the callback on a non-200 code needs.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    HttpManager.getDataCenter().checkVersion(
                            new IDataCenter.IDataCenterEvent() {
                                @Override
                                public void onDataRequestSucc(String jsonStr) {
                                    System.out.println("软件更新=" + jsonStr);
                                    JSONObject result;
                                    try {
                                        result = new JSONObject(jsonStr);

                                        // "code" is read as a JSON string and parsed; only 200
                                        // counts as success, and the version data sits under
                                        // "result".
                                        int statusCode = Integer
                                                .parseInt((String) result.get("code"));

                                        if (statusCode == 200) {
                                            JSONObject jsonVersionInfo = result.getJSONObject("result");
                                            // A missing isupdate gives 0 through optInt, which is
                                            // handled as "no update". For example,
                                            // {"code":"200","result":{"isupdate":1,"apk_path":P}}
                                            // posts MSG_UPDATE_NEW with P.
                                            if (jsonVersionInfo.optInt("isupdate") == 1) {
                                                Message msg = userInfoHandler.obtainMessage();
                                                msg.what = MSG_UPDATE_NEW;
                                                msg.obj = jsonVersionInfo.optString("apk_path");
                                                userInfoHandler.sendMessage(msg);
                                            } else {
                                                userInfoHandler.sendEmptyMessage(MSG_NO_UPDATE);
                                            }
                                        } else {
                                            // This branch posts no message: it shows the toast and
                                            // cancels the dialog directly from the worker thread.
                                            Toast.makeText(MoreActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                                            mLoadingDialog.cancel();
                                        }
                                    } catch (JSONException e) {
                                        userInfoHandler
                                                .sendEmptyMessage(MSG_CONNECT_ERROR);
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDataRequestFail(int errorCode,
                                                              String jsonStr) {
                                    userInfoHandler
                                            .sendEmptyMessage(MSG_CONNECT_ERROR);
                                }
                            },
                            HttpManager.HttpMethod.POST,
                            CommonUtils.getVerCode(mContext),
                            "YOUR_APP_KEY");
                } catch (Exception e) {
                    userInfoHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
                    e.printStackTrace();
                }

                // Because quitSafely is called first, loop() handles only messages that are
                // already due and then returns, which lets the thread end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();

    }

    /**
     * 刷新登陆用户信息
     */
    private void getLoginUserInfo() {
        Resources res = mContext.getResources();
        mLoadingDialog = ProgressDialog.show(mContext, null,
                res.getString(R.string.connect_update), true, true);
        mLoadingDialog.show();
        // Set before the thread starts, so an onStart during the request sees true and skips the
        // fetch.
        isLoading = true;

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    HttpManager.getDataCenter().getLoginUserInfo(
                            new IDataCenter.IDataCenterEvent() {
                                @Override
                                public void onDataRequestSucc(
                                        String jsonStr) {
                                    JSONObject result;
                                    JSONObject jsonUserInfo;
                                    System.out.println("jsonStr=" + jsonStr);
                                    try {
                                        result = new JSONObject(jsonStr);
                                        // "result" is read before the code is checked, so a reply
                                        // missing it is treated as a failure through the
                                        // JSONException branch.
                                        int statusCode = Integer
                                                .parseInt((String) result.get("code"));
                                        jsonUserInfo = result.getJSONObject("result");
                                        if (statusCode != 200) {
                                            userInfoHandler.sendEmptyMessage(MSG_USERINFO_FAIL);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        userInfoHandler.sendEmptyMessage(MSG_USERINFO_FAIL);
                                        e.printStackTrace();
                                        return;
                                    }
                                    /**
                                     * 请求数据成功，开始处理结果
                                     */
                                    try {
                                        // These reads are only logged; a missing field prints a
                                        // stack trace and does not stop the profile update below.
                                        JSONObject jsonObject = result.getJSONObject("result");
                                        System.out.println("uface=" + jsonObject.getString("uface"));
                                        System.out.println("email=" + jsonObject.getString("email"));
                                        System.out.println("uname=" + jsonObject.getString("uname"));
                                        System.out.println("sex=" + jsonObject.getInt("sex"));
                                        System.out.println("lacation=" + jsonObject.getString("location"));
                                        System.out.println("weibo_num=" + jsonObject.getInt("weibo_num"));
                                        System.out.println("follower=" + jsonObject.getInt("follower"));
                                        System.out.println("province=" + jsonObject.getInt("province"));
                                        System.out.println("city=" + jsonObject.getInt("city"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // When memData already holds a User, that same object is
                                    // refilled in place from the JSON, so everything else holding
                                    // a reference to it sees the new values; otherwise a fresh
                                    // User is filled.
                                    loginer = new User();
                                    User user = (User) ((MainApplication) getApplication()).memData
                                            .get("user");
                                    if (user != null) {
                                        loginer = user;
                                        CommonUtils.initUserInfo(jsonUserInfo, loginer, mContext);
                                        loginer.setUid(user.getUid());
                                    } else {
                                        CommonUtils.initUserInfo(jsonUserInfo, loginer, mContext);
                                    }
                                    // 保存用户信息
                                    ((MainApplication) getApplication()).memData.put("user",
                                            loginer);
                                    userInfoHandler.sendEmptyMessage(MSG_USERINFO_SUCCESS);
                                }

                                @Override
                                public void onDataRequestFail(int errorCode, String jsonStr) {
                                    userInfoHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
                                }
                            }, HttpManager.HttpMethod.POST,
                            UserChangeListener.getUser().getAccessToken());
                } catch (Exception e) {
                    userInfoHandler.sendEmptyMessage(MSG_CONNECT_ERROR);
                    e.printStackTrace();
                }

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Created during activity construction on the main thread, so it is bound to the main Looper;
     * this is the only place the worker threads' results touch the UI.
     */
    Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads the loginer that the worker thread assigned before posting this message.
                case MSG_USERINFO_SUCCESS:
                    more_title.setText(loginer.getUserName());
                    mLoadingDialog.dismiss();
                    isLoading = false;
                    break;
                case MSG_USERINFO_FAIL:
                    mLoadingDialog.dismiss();
                    isLoading = false;
                    Toast.makeText(mContext, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CONNECT_ERROR:
                    mLoadingDialog.dismiss();
                    isLoading = false;
                    Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj is the finished APK File, either just downloaded or already on disk.
                case MSG_INSTALL_NEW:
                    mLoadingDialog.dismiss();
                    CommonUtils.installApk(mContext, (File) msg.obj);
                    break;
                case MSG_UPDATE_NEW:
                    mLoadingDialog.dismiss();
                    doUpdata((String) msg.obj);
                    break;
                case MSG_NO_UPDATE:
                    mLoadingDialog.dismiss();
                    noUpdate();
                    break;
                case MSG_INSTALL_ERROR:
                    mLoadingDialog.dismiss();
                    Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the user to confirm; on confirm, downloads path to DEST_FILE on a new thread and posts
     * MSG_INSTALL_NEW or MSG_INSTALL_ERROR.
     */
    private void doUpdata(final String path) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("版本更新").setMessage("有新的版本是否更新？").setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mLoadingDialog = ProgressDialog.show(mContext, getString(R.string.dialog_update_wait_title),
                        getString(R.string.dialog_update_wait_content), true);
                mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mLoadingDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        File file = null;
                        // The local file name is derived from the URL by CommonUtils.getApkName.
                        String apkName = CommonUtils.getApkName(path);
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(path);
                        HttpResponse response;
                        FileOutputStream fileOutputStream = null;
                        try {
                            file = new File(DEST_FILE, apkName);
                            // Rejects names that resolve outside DEST_FILE; for example,
                            // "../x.apk" canonicalises to a file whose parent is ROOT_FILE, so
                            // MSG_INSTALL_ERROR is posted.
                            if (!isInDestDir(file)) {
                                userInfoHandler.sendEmptyMessage(MSG_INSTALL_ERROR);
                                return;
                            }
                            response = client.execute(get);
                            HttpEntity entity = response.getEntity();
                            InputStream is = entity.getContent();

                            // 已经下载在本地，不用再重新请求下载
                            if (file.exists()) {
                                Message msg = userInfoHandler.obtainMessage();
                                msg.obj = file;
                                msg.what = MSG_INSTALL_NEW;
                                userInfoHandler.sendMessage(msg);
                                return;
                            }

                            if (is != null) {
                                if (!DEST_FILE.exists()) {
                                    createDirs(DEST_FILE);
                                }
                                // 先下载tmp文件，完了之后再重命名
                                String tmpName = apkName.substring(0, apkName.lastIndexOf(".")) + ".tmp";
                                file = new File(DEST_FILE, tmpName);
                                // The temporary name is checked again because it is a different
                                // path from the one validated above.
                                if (!isInDestDir(file)) {
                                    is.close();
                                    userInfoHandler.sendEmptyMessage(MSG_INSTALL_ERROR);
                                    return;
                                }
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                // 将下载内容写入临时文件
                                fileOutputStream = new FileOutputStream(file);

                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                byte[] buf = new byte[1024];
                                int ch = -1;
                                while ((ch = is.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, ch);
                                }
                            }
                            // The stream is closed before the rename, so the .apk name appears
                            // only once every byte has been written.
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                                is.close();
                                // 下载成功, 重命名成apk文件
                                File apkFile = new File(DEST_FILE, apkName);
                                file.renameTo(apkFile);
                                file = apkFile;
                            }
                            // After a rename, file points to the .apk path.
                            Message msg = userInfoHandler.obtainMessage();
                            msg.obj = file;
                            msg.what = MSG_INSTALL_NEW;
                            userInfoHandler.sendMessage(msg);
                        } catch (Exception e) {
                            userInfoHandler.sendEmptyMessage(MSG_INSTALL_ERROR);
                            e.printStackTrace();
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }.start();


            }
        }).setnegativeButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * 创建文件夹
     *
     * @param file
     */
    private void createDirs(File file) {
        // mkdirs also creates any missing parent directories, such as Constants.ROOT_FILE.
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so the result is true only when the file's
     * immediate parent is DEST_FILE itself; DEST_FILE/sub/a.apk gives false.
     */
    private static boolean isInDestDir(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(DEST_FILE.getCanonicalFile());
    }

    /**
     * Shown by the handler on MSG_NO_UPDATE; the dialog's only button just closes it.
     */
    private void noUpdate() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle("版本更新").setMessage("已是最新版本，无需更新！").setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    public User getLoginUser() {
        // Returns null when nothing is stored under "user"; onCreate and init rely on a login
        // having stored one earlier.
        Object userObj = ((MainApplication) getApplication()).memData.get("user");
        return (User) userObj;
    }

}
