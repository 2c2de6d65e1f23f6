/*
 * Holds one emotion picture as a bitmap; the picture can only be set.
 */
package com.renbelor.model;

import android.graphics.Bitmap;

// 服务器上的表情图片
public class Emotion {

	private Bitmap picture;

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}
}
