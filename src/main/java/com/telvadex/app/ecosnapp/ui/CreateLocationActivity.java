/*
 * Screen where the user enters a location name and a detailed address and returns them to the
 * activity that launched it. The inherited action bar is retitled and its action button shown.
 * Both bar buttons and the menu's home and finish items lead to finish or doAction. doAction
 * accepts input only when both fields are non-empty, then returns them as the extras locationName
 * and locationDetail with RESULT_OK. Backing out finishes without setResult, so the caller gets
 * RESULT_CANCELED.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvadex.app.ecosnapp.R;

/**
 * 创建自定义地址页面
 * 
 */
public class CreateLocationActivity extends BaseActivity implements View.OnClickListener {

	final static String tag = CreateLocationActivity.class.getSimpleName();
	private EditText locationName;
	private EditText detailLocation;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even if a text field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// This private method is separate from the base class's own initActionBar. It runs after
		// super.onCreate, which has already built the bar views it retitles and wires.
		initActionBar();
		setContentView(R.layout.create_location);
		locationName = (EditText) findViewById(R.id.edit_location_title);
		detailLocation = (EditText) findViewById(R.id.edit_detail_location);

	}

	@Override
	public void onClick(View v) {
		// Only the two bar buttons have this activity as their listener; any other id falls
		// through and does nothing.
		switch (v.getId()) {
		case R.id.actionbar_backbtn:
			finish();
			break;
		case R.id.actionbar_actionbtn:
			doAction();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 标题栏的初始化
	 */
	private void initActionBar() {
		setTitle(R.string.caption_report_position);
		showActionButton(true);
		getBackButton().setOnClickListener(this);
		getActionButton().setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true, unlike the base's false, lets the menu be shown; no items are inflated
		// here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Toast.makeText(this, "返回键", Toast.LENGTH_SHORT).show();
			finish();
		} else if (id == R.id.action_finish) {
			Toast.makeText(this, "确认键", Toast.LENGTH_SHORT).show();
			doAction();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 保存并返回自己的数据给父界面
	 */
	private void doAction() {
		String name = locationName.getText().toString();
		String detail = detailLocation.getText().toString();

		// The name is checked first, so with both fields empty only the name prompt appears. Text
		// of only spaces passes, because TextUtils.isEmpty tests just null and zero length.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入位置名称！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detail)) {
			Toast.makeText(this, "请输入详细地址！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("locationName", name);
			intent.putExtra("locationDetail", detail);

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
