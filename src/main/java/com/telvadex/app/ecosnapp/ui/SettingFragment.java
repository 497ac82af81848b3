/*
 * Shows the settings screen and routes each entry's click to the hosting MainActivity for fragment
 * switches and the version check, or to PolicyActivity. Logout first asks for confirmation.
 * Confirming turns off auto-login in preferences, clears the static session ID, opens
 * LoginActivity and finishes the host.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.dialog.ConfirmDialog;

// 设置Fragment
public class SettingFragment extends Fragment implements OnClickListener {
	/**
	 * Captured in onAttach and cast to MainActivity on clicks, so this fragment must be attached
	 * to a MainActivity.
	 */
	Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);

		// 进入用户资料Fragment
		TextView textAccount = (TextView) rootView
				.findViewById(R.id.text_setting_account);
		textAccount.setOnClickListener(this);
		
		TextView textPolicy = (TextView) rootView
				.findViewById(R.id.text_setting_policy);
		textPolicy.setOnClickListener(this);
		
		// 进入关于
		TextView textAbout = (TextView) rootView
				.findViewById(R.id.text_setting_about);
		textAbout.setOnClickListener(this);
		// 注销
		TextView textLogout = (TextView) rootView
				.findViewById(R.id.text_setting_logout);
		textLogout.setOnClickListener(this);
		// 版本更新
		TextView upgrade = (TextView) rootView
				.findViewById(R.id.text_setting_upgrade);
		upgrade.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_setting_account:
			// 进入用户资料Fragment
			((MainActivity) context).switchFragment(
					new SettingPasswordChangeFragment(),
					R.string.header_setting_account, true);
			break;
			
		case R.id.text_setting_policy:
			Intent intent = new Intent(getActivity(), PolicyActivity.class);
            getActivity().startActivity(intent);
            break;
		case R.id.text_setting_upgrade:
			// 升级
			((MainActivity) context).getServerVersion(true);
			break;
		case R.id.text_setting_about:
			// 进入关于Fragment
			((MainActivity) context).switchFragment(
					new SettingAboutFragment(),
					R.string.header_setting_about, true);
			break;
		case R.id.text_setting_logout:
			// 点击注销
			String msg = getResources().getString(
					R.string.message_logout_confirm);
			// Kept in a field so both button listeners can dismiss the same dialog.
			logoutConfirmDialog = new ConfirmDialog(context, msg,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// SharedPreferences获取sharedPreferences对象
							SharedPreferences sharedPreferences = context
									.getSharedPreferences("optioin", Context.MODE_PRIVATE);
							// 获取Editor对象
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							// 设置参数
							editor.putBoolean("isAutoIn", false);
							// 提交
							editor.commit();

							logoutConfirmDialog.dismiss();
							// 清空sessionID
							MainActivity.sessionID = null;

							// 进入登录界面
							Intent i = new Intent(context, LoginActivity.class);
							// The host is finished after LoginActivity starts, so Back does not
							// return to the logged-out settings screen.
							startActivity(i);
							((MainActivity) context).finish();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							logoutConfirmDialog.dismiss();
						}
					});
			logoutConfirmDialog.show();

			break;
		}
	}

	ConfirmDialog logoutConfirmDialog;
}
