/*
 * Builds, without showing it, a cancelable loading dialog from the app's dialog style and progress
 * layout, with msg placed in its tv_loading_msg text view.
 */
package com.syvelix.client.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.syvelix.client.R;

/**
 * 加载中对话框
 */
public class DialogView {

	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.theme_dialog_alert);
		dialog.setContentView(R.layout.progress_dialog_layout);
		((TextView) dialog.findViewById(R.id.tv_loading_msg)).setText(msg);
		dialog.setCancelable(true);
		return dialog;
	}
}
