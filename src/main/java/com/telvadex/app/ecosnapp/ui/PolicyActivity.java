/*
 * Shows the user agreement and privacy policy page, where the back button just closes the
 * activity.
 */
package com.telvadex.app.ecosnapp.ui;

import android.os.Bundle;
import android.view.View;

import com.telvadex.app.ecosnapp.R;

// 用户协议与隐私政策
public class PolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		setTitle(R.string.policy_header);
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
