/*
 * Dialog that shows one Bitmap in an ImageView and lets the user pan it by dragging; a touch
 * outside the dialog cancels it. onCreate inflates the layout, attaches this class as the image's
 * touch listener, reads the screen size and sets the bitmap. It then enables cancel on an outside
 * touch.
 */
package com.renbelor.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renbelor.R;

public class ImageDialog extends Dialog implements View.OnTouchListener {
	private ImageView imageView;
	private int startX = 0;
	private int startY = 0;
	private float mx, my;
	private int w, h;
	private Bitmap bmTemp;
	private int displayWidth;
	private int displayHeight;

	public ImageDialog(Context context, Bitmap bm) {
		super(context, R.style.imgdialog);
		bmTemp = bm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img);
		imageView = (ImageView) findViewById(R.id.myImageView);
		imageView.setOnTouchListener(this);

		init();
		// Must run after findViewById, because it writes into imageView.
		writeImage();
		setCanceledOnTouchOutside(true);
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		 
	}

	private void writeImage() {
		imageView.setImageBitmap(bmTemp);
		imageView.scrollBy(0, 0);
		imageView.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x, y;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = event.getX();
			my = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX();
			y = event.getY();
			imageView.scrollBy((int) (mx - x), (int) (my - y));
			imageView.invalidate();
			mx = x;
			my = y;
			break;
		case MotionEvent.ACTION_UP:
			x = event.getX();
			y = event.getY();
			// UP applies the last delta without updating mx and my; the next DOWN resets them.
			imageView.scrollBy((int) (mx - x), (int) (my - y));
			break;
		}
		return true;

	}
}
