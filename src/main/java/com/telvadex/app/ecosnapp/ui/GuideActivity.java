/*
 * Shows the four first-use guide pages full screen in a ViewPager. The session ID and forward
 * target from the launching intent are passed to the adapter, which handles the button on the last
 * page.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.telvadex.app.ecosnapp.R;

import java.util.Arrays;
import java.util.List;

// 首次使用引导页，最后一页的start_btn由ViewPagerAdapter处理
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);

		// The list order is the order the pages are swiped through; guide_4 is last.
		List<Integer> pages = Arrays.asList(R.layout.guide_1, R.layout.guide_2,
				R.layout.guide_3, R.layout.guide_4);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new ViewPagerAdapter(pages, this,
				getIntent().getStringExtra("session_id"),
				getIntent().getStringExtra(HomeStrategyFragment.FORWARD)));
	}
}
