/*
 * Dialog helper bound to one Context, with confirm clicks routed to the abstract okClick and a
 * cancel hook in doClick. The exit dialog is built with CustomAlertDialog's builder, while the
 * others use the platform AlertDialog.Builder. Subclasses supply okClick and may override doClick.
 */
package com.renbelor.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renbelor.R;

public abstract class DialogTools {
	private Context mContext;
	
	public DialogTools(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Confirm calls okClick first and then cancels the dialog, while the negative button only
	 * cancels. Both button labels are passed as empty strings.
	 */
	public void showExitDialog(String title, String messageStr){		
		new CustomAlertDialog.Builder(mContext)
		.setTitle(title)
		.setMessage(messageStr)
		.setPositiveButton("", new DialogInterface.OnClickListener() {     
		   public void onClick(DialogInterface dialog, int which) {   
			  okClick(which);  
		      dialog.cancel();
		   }   
		})   
		.setnegativeButton("", new DialogInterface.OnClickListener() {   
			 public void onClick(DialogInterface dialog, int which) {   
			   dialog.cancel();   
		     }     
		}).create().show();   
		
	}  
	
	public static void shoeDeleteDialog(){
		
	}
	
	public void showItemDialog(String _title, CharSequence[] items){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
		.setTitle(_title).setItems(items,
				new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	public void showDialog(String _title, String _msg){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(_title);
		dialogBuilder.setMessage(_msg);
		dialogBuilder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is DialogInterface.BUTTON_POSITIVE here, not a list index.
				okClick(which);	
			}
		});
		dialogBuilder.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the exit dialog, this negative button calls doClick and does not dismiss
				// the dialog itself.
				doClick();
			}
		});
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	
	public abstract void okClick(int which);
	
	/**
	 * No-op unless a subclass overrides it; only showDialog's negative button calls it.
	 */
	public void doClick(){
		
	}
	
}
