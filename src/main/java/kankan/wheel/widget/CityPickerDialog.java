/*
 * Shows a dialog with two wheels: provinces on the left, and on the right the cities of whichever
 * province is current. Confirm reports both chosen strings to a listener. onCreate builds the
 * adapters from the provinces and cities fields and reads the city list at once, so setProvinces
 * and setCities must run before the first show. The change and scroll listeners share the
 * scrolling flag, so the city wheel is rebuilt once a fling settles. Confirm stores the chosen
 * indices, and showDialog moves the wheels back to them.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.telvadex.app.ecosnapp.R;

import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CityPickerDialog extends Dialog {

	static final String tag = CityPickerDialog.class.getSimpleName();
	/** 省平级市的数组集合 */
	private List<String[]> cities;
	private WheelView provincePickerBig;
	private WheelView cityPickerBig;
	/**
	 * True between scroll start and finish; while set, change events do not rebuild the city
	 * wheel.
	 */
	private boolean scrolling = false;
	/**
	 * Entry i of cities holds the cities of provinces[i], so the list needs at least as many
	 * arrays as there are provinces.
	 */
	private String[] provinces = { "USA" };
	private ProvinceCityPicker.ICustomProvinceCityListener iCustomProvinceCityListener = null;
	/**
	 * Both indices change only on confirm with a listener set; showDialog moves the wheels back to
	 * them.
	 */
	private int provinceSelectedIndex = 0;
	private int citySelectedIndex = 0;
	Context context;
	private Button btn_confirm;
	private Button btn_cancel;

	public CityPickerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setiCustomProvinceCityListener(
			ProvinceCityPicker.ICustomProvinceCityListener iCustomProvinceCityListener) {
		this.iCustomProvinceCityListener = iCustomProvinceCityListener;
	}

	/**
	 * show() comes first because on the first show it runs onCreate, which creates the wheels
	 * these calls use.
	 */
	public void showDialog() {
		if (!this.isShowing()) {
			this.show();
			// The province goes first: if its index changes, the change listener rebuilds the city
			// wheel at 0, so the city index has to be set afterwards.
			provincePickerBig.setCurrentItem(provinceSelectedIndex);
			cityPickerBig.setCurrentItem(citySelectedIndex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_picker_dialog);
		Log.d(tag, "onCreate ==================");

		provincePickerBig = (WheelView) findViewById(R.id.id_province);
		cityPickerBig = (WheelView) findViewById(R.id.id_city);

		provincePickerBig.setVisibleItems(6);
		cityPickerBig.setVisibleItems(6);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, provinces);
		adapter.setTextSize(19);
		provincePickerBig.setViewAdapter(adapter);
		// The first province's cities, as no change event comes while the index stays 0.
		updateCities(cityPickerBig, cities, provincePickerBig.getCurrentItem());
		// Skipped while scrolling, so a fling across five provinces rebuilds the city wheel once,
		// not five times.
		provincePickerBig.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(cityPickerBig, cities, newValue);
				}
			}
		});

		provincePickerBig.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			// Rebuilds once, from the province the wheel settled on.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(cityPickerBig, cities,
						provincePickerBig.getCurrentItem());
			}
		});

		btn_confirm = (Button) findViewById(R.id.dialog_button_ok);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();// 隐藏
				if (iCustomProvinceCityListener != null) {
					provinceSelectedIndex = provincePickerBig
							.getCurrentItem();
					String provinceStr = provinces[provinceSelectedIndex];

					citySelectedIndex = cityPickerBig.getCurrentItem();
					// Province index picks the array and city index the entry, e.g. 1 and 3 read
					// cities.get(1)[3].
					String cityStr = cities.get(provinceSelectedIndex)[citySelectedIndex];
					iCustomProvinceCityListener.onSet(provinceStr, cityStr);
				}
			}
		});
		btn_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();// 隐藏

				if (iCustomProvinceCityListener != null) {
					iCustomProvinceCityListener.onCancel();
				}
			}
		});

	}

	
	/**
	 * @param provinceStr
	 *            给省平级市提供外部提供省数据
	 */
	public void setProvinces(String[] provinceStr) {
		provinces = provinceStr;
	}
	
	
	/*******
	 * 给省平级市外部提供市数据
	 * 
	 * @param citiesStr
	 */
	public void setCities(List<String[]> citiesStr) {
		cities = citiesStr;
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
		// Throws if cities was never set or index is at or past its size.
		String[] cityStr = cities.get(index);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, cityStr);
		adapter.setTextSize(19);
		city.setViewAdapter(adapter);
		// Reset to 0 because the old city index may be past the end of the new, shorter array.
		city.setCurrentItem(0); // Setting the current item after setting an
								// adapter
	}
	

}
