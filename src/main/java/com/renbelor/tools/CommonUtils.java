/*
 * Static helpers used across the app. They launch activities and the package installer, check the
 * network and offer Wi-Fi settings, choose a storage directory and read the app's version. Others
 * build image click listeners, size a comment list and fill a User from JSON. The user and area
 * lookups query the area content provider by id through Tables.IArea.CONTENT_URI, turn each cursor
 * into an Area with AreaProvider.getAreaInfo, and then close the cursor.
 */
package com.renbelor.tools;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelor.R;
import com.renbelor.model.Area;
import com.renbelor.model.ResolutionUtil;
import com.renbelor.model.User;
import com.renbelor.providers.AreaProvider;
import com.renbelor.providers.Tables;

import java.io.File;

import org.json.JSONObject;

/**
 * This class is utils
 */
public final class CommonUtils {


    /**
     * 安全地打开程序内的其它activity
     * 
     * @param intent
     * @param context
     */
    public static void startActivitySafely(Intent intent, Context context) {
        // A null intent does nothing. REORDER_TO_FRONT brings a running instance of the target
        // activity forward instead of starting another, and a missing activity is only printed.
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } 
        }
    }
 
    /**
     * Shows the dialog only when isNetworkAvailable is false, and the dialog's positive click
     * opens the system Wi-Fi picker.
     */
    public static void settingNetwork(final Context _mContext) {

        if (!isNetworkAvailable(_mContext)) {
            DialogTemplate mWian = new DialogTemplate(_mContext) {

                @Override
                public void psClick(int which) {
                    startActivitySafely(new Intent(
                            "android.net.wifi.PICK_WIFI_NETWORK"), _mContext);
                }
            };
            mWian.createAndShowNetworkDialog();
        }
    }
 
    /**
     * Picks /private when it exists, otherwise the external storage root when it is mounted and
     * writable, otherwise the app's data directory; for example, an unmounted card gives the data
     * directory.
     */
    public static String getPrivateStoragePath(){
        String phoneDir ="/private";
        File file =new File(phoneDir);
        if(!file.exists()){
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                phoneDir = "/data/data/com.renbelor";
            }else{
                if(!Environment.getExternalStorageDirectory().canWrite()){
                    phoneDir = "/data/data/com.renbelor";
                }else{
                    phoneDir =Environment.getExternalStorageDirectory().getPath();
                }
            }
        }
        return phoneDir;
    }
    
    /**
     * Opens the file with the package-archive MIME type so the system installer handles it; unlike
     * startActivitySafely, a missing handler throws to the caller.
     */
    public static void installApk(Context mContent,File file){
        Intent i = new Intent();  
        i.setAction(Intent.ACTION_VIEW);  
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
        mContent.startActivity(i);  
    }
    
    /** 
     * 获取版本号 
     * @return 当前应用的版本号 
     */  
    public static int getVerCode(Context context) {  
         // Stays -1 when the package is not found.
         int verCode = -1;  
        try {  
            verCode = context.getPackageManager().getPackageInfo("com.renbelor", 0).versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        }  
        return verCode;  
    }  
  
    /**  
     * 获取版本名称 
     * @return 当前应用的版本名称 
     */  
    public static String getVerName(Context context) {  
        String verName ="";  
        try {  
            verName = context.getPackageManager().getPackageInfo("com.renbelor", 0).versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        }  
        return verName;  
    }  

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo(); 
        flag = networkInfo != null ? networkInfo.isAvailable()
                        : false;
        
        return flag;
    }

    public static View.OnClickListener getImageDigListener(final Bitmap img, final Context mContext) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scaled copy is made on each click, from the bitmap captured when the
                // listener was built.
                ImageDialog dialog = new ImageDialog(mContext, ImageUtil.scaleImage(img, img.getWidth(), img.getHeight()));
                dialog.show();
            }
        };
    }
    

    /**
     * 隐藏软键盘
     */
    public static void hiddenSoftInput(Context context) {

        InputMethodManager m = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (m.isActive()) { // 如果开启
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 获取指定颜色的文字
     */
    public static String getFontStr(String color, String content) {
        // For color #ff0000 and content hi the result is <font color='#ff0000'>hi</font>; the
        // content is inserted as is.
        return "<font color='" + color + "'>" + content + "</font>";
    }

    /**
     * 获取apk名字
     */
    public static String getApkName(String path) {

        // Returns the text after the last slash only when the path has both a slash and a dot, so
        // /sdcard/x.apk gives x.apk; null, blank or other paths come back unchanged.
        if (path != null && !"".equals(path.trim())
                && path.lastIndexOf("/") != -1 && path.lastIndexOf(".") != -1) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return path;
    }
    
    public static String getMsgTitle(String content){
        String title = "";
        // Keeps at most the first ten characters and then adds the client suffix, so a
        // 12-character message loses its last two, and null or empty content yields the suffix
        // alone.
        if (content != null && content.length() > 0) {
            if (content.length() > 10) {
                title = content.substring(0, 10);
            } else {
                title = content;
            }
        }
        title = title + "（android客户端）";
        return title;
    }
    
    /**
     * Estimates the list's full height. Each row is built with getView, and the height that
     * measure(0,0) gives tv_comment is multiplied by the text's line count, with 60 pixels added
     * per row and one divider between each pair of rows. The adapter must be a BaseAdapter whose
     * rows are LinearLayouts with SpannedString text, or the casts fail. Example: a height of 30,
     * rows of 3 and 1 lines and a divider of 2 give 150 + 90 + 2 = 242.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();  
        if (listAdapter != null)   
        {  
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
            mPaint.setTextAlign(Paint.Align.LEFT);
            
            int totalHeight = 0;  
            int len=listAdapter.getCount(); 
            for ( int i = 0; i < len; i++ )   
            {  
                LinearLayout view =(LinearLayout)listAdapter.getView(i,null, listView);  //Get the View  
                TextView tvContent =(TextView)view.findViewById(R.id.tv_comment);
                int strLineCount =getLineCount(mPaint,((SpannedString)tvContent.getText()).toString());
                tvContent.measure(0,0);  
                totalHeight += tvContent.getMeasuredHeight()*strLineCount;  
                totalHeight+=60;
            }  
            ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));//加上每条comment后的分割线高度
            listView.setLayoutParams(params);  
        }  
    }
    
    private static int getLineCount(Paint mPaint, String content) {
        int count = 0;  
        while (content.length() > 0) {  
            // breakText returns how many characters fit in half the screen width, and the loop
            // drops them and counts a line each time. For 25 characters with 10 fitting per line
            // it counts 10, 10 and 5, giving 3; an empty string gives 0.
            int chatCount = mPaint.breakText(content, true, ResolutionUtil.getWPx()/2, null);
            content = content.substring(chatCount);
           
            count++;
        }
        return count;
    }
    public static void initUserInfo(JSONObject jsonUserInfo,User user,Context context) {
        // Missing keys fall back to defaults: empty strings, sex 1 and counts of 0. summary and
        // is_creat are set only when present, so otherwise earlier values stay.
        user.setEmail(jsonUserInfo.optString("email"));
        user.setUserName(jsonUserInfo.optString("uname"));
        user.setSex(jsonUserInfo.optInt("sex", 1));
        user.setWeiboNum(jsonUserInfo.optInt("weibo_num", 0));
        user.setFollower(jsonUserInfo.optInt("follower", 0));
        user.setFollowing(jsonUserInfo.optInt("following", 0));
        if(jsonUserInfo.has("summary"))
            user.setSummary(jsonUserInfo.optString("summary"));
        if(jsonUserInfo.has("is_creat"))
            user.setIs_create(jsonUserInfo.optInt("is_creat",0));
        
        String picUrl = jsonUserInfo.optString("uface");
        user.setPicUrl(picUrl);
        user.setBitPic(ImageUtil.getUrlScaleImage(picUrl, 60));
        // withAppendedId gives area/<id>, which AreaProvider matches as an area_id lookup; an
        // absent id becomes 0, and an id with no row yields a default Area.
        Cursor cursor_province = context.getContentResolver().query(ContentUris
                .withAppendedId(Tables.IArea.CONTENT_URI,
                        jsonUserInfo.optInt("province", 0)),
                        AreaProvider.COMMON_PROJECTION, null, null, null);
        Cursor cursor_city = context.getContentResolver().query(ContentUris
                .withAppendedId(Tables.IArea.CONTENT_URI,
                        jsonUserInfo.optInt("city", 0)),
                        AreaProvider.COMMON_PROJECTION, null, null, null);
        user.setProvince(AreaProvider.getAreaInfo(cursor_province));
        user.setCity(AreaProvider.getAreaInfo(cursor_city));
        cursor_province.close();
        cursor_city.close();
    }
    public static Area getAreaById(Context context,int id)
    {
        // Same area_id lookup as in initUserInfo, with the cursor closed here after its single row
        // is read.
        Cursor cursor = context.getContentResolver().query(ContentUris
                .withAppendedId(Tables.IArea.CONTENT_URI,
                        id),
                        AreaProvider.COMMON_PROJECTION, null, null, null);
        Area area =AreaProvider.getAreaInfo(cursor);
        cursor.close();
        return area;
    }
}
