/*
 * Base activity for screens that share a custom action bar. onCreate gets the application object
 * and the input-method service, creates the title stack and inflates the bar. Later calls reach
 * the bar's title view and its two buttons through setTitle, the show methods and the getters, so
 * none of them may run before onCreate. Each touch goes first to every registered MyTouchListener
 * and then to normal dispatch; a touch-down that no view consumes hides the soft keyboard.
 * StatService is told of each resume and pause.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;

import java.util.ArrayList;
import java.util.Stack;

public class BaseActivity extends SherlockFragmentActivity {
	private ActionBar actionBar;
	private View customView; // 自定义actionbar
	private TextView titleView; // 标题

	public InputMethodManager imm;
	public Stack<String> titleStack;
	private ImageButton backBtn; // 返回按钮
	private ImageButton actionBtn; // Action按钮
	public ReporterApplication application;

	/**
	 * Listeners are called in registration order on every dispatched event. One added twice is
	 * called twice, and one remove drops only its first copy.
	 */
	public ArrayList<MyTouchListener> listeners = new ArrayList<BaseActivity.MyTouchListener>();

	/**
	 * 接收Activity分发的触摸事件
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	public void registerTouchListener(MyTouchListener listener) {
		listeners.add(listener);
	}

	// 注销监听
	public void unRegisterListener(MyTouchListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (ReporterApplication) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleStack = new Stack<String>();

		initActionBar();
	}

	/**
	 * 标题栏的初始化
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar);
		customView = actionBar.getCustomView();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title));
		// 标题
		titleView = (TextView) customView.findViewById(R.id.actionbar_title);
		// The register header is the title until a subclass calls setTitle.
		titleView.setText(R.string.header_register);
		// 左侧Back按钮
		backBtn = (ImageButton) customView.findViewById(R.id.actionbar_backbtn);

		actionBtn = (ImageButton) customView.findViewById(R.id.actionbar_actionbtn);

		// INVISIBLE rather than GONE keeps the button's space in the bar, so the title does not
		// shift when the button is shown.
		showActionButton(false);

	}

	@Override
	public void setTitle(int rid) {
		titleView.setText(rid);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void showActionButton(boolean enable) {
		if (enable) {
			actionBtn.setVisibility(View.VISIBLE);
		} else {
			actionBtn.setVisibility(View.INVISIBLE);
		}
	}

	public void showBackButton(boolean flag) {
		if (flag) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}
	}

	public void pushTitle(int titleID) {
		titleStack.push(getString(titleID));
		setTitle(getString(titleID));
	}

	public void popTitle() {
		// The bottom entry is never popped. After pushTitle(A) and pushTitle(B), two pops both
		// show A. pushTitle must have run once first, since lastElement on an empty stack throws.
		if (titleStack.size() > 1) {
			titleStack.pop();
		}
		setTitle(titleStack.lastElement());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu unless a subclass overrides this.
		return false;
	}

	public ActionBar getMyActionBar() {
		return actionBar;
	}

	public ImageButton getBackButton() {
		return backBtn;
	}

	public ImageButton getActionButton() {
		return actionBtn;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners see every event before any view, including events a child later consumes, and
		// their handling does not change the return value. A listener must not register or
		// unregister inside this loop, or the iterator throws ConcurrentModificationException.
		for (MyTouchListener listener : listeners) {
			listener.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets events no view consumed, so only taps on empty areas
		// hide the keyboard. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 隐藏输入法，标准方法
	 * @param v EditText
	 */
	public void hideKeyboard(View v) {
		if (imm.isActive()) {
			// Flag 0 puts no HIDE_NOT_ALWAYS limit on the hide, unlike onTouchEvent.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

}
