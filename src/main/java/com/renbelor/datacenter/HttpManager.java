/*
 * Keeps one lazily built IDataCenter proxy and carries out the POST requests it asks for.
 * getDataCenter wraps a fresh HttpManager in the proxy under double-checked locking. The proxy
 * calls excuteSendData, which picks a JSON or a multipart body, runs the request synchronously on
 * the caller's thread, and reports through the IDataCenterEvent callback. Each request builds its
 * own client and shuts it down afterwards.
 */
package com.renbelor.datacenter;

import android.graphics.Bitmap;

import com.renbelor.datacenter.IDataCenter.IDataCenterEvent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * Of these codes, sendPost only ever passes HTTP_REQUEST_ERROR; otherwise it passes the raw
	 * HTTP status.
	 */
	public static final int HTTP_REQUEST_SUCC = 200;
	public static final int HTTP_REQUEST_FALL = 201;
	public static final int HTTP_REQUEST_ERROR = 202;
	public static final int HTTP_JSONERROR = 203;
	/**
	 * Used both as the connect timeout and the socket read timeout, in milliseconds, so each wait
	 * is 10 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static String CHARSET = "UTF-8";
	public enum HttpMethod{
        GET, POST, PICPOST;
    }
    /**
     * Volatile, so a thread that sees a non-null value at the unsynchronized first check also sees
     * a fully built proxy.
     */
    private static volatile IDataCenter dataCenter = null;
    private static Object lock = new Object();
	class HttpResponseContent{
		int resCode = -1;
		String resContent = "";
		HttpResponseContent(int resCode, String resContent){
			this.resCode = resCode;
			this.resContent = resContent;
		}
	}
	
	

	public static IDataCenter getDataCenter() {
		if(dataCenter == null){
			synchronized (lock) {
				if(dataCenter == null){
					dataCenter = DataCenterProxy.newProxyInstance(IDataCenter.class, new HttpManager());
				}
			}
		}
		return dataCenter;
	}
	
	public void excuteSendData(IDataCenterEvent data, HttpMethod method, String url, Map<String, Object> prams){
		// GET matches neither branch, so nothing is sent and neither callback runs.
		if(method == HttpMethod.POST){
			sendPost(data, url, prams, false);
		}else if(method == HttpMethod.PICPOST){
			sendPost(data, url, prams, true);
		}
	}

	/**
	 * 发送post请求
	 */
	private void sendPost(IDataCenterEvent data, String urlPath, Map<String, Object> content, boolean isPicPost) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(params);
		try {
			HttpPost httppost = new HttpPost(urlPath);
			HttpEntity entity = null;
			// Bitmap values become JPEG file parts at quality 80; every other value goes out as a
			// UTF-8 text part made with String.valueOf.
			if(isPicPost){
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				for(String key:content.keySet()){
					if((content.get(key)) instanceof Bitmap)
					{
						// 图片先压缩成JPEG再作为文件 temp.jpg 上传，每张图用自己的字节
						Bitmap bmp = (Bitmap)content.get(key);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
						multipartEntity.addPart(key, new ByteArrayBody(out.toByteArray(), "temp.jpg"));
					}else{
						multipartEntity.addPart(key, new StringBody(String.valueOf(content.get(key)), Charset.forName("utf-8")));	
					}
				}
				entity = multipartEntity;
				System.out.println("///////////////类型:" + entity.getContentType());
				System.out.println("///////////////长度:" + entity.getContentLength());
				System.out.println("///////////////:" + EntityUtils.getContentCharSet(entity));
				System.out.println("///////////////:" + EntityUtils.getContentCharSet(entity));
			}else{
				System.out.println("jsonobject发送的数据：" + content.keySet());
				// Plain POST sends the whole map as the text of one JSON object, encoded in UTF-8.
				entity = new StringEntity(new JSONObject(content).toString(), "utf-8");
			}
			// 设置请求实体
			httppost.setEntity(entity);
			entity = httppost.getEntity();
			HttpResponse response = httpclient.execute(httppost);
			int ret = response.getStatusLine().getStatusCode();
			// Any status other than 200 is passed to onDataRequestFail as errcode with an empty
			// message, and the body is not read.
			if (ret != HttpStatus.SC_OK) {
				data.onDataRequestFail(ret, "");
			} else {
				String resContent = EntityUtils.toString(response.getEntity());
				data.onDataRequestSucc(resContent);
			}
		} catch (final Throwable e) {
	        e.printStackTrace();
	        System.out.println("链接超时的异常");
	        data.onDataRequestFail(HTTP_REQUEST_ERROR, "");
	    } finally {
	    	// Runs after the callback has returned, and releases the connections of this
	    	// per-request client.
	    	httpclient.getConnectionManager().shutdown();
	    }
		
	}

}
