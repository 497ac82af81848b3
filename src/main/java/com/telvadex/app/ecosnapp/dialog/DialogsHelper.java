package com.telvadex.app.ecosnapp.dialog;

import android.content.Context;
import android.widget.Toast;

public class DialogsHelper {
	/**
	 * 创建等待提示的进度窗
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static WaitDialog createWaitDialog(Context context, int resId) {
		// Wait dialogs are not cancelable, so the back key does not close them. The caller must
		// dismiss them.
		WaitDialog dialog = new WaitDialog(context);

		dialog.setMessage(resId);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 创建等待提示的进度窗
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static WaitDialog createWaitDialog(Context context, String msg) {

		WaitDialog dialog = new WaitDialog(context);

		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 * @param resId
	 *            Toast显示的提示内容 R.string.resId
	 */
	public static void showToast(Context context, int resId) {
		// Both toast overloads use the short duration.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast 如 重复加载 。。 网络失败 ...
	 * 
	 * @param context
	 * @param message
	 *            显示的消息内容
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
