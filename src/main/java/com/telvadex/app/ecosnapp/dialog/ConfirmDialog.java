/*
 * Builds a dimmed confirmation dialog with a title, a body message and up to two buttons, OK and
 * cancel. The constructors only store the texts and click listeners. The views are looked up and
 * filled in onCreate, which Android runs on the first show, so setStrTitle and setStrBody take
 * effect only if called before that. A button appears only when its listener is non-null, and the
 * separator between the buttons appears only when both do.
 */
package com.telvadex.app.ecosnapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

public class ConfirmDialog extends Dialog{

	private TextView mTxtTitle;
	private TextView mTxtBody;
	
	private String mStrTitle, mStrBody;
	private View.OnClickListener mOkListener, mCancelListener;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams replaces the window attributes, with only the dim-behind flag set;
		// a dimAmount of 0.3 darkens what lies behind the dialog by 30 percent.
		android.view.WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;

		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.confirm_dialog);
		mTxtTitle = (TextView)findViewById(R.id.txt_title);
		mTxtBody = (TextView)findViewById(R.id.txt_body);
		
		View viewSeperator = findViewById(R.id.view_seperator);
		Button btnOk = (Button)findViewById(R.id.btn_ok);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		// Fall back to the app name when no title was given
		if(mStrTitle == null)
		{
			// mContext is kept only for this lookup of the app name string.
			mStrTitle = mContext.getString(R.string.app_name);
		}
		mTxtTitle.setText(mStrTitle);
		mTxtBody.setText(mStrBody);
		// The listeners are attached as given, so a tap runs only the caller's code, and any
		// dismiss must happen inside the listener.
		btnOk.setOnClickListener(mOkListener);
		btnCancel.setOnClickListener(mCancelListener);
		
		if(mOkListener != null)
		{
			btnOk.setVisibility(View.VISIBLE);
			viewSeperator.setVisibility(View.VISIBLE);
		}
		else
		{
			btnOk.setVisibility(View.GONE);
			viewSeperator.setVisibility(View.GONE);
		}
		
		// This runs after the OK check, so the separator shows only when both buttons do.
		if(mCancelListener != null)
		{
			btnCancel.setVisibility(View.VISIBLE);
			viewSeperator.setVisibility(mOkListener != null ? View.VISIBLE : View.GONE);
		}
		else
		{
			btnCancel.setVisibility(View.GONE);
			viewSeperator.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a title argument mStrTitle stays null, and onCreate shows the app name instead.
	 */
	public ConfirmDialog(Context context, String strBody, View.OnClickListener okListener, View.OnClickListener cancelListener){
		super(context, R.style.dialog_no_title);
		mContext = context;
		mStrBody = strBody;
		mOkListener = okListener;
		mCancelListener = cancelListener;
	}
	
	public ConfirmDialog(Context context, String strTitle, String strBody, View.OnClickListener okListener, View.OnClickListener cancelListener){
		super(context, R.style.dialog_no_title);
		mContext = context;
		mStrTitle = strTitle;
		mStrBody = strBody;
		mOkListener = okListener;
		mCancelListener = cancelListener;
	}
	
	/**
	 * With no cancel listener, onCreate hides the cancel button and the separator, leaving OK
	 * alone.
	 */
	public ConfirmDialog(Context context, String strBody, View.OnClickListener okListener){
		super(context, R.style.dialog_no_title);
		mContext = context;
		mStrBody = strBody;
		mOkListener = okListener;
		mCancelListener = null;
	}
	
	public ConfirmDialog(Context context, String strTitle, String strBody, View.OnClickListener okListener){
		super(context, R.style.dialog_no_title);
		mContext = context;
		mStrTitle = strTitle;
		mStrBody = strBody;
		mOkListener = okListener;
		mCancelListener = null;
	}
	
	public void setStrTitle(String strTitle)
	{
		mStrTitle = strTitle;
	}
	
	public void setStrBody(String strBody)
	{
		mStrBody = strBody;
	}
}
