// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs, which can't load here),
// built on the platform android.app.AlertDialog with only the members the app calls.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {

	public interface SingleButtonCallback {
		void onClick(MaterialDialog dialog, DialogAction which);
	}

	MaterialDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title, content, positiveText, negativeText;
		private int iconRes;
		private View customView;
		private SingleButtonCallback onPositive, onNegative;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder title(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder title(int titleRes) {
			return title(context.getText(titleRes));
		}

		public Builder content(CharSequence content) {
			this.content = content;
			return this;
		}

		public Builder iconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		public Builder positiveText(CharSequence text) {
			positiveText = text;
			return this;
		}

		public Builder positiveText(int textRes) {
			return positiveText(context.getText(textRes));
		}

		public Builder negativeText(CharSequence text) {
			negativeText = text;
			return this;
		}

		public Builder negativeText(int textRes) {
			return negativeText(context.getText(textRes));
		}

		/**
		 * The material-dialogs Builder throws an IllegalStateException when customView() is called
		 * after content() has been set. This stub has no such check: it keeps both, and build()
		 * passes the text and the view to the AlertDialog.
		 */
		public Builder customView(int layoutRes, boolean wrapInScrollView) {
			customView = LayoutInflater.from(context).inflate(layoutRes, null);
			if (wrapInScrollView) {
				ScrollView scrollView = new ScrollView(context);
				scrollView.addView(customView);
				customView = scrollView;
			}
			return this;
		}

		public Builder onPositive(SingleButtonCallback callback) {
			onPositive = callback;
			return this;
		}

		public Builder onNegative(SingleButtonCallback callback) {
			onNegative = callback;
			return this;
		}

		// The dialog is created here, so findViewById finds the custom view's children before show().
		public MaterialDialog build() {
			final MaterialDialog dialog = new MaterialDialog(context);
			if (title != null) dialog.setTitle(title);
			if (content != null) dialog.setMessage(content);
			if (iconRes != 0) dialog.setIcon(iconRes);
			if (customView != null) dialog.setView(customView);
			if (positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (d, w) -> {
				if (onPositive != null) onPositive.onClick(dialog, DialogAction.POSITIVE);
			});
			if (negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (d, w) -> {
				if (onNegative != null) onNegative.onClick(dialog, DialogAction.NEGATIVE);
			});
			dialog.create();
			return dialog;
		}

		public MaterialDialog show() {
			MaterialDialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
