/*
 * Shows a progress dialog whose message is preset from a string resource, and lets callers replace
 * it with another resource ID.
 */
package com.telvadex.app.ecosnapp.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.telvadex.app.ecosnapp.R;

/**
 * 等待提示窗，默认显示“请稍候…”
 */
public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.wait_dialog_message));
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
