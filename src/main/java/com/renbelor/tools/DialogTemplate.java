/*
 * Builds and shows AlertDialogs on the Context given at construction and sends clicks to the
 * subclass through the abstract psClick. It offers three dialogs: an item list, a message with
 * confirm and cancel buttons, and a fixed network-failure dialog. Item taps, the confirm button
 * and the settings button reach psClick.
 */
package com.renbelor.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renbelor.R;

/**
 * 
 * The class for Dialog return info and do click to show.
 * 
 */
public abstract class DialogTemplate {
	private Context mContext;

	public DialogTemplate(Context _context) {
		this.mContext = _context;
	}

	/**
	 * For a list dialog, which is the zero-based index into items.
	 */
	public void showItemDialog(String _title, CharSequence[] items) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
				.setTitle(_title).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								psClick(which);
							}
						});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	public void showDialog(String _title, String _msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(_title);
		dialogBuilder.setMessage(_msg);
		// Here which is DialogInterface.BUTTON_POSITIVE (-1) rather than an index, so a psClick
		// shared with showItemDialog can tell the two apart by sign.
		dialogBuilder.setPositiveButton(R.string.dialog_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						psClick(which);
					}
				});
		// Cancel only dismisses the dialog; psClick is not called.
		dialogBuilder.setNegativeButton(R.string.dialog_cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	public abstract void psClick(int which);

	public void createAndShowNetworkDialog() {
		// The back button has a null listener, so it only closes the dialog; only the settings
		// button reaches psClick, with BUTTON_POSITIVE.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_wifi_title)
				.setMessage(R.string.dialog_wifi_netfailed)
				.setNegativeButton(R.string.dialog_back, null)
				.setPositiveButton(R.string.dialog_wifi_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								psClick(which);
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					// Swallow the search key while the dialog is shown
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes the key; every other key, back included, returns
						// false and keeps its default handling.
						if (KeyEvent.KEYCODE_SEARCH == keyCode) {
							return true;
						}
						return false;
					}
				}).show();
	}
}
