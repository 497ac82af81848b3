/*
 * Shows the installed app's version name, read from the package manager, in the about page's
 * version text.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

// 关于：应用名称和版本
public class SettingAboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting_about,
				container, false);
		TextView textVersion = (TextView) rootView.findViewById(R.id.setting_about_version);
		try {
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			textVersion.setText(getString(R.string.setting_about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rootView;
	}
}
