// Stand-in for the XListView library: a ListView with a pull-down refresh header and a
// "load more" footer, both built in code.
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footerView;
	private final int headerHeight;
	private float lastY = -1;
	private boolean refreshing;
	private boolean pullLoadEnable;
	private boolean loading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerHint.setTextColor(Color.GRAY);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerTime.setTextSize(12);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footerView = new TextView(context);
		footerView.setText("加载更多");
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
		footerView.setVisibility(GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			// The header collapses at once, where the library scrolls it back with an animation.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setText("加载更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerView.setText("正在加载…");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerContent.getLayoutParams().height;
			if (getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				setHeaderHeight(visible + (int) (dy / 1.8f));
				if (!refreshing) {
					headerHint.setText(headerContent.getLayoutParams().height > headerHeight ? "松开刷新" : "下拉刷新");
				}
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
					refreshing = true;
					headerHint.setText("正在刷新");
					if (listener != null) {
						listener.onRefresh();
					}
				}
				setHeaderHeight(refreshing ? headerHeight : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only from this check at the last row when idle, or from a footer click.
		// Unlike the library, there is no pull-up gesture on the footer.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
