/*
 * Loads images from a URL or a file into Bitmaps and scales them. Network loads return null on any
 * failure, and the scale helpers pass null through, so getUrlScaleImage gives null rather than an
 * exception when a download fails.
 */
package com.renbelor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/**
	 * 下载图片，失败时返回 null
	 */
	public static Bitmap getUrlBitMap(String url) {
		// A null or empty URL gives null at once, without opening a connection.
		if (url == null || url.length() == 0)
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and for reading; a timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// decodeStream also returns null when the bytes are not an image, so a null result
			// does not always mean a network error.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载图片并缩放到最长边为 size
	 */
	public static Bitmap getUrlScaleImage(String url, int size) {
		return scaleImage(getUrlBitMap(url), size);
	}

	public static Bitmap scaleImage(Bitmap bmp, int width, int height) {
		if (bmp == null)
			return null;
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/**
	 * 等比缩放，最长边为 size
	 */
	public static Bitmap scaleImage(Bitmap bmp, int size) {
		if (bmp == null)
			return null;
		// The scale comes from the longer side: a 400x200 image with size 100 gives a scale of
		// 0.25 and a 100x50 result. Math.max(1, …) stops a very thin image from rounding to a zero
		// dimension, which createScaledBitmap rejects.
		float scale = (float) size / Math.max(bmp.getWidth(), bmp.getHeight());
		return scaleImage(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)));
	}

	/**
	 * 读取图片文件，长边超过 800 时按倍数缩小
	 */
	public static Bitmap getCompressBit(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass only reads the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the longer side divided by it is at most 800. A 3000-pixel side
		// goes to 2 (1500) and then to 4 (750), so the image decodes at a quarter of its size.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > 800) {
			sample *= 2;
		}
		// A fresh Options is needed so that inJustDecodeBounds is false again and this second call
		// decodes pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
