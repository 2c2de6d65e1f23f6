/*
 * Builds an alert dialog with the app's own style and layout. Builder collects a title, a message
 * and up to two button texts with listeners; create() sets the custom_alert_dialog layout, fills
 * in the title and message, and binds each button through bindButton. A button whose listener is
 * null is hidden. A click on a shown button calls its listener with the dialog and BUTTON_POSITIVE
 * or BUTTON_NEGATIVE, and this code does not dismiss the dialog, so the listener has to.
 */
package com.renbelor.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbelor.R;

/**
 * 自定义样式的提示框，按钮文字为空时显示布局中的默认文字
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		// Every instance gets the R.style.Dialog theme; there is no constructor that takes another
		// theme.
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Note the lowercase n in the name; callers must use it exactly as spelled.
		 */
		public Builder setnegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			// The layout must be set first: the findViewById calls below only find the title,
			// message and buttons once it is in place.
			dialog.setContentView(R.layout.custom_alert_dialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			bindButton(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final CustomAlertDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Without a listener the button is set to GONE rather than INVISIBLE, so it takes no
			// space, and any text given for it is ignored.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored which value tells a shared listener which of the two buttons was
					// pressed.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
