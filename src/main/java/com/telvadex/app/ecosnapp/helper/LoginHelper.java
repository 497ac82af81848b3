/*
 * Keeps a single blocking wait dialog and its Activity in static fields that all callers share.
 * getInstanse must run first, because the constructor stores the Activity that showWaitDialog
 * builds the dialog with.
 */
package com.telvadex.app.ecosnapp.helper;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.UserInfo;

public class LoginHelper {
	protected static WaitDialog mWaitDialog;
	static boolean success = false;
	static Activity context;

	private LoginHelper(Activity context) {
		LoginHelper.context = context;
	}

	public static LoginHelper getInstanse(Activity context) {
		return new LoginHelper(context);
	}

	public static void showWaitDialog() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(context);
			mWaitDialog.setCancelable(false);
			mWaitDialog.show();
		}
	}

	public static void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	public static boolean doLogin(UserInfo userInfo, final Class nextClass,
			AsyncHttpResponseHandler responeseHandler) {
		// Returns the static success flag as it stands, without using its arguments.
		return success;
	}
}
