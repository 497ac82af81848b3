/*
 * Builds a dialog in code with a title, a province wheel, a city wheel and cancel and confirm
 * buttons, then reports the chosen province and city strings to an ICustomProvinceCityListener.
 * The constructor builds the whole view tree at once, so setProvinces can swap the province
 * adapter right away. setCities must run before showDialog, which builds the city wheel from the
 * stored province index. Both buttons are routed through onClick by their ids, and confirm stores
 * the chosen indices so the next showDialog reopens at them.
 */
package kankan.wheel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 自定义的省-市 滚动选择器
 */
public class ProvinceCityPicker implements View.OnClickListener {
	/** 省平级市的数组集合 */
	private List<String[]> cities;

	// 交互接口
	public interface ICustomProvinceCityListener {
		/**
		 * Called after the dialog is dismissed, with the strings at the wheels' current indices.
		 */
		public void onSet(String province, String city);

		/**
		 * Called after the dialog is dismissed; nothing is stored.
		 */
		public void onCancel();
	}

	private WheelView provincePicker;
	private WheelView cityPicker;
	private TextView titleView;
	private Button btn_set;
	private Button btn_cancel;
	/**
	 * Set while the province wheel scrolls, so the change listener waits for the scroll to finish.
	 */
	private boolean scrolling = false;

	// constants
	private final int SET = 102;
	/**
	 * Used as the two buttons' view ids, which onClick switches on.
	 */
	private final int CANCEL = 103;

	private ICustomProvinceCityListener iCustomProvinceCityListener = null;

	private Activity activity;
	private Dialog dialog;
	/**
	 * The province adapter is built from this default in the constructor, before setProvinces can
	 * replace it.
	 */
	private String[] provinces = { "USA" };

	/**
	 * Updated only on confirm with a listener set, and read by showDialog to place both wheels.
	 */
	private int provinceSelectedIndex = 0;
	private int citySelectedIndex = 0;

