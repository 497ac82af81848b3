// Stand-in for the android-wheel library's WheelView: shows visibleItems rows around the current
// item (in the middle, highlighted) and moves one row per row height dragged.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private float lastY;
	private float downY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Indexes outside the adapter's items are ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Rows above the first and below the last item are kept as invisible spacers. */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			// Every row is built from a fresh adapter view with a null convertView, where the
			// library passes recycled views. Rows outside the items borrow item 0 and are hidden,
			// where the library asks the adapter for an empty item.
			View row = viewAdapter.getItem(i >= 0 && i < count ? i : 0, null, this);
			if (i < 0 || i >= count) {
				row.setVisibility(INVISIBLE);
			} else if (i == currentItem) {
				row.setBackgroundColor(0x2200A0E0);
			} else {
				row.setAlpha(0.4f);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext())
					.getScaledTouchSlop()) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int rowHeight = Math.max(1, getHeight() / visibleItems);
				int steps = (int) ((event.getY() - lastY) / rowHeight);
				if (steps != 0) {
					lastY += steps * rowHeight;
					int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - steps));
					setCurrentItem(target);
				}
			}
			break;
		// Scrolling ends as soon as the finger lifts. Unlike the library, there is no fling and no
		// snapping animation, so the current item stays wherever the drag left it.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