	/*******************************************************************
	 * 展示省平级市的自定义选择器
	 * 
	 * @param activity
	 * @param customProvinceCityListener
	 ********************************************************************/
	public ProvinceCityPicker(Activity activity,
			ICustomProvinceCityListener customProvinceCityListener) {
		this.activity = activity;
		this.iCustomProvinceCityListener = customProvinceCityListener;
		// The layout is built here, so provincePicker exists before any setter or showDialog call.
		dialog = new Dialog(this.activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = getProvinceCityPickerLayout();
		dialog.setContentView(dialogView);
	}

	/*******************************************************************
	 * 生成dialog布局文件
	 ********************************************************************/
	public View getProvinceCityPickerLayout() {
		LinearLayout.LayoutParams linear_match_match = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams linear_wrap_wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width 200 and weight 1 for every wheel and button, so the two in a row get equal shares.
		LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(200,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		LinearLayout linear_main = new LinearLayout(activity);
		linear_main.setLayoutParams(linear_match_match); // 填充满父类
		linear_main.setOrientation(LinearLayout.VERTICAL); // 垂直
		linear_main.setGravity(Gravity.CENTER); // 内部元素居中

		LinearLayout linear_child = new LinearLayout(activity);
		linear_child.setLayoutParams(linear_wrap_wrap); // 包裹住子类
		linear_child.setOrientation(LinearLayout.VERTICAL); // 垂直排列

		LinearLayout linear_top = new LinearLayout(activity);
		// Margins on the shared match-parent params are set just before each row takes them.
		linear_match_match.leftMargin = 10;
		linear_top.setLayoutParams(linear_match_match);

		titleView = new TextView(activity);
		titleView.setText("    确定地方"); // 标题
		titleView.setTextSize(17f);
		titleView.setTextColor(0xFF5ED6EF); // 字体为蓝色
		linear_top.addView(titleView);

		LinearLayout linear_picker = new LinearLayout(activity);

		linear_match_match.leftMargin = 0;
		linear_match_match.topMargin = 8;
		linear_match_match.bottomMargin = 8;

		linear_picker.setLayoutParams(linear_match_match);
		provincePicker = new WheelView(activity);
		cityPicker = new WheelView(activity);

		provincePicker.setLayoutParams(button_params); // 等分父类
		cityPicker.setLayoutParams(button_params); // 等分父类

		// The province wheel shows 3 rows and the city wheel 5.
		provincePicker.setVisibleItems(3);
		cityPicker.setVisibleItems(5);

		// The city wheel gets no adapter here; showDialog or a province change fills it.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				activity, provinces);
		adapter.setTextSize(18);
		provincePicker.setViewAdapter(adapter);

		provincePicker.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(cityPicker, cities, newValue);

				}
			}
		});

		provincePicker.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			// One rebuild, from the province the wheel came to rest on.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(cityPicker, cities,
						provincePicker.getCurrentItem());
			}
		});

		linear_picker.addView(provincePicker);
		linear_picker.addView(cityPicker);

		LinearLayout linear_bottom = new LinearLayout(activity);
		linear_match_match.topMargin = 8;
		linear_bottom.setLayoutParams(linear_match_match);

		btn_set = new Button(activity);
		btn_set.setBackgroundColor(Color.WHITE);
		btn_set.setLayoutParams(button_params);
		btn_set.setText("确定");
		btn_set.setId(SET);
		btn_set.setOnClickListener(this);
		btn_cancel = new Button(activity);
		btn_cancel.setBackgroundColor(Color.WHITE);
		btn_cancel.setLayoutParams(button_params);
		btn_cancel.setText("取消");
		btn_cancel.setId(CANCEL);
		btn_cancel.setOnClickListener(this);
		// Cancel is added first, so it sits on the left and confirm on the right.
		linear_bottom.addView(btn_cancel);
		linear_bottom.addView(btn_set);
		linear_child.addView(linear_top);
		linear_child.addView(linear_picker);
		linear_child.addView(linear_bottom);
		linear_main.addView(linear_child);
		linear_main.setBackgroundColor(Color.WHITE);
		return linear_main;
	}

	/*******
	 * 更新市并且设置最近一个WheelVIew 为0 位置
	 * 
	 * @param city
	 *            市的动态View
	 * @param cities
	 *            市数据的二维数组
	 * @param index
	 *            市表的索引
	 */
	private void updateCities(WheelView city, List<String[]> cities, int index) {
		// Throws if cities is unset or holds fewer arrays than index + 1.
		String[] cityStr = cities.get(index);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				activity, cityStr);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		// Reset to 0 since the previous city index may not exist in the new array.
		city.setCurrentItem(0); // Setting the current item after setting an
								// adapter
	}

	/**
	 * @param provinceStr
	 *            给省平级市提供外部提供省数据
	 */
	public void setProvinces(String[] provinceStr) {
		// Only the province adapter is replaced; the current item, the stored indices and the
		// cities list stay as they were.
		provinces = provinceStr;
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				activity, provinces);
		adapter.setTextSize(18);
		provincePicker.setViewAdapter(adapter);
	}

	/*******
	 * 给省平级市外部提供市数据
	 * 
	 * @param citiesStr
	 */
	public void setCities(List<String[]> citiesStr) {
		// Only the reference is stored; the city wheel follows on the next showDialog or province
		// change.
		cities = citiesStr;
	}

	/*******************************************************************
	 * 展示dialog
	 ********************************************************************/
	public void showDialog() {
		// Province is set before city. If the province change fires the change listener, that
		// listener rebuilds the city wheel at 0, which would overwrite a city index set earlier.
		// The cities are built first, as no change event comes when the province index stays.
		if (!dialog.isShowing()) {
			updateCities(cityPicker, cities, provinceSelectedIndex);
			provincePicker.setCurrentItem(provinceSelectedIndex);
			cityPicker.setCurrentItem(citySelectedIndex);
			// Shown last, so it opens with both wheels already placed.
			dialog.show();
		}
	}

	/*******************************************************************
	 * dismiss dialog
	 ********************************************************************/
	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The ids come from setId in the layout builder, one per button.
		switch (v.getId()) {

		case SET: {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (iCustomProvinceCityListener != null) {
				// Indices are saved only when a listener exists, so without one the next
				// showDialog reuses the old ones.
				provinceSelectedIndex = provincePicker.getCurrentItem();
				String provinceStr = provinces[provinceSelectedIndex];

				citySelectedIndex = cityPicker.getCurrentItem();
				// For example, province 2 and city 1 read cities.get(2)[1]; the city index must
				// lie within that province's array.
				String cityStr = cities.get(provinceSelectedIndex)[citySelectedIndex];
				iCustomProvinceCityListener.onSet(provinceStr, cityStr);
			}
			break;
		}
		case CANCEL: {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (iCustomProvinceCityListener != null) {
				iCustomProvinceCityListener.onCancel();
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 省份适配器
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected ProvinceAdapter(Context context) {
			// Inflates city_holo_layout and writes each item's text into its city_name view.
			super(context, R.layout.city_holo_layout, NO_RESOURCE);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Reads the provinces field on each call, so a later setProvinces is reflected here.
			return provinces.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return provinces[index];
		}
	}
}
