/*
 * Lets the user pick a place to report. It starts Baidu location updates, and when a GPS or
 * network fix arrives it stops them and runs a nearby POI search around that point, filling a list
 * the user taps to choose from. The current choice lives in selectedLocation and in the adapter's
 * states map. Both are reset when a search is actually sent or when a hand-made place comes back
 * from CreateLocationActivity. The action button returns the chosen place's coordinates, name and
 * an address prefixed with the fix's province, city and district. Handler message 1 shows a wait
 * dialog when locating or searching begins, and message 2 hides it when POI results arrive.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.GPSLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchLocationActivity extends BaseActivity implements
		OnClickListener, OnGetPoiSearchResultListener, BDLocationListener {

	static final String tag = SearchLocationActivity.class.getSimpleName();

	private ListView listView = null;
	private Button searchBtn;
	public EditText searchView;

	/**
	 * 定位相关
	 */
	public LocationClient mLocationClient;
	/**
	 * Coordinate type requested from the location client; lat, lng and the search centre below are
	 * all in this system.
	 */
	private String tempcoor = "bd09ll";
	private BDLocation currentlocation;
	/**
	 * lat and lng stay 0 until a successful fix, and poiSearch treats 0,0 as "no fix yet" and
	 * sends nothing.
	 */
	private double lat = 0;
	private double lng = 0;

	/**
	 * 检索相关
	 */
	public PoiSearch poiSearch;
	/**
	 * Radius passed to PoiNearbySearchOption around the fix, in metres.
	 */
	private int radius = 1000;
	/**
	 * Built from the fix's province, city, district and street, and used as the keyword of the
	 * first automatic search.
	 */
	public String keyword = "";

	/**
	 * 搜索地址结果
	 */
	List<GPSLocation> locationList;
	LocationAdapter adapter;

	private View createLocation;
	static final int REQUEST_FOR_CREATE_LOCATION = 105;

	/**
	 * Stays null until a row is tapped; doAction refuses to return a result while it is null.
	 */
	private GPSLocation selectedLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 首次进入时，输入法不自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initActionBar();

		setContentView(R.layout.fragment_search_location);

		mLocationClient = new LocationClient(this); // 声明LocationClient类
		mLocationClient.registerLocationListener(this); // 注册监听函数
		initLocation();

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);

		searchView = (EditText) findViewById(R.id.searchView);
		// Enter runs a search directly; returning false lets the EditText still handle the key
		// itself.
		searchView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode) {
					hideKeyboard(v);
					poiSearch(searchView.getText().toString());
				}
				return false;
			}
		});

		searchBtn = (Button) findViewById(R.id.btnSearch);
		searchBtn.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.resultView);
		locationList = new ArrayList<GPSLocation>();
		adapter = new LocationAdapter(locationList);
		listView.setAdapter(adapter);
		// Selection is handled by the click listener each row view gets in
		// LocationAdapter.getView, not by this listener.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpterView, View view,
					int position, long id) {
			}
		});

		createLocation = findViewById(R.id.create_location);
		createLocation.setOnClickListener(this);

		// The wait dialog shown here stays up until onGetPoiResult posts message 2.
		if (mLocationClient != null) {
			mLocationClient.start();
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_backbtn:
			finish();
			break;
		case R.id.actionbar_actionbtn:
			doAction();
			break;
		case R.id.btnSearch: {
			hideKeyboard(searchView);

			String searchWord = searchView.getText().toString();
			// An empty query only shows a toast and sends no search.
			if (TextUtils.isEmpty(searchWord)) {
				Toast.makeText(this,
						getString(R.string.alert_search_content),
						Toast.LENGTH_SHORT).show();
				break;
			}

			poiSearch(searchWord);
		}
			break;
		case R.id.create_location: {
			addLocation();
		}
			break;
		}
	}

	private void addLocation() {
		Intent intent = new Intent(this, CreateLocationActivity.class);
		startActivityForResult(intent, REQUEST_FOR_CREATE_LOCATION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled activities change nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_FOR_CREATE_LOCATION:
			addToLocationList(data);
			break;
		}
	}

	/**
	 * The new place takes the current fix's coordinates, or "0.0" and an empty city when there is
	 * no fix, and goes to the top of the list. The states map is cleared first because every row
	 * shifts down by one: a marker stored for position 0 would otherwise appear on the inserted
	 * row.
	 */
	private void addToLocationList(Intent data) {
		adapter.states.clear();
		selectedLocation = null;

		String locationName = data.getStringExtra("locationName");
		String locationDetail = data.getStringExtra("locationDetail");

		String lat = currentlocation != null ? String
				.valueOf(currentlocation.getLatitude()) : "0.0";
		String lng = currentlocation != null ? String
				.valueOf(currentlocation.getLongitude()) : "0.0";
		String city = currentlocation != null ? currentlocation.getCity() : "";
		GPSLocation location = new GPSLocation(null, locationDetail, lat, lng,
				locationName, city, null);

		locationList.add(0, location);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		/**
		 * 采集系统
		 */
		StatService.onResume(this);
	}

	/**
	 * With no fix this returns silently. Otherwise it shows the wait dialog, clears the selection
	 * and asks for the first page of up to 50 POIs matching the words within radius of the fix;
	 * the answer arrives in onGetPoiResult.
	 */
	public void poiSearch(String searchWords) {
		if (lat == 0 && lng == 0) {
			return;
		} else {
			handler.sendEmptyMessage(1);

			adapter.states.clear();
			selectedLocation = null;

			PoiNearbySearchOption option = new PoiNearbySearchOption();
			option.location(new LatLng(lat, lng));
			option.radius(radius);
			option.pageNum(0);
			option.pageCapacity(50);
			option.keyword(searchWords);

			poiSearch.searchNearby(option);
		}
	}

	@Override
	public void onStop() {
		// Stops updates while hidden; onRestart starts them again only if no fix has been stored.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Locating goes on when the user comes back before a fix had arrived.
		if (mLocationClient != null && currentlocation == null) {
			mLocationClient.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 采集系统
		 */
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Releases the POI search instance when the activity is destroyed.
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		super.onDestroy();
	}

	private void initActionBar() {
		setTitle(R.string.caption_report_position);
		showActionButton(true);
		getBackButton().setOnClickListener(this);
		getActionButton().setOnClickListener(this);
	}

	/**
	 * Returns true without inflating anything, so no menu items are added here; the back and
	 * action buttons are wired in initActionBar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			Toast.makeText(this, "返回键", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.action_finish:
			Toast.makeText(this, "确认键", Toast.LENGTH_SHORT).show();
			doAction();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 定位相关
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标系
		option.setScanSpan(5000);// 设置发起定位请求的间隔为5秒
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(false);// 不需要设备方向结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * Builds the returned address from the current fix plus the selected place. For example,
	 * province "P", city "C", district "D" and place address "A" give "P, C, D, A"; with no fix or
	 * an empty province the result is just "A". The prefix comes from the device's fix, not from
	 * the chosen POI.
	 */
	private void doAction() {
		Intent intent = new Intent();
		if (selectedLocation == null) {
			Toast.makeText(this, "请选择上报位置!", Toast.LENGTH_SHORT).show();
		} else {
			StringBuffer address = new StringBuffer();
			if (currentlocation != null
					&& !TextUtils.isEmpty(currentlocation.getProvince())) {
				address.append(currentlocation.getProvince()).append(", ")
						.append(currentlocation.getCity()).append(", ")
						.append(currentlocation.getDistrict()).append(", ");
			}
			address.append(selectedLocation.address);
			
			// Coordinates are put as the strings held in GPSLocation, not as doubles.
			intent.putExtra("lat", selectedLocation.lat);
			intent.putExtra("lng", selectedLocation.lng);
			intent.putExtra("position_detail", address.toString());
			intent.putExtra("position", selectedLocation.locationName);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Single-choice list adapter. states maps a row position, as a string, to whether its marker
	 * is shown, and at most one entry is true after a tap.
	 */
	class LocationAdapter extends BaseAdapter {

		List<GPSLocation> locationList;

		public LocationAdapter(List<GPSLocation> locationList) {
			this.locationList = locationList;
		}

		/**
		 * Replaces only the list reference and does not refresh the view; callers must notify the
		 * adapter themselves.
		 */
		public void setDataSource(List<GPSLocation> locationList) {
			this.locationList = locationList;
		}

		public List<GPSLocation> getDataSource() {
			return locationList;
		}

		@Override
		public int getCount() {
			return locationList.size();
		}

		@Override
		public Object getItem(int index) {
			return locationList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchLocationActivity.this)
						.inflate(R.layout.search_location_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.text_location);
				holder.marker = (ImageView) convertView
						.findViewById(R.id.icon_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind so it captures this row's current position.
			// For example, tapping row 2 after row 0 turns {0:true} into {0:false}, then adds
			// {2:true}, stores row 2 as selectedLocation and redraws the list.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.marker.setVisibility(View.VISIBLE);

					Iterator<String> iterator = states.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();

						if (key.equals(holder.index)) {
							states.put(key, true);
						} else {
							states.put(key, false);
						}
					}

					states.put(String.valueOf(position), true);
					selectedLocation = (GPSLocation) getItem(position);
					adapter.notifyDataSetChanged();
				}
			});

			GPSLocation location = (GPSLocation) getItem(position);
			holder.addressView.setText(location.address);
			holder.nameView.setText(location.locationName);
			// index records which position the recycled view now shows; the click loop compares
			// keys against it.
			holder.index = String.valueOf(position);

			// Visibility must be set in both branches, because a recycled view still carries its
			// previous row's marker state; a missing entry counts as unselected.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				holder.marker.setVisibility(View.INVISIBLE);
			} else {
				holder.marker.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public class ViewHolder {

			public TextView addressView;
			public TextView nameView;
			public ImageView marker;
			public String index;
		}

		HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		Log.e(tag, "POI　Detail result = " + result.toString());
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		Log.e(tag, "POI　result total count = " + result.getTotalPoiNum()
				+ " pages = " + result.getTotalPageNum() + " current page = "
				+ result.getCurrentPageNum());

		// The dialog is hidden before the result is checked, so it also goes away when nothing was
		// found.
		handler.sendEmptyMessage(2);

		// With no POIs the previous rows stay on screen, though their selection was already
		// cleared by poiSearch.
		if (result == null || result.getTotalPoiNum() <= 0) {
			return;
		} else {
			// 填充数据
			locationList.clear();
			// Each POI becomes a GPSLocation; a POI without coordinates gets "0.0" for both.
			for (PoiInfo info : result.getAllPoi()) {
				GPSLocation location = new GPSLocation();
				location.uid = info.uid;
				location.address = info.address;

				location.lat = info.location != null ? String
						.valueOf(info.location.latitude) : "0.0";
				location.lng = info.location != null ? String
						.valueOf(info.location.longitude) : "0.0";
				location.locationName = info.name;
				location.city = info.city;
				location.phone = info.phoneNum;

				locationList.add(location);
				Log.e(tag, location.toString());
			}
			// 更新界面
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// A null callback is ignored, and locating continues.
		if (location == null) {
			return;
		}

		/**
		 * 事件采集
		 */
		StringBuffer sb = new StringBuffer();
		sb.append("\nBrand : ").append(Build.BRAND);
		sb.append("\nModel : ").append(Build.MODEL);
		sb.append("\nTime : ").append(location.getTime());
		sb.append("\nError code : ").append(location.getLocType());
		sb.append("\nLatitude : ").append(location.getLatitude());
		sb.append("\nLontitude : ").append(location.getLongitude());
		sb.append("\nRadius : ").append(location.getRadius());
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nSpeed : ").append(location.getSpeed());
			sb.append("\nSatellite : ").append(location.getSatelliteNumber());
			sb.append("\nDirection : ").append(location.getDirection());
			sb.append("\nProvince : ").append(location.getProvince());
			sb.append("\nCity : ").append(location.getCity());
			sb.append("\nDistrict : ").append(location.getDistrict());
			sb.append("\nStreet : ").append(location.getStreet());
			sb.append("\nAddr : ").append(location.getAddrStr());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\nProvince : ").append(location.getProvince());
			sb.append("\nCity : ").append(location.getCity());
			sb.append("\nDistrict : ").append(location.getDistrict());
			sb.append("\nStreet : ").append(location.getStreet());
			sb.append("\nAddr : ").append(location.getAddrStr());
			sb.append("\nOperationers : ").append(location.getOperators());
		}
		Log.e(tag, sb.toString());
		StatService.reportError(this, sb.toString());

		// 定位成功
		if (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
			currentlocation = location;
			lat = location.getLatitude();
			lng = location.getLongitude();
			keyword = new StringBuilder(String.valueOf(location.getProvince())).append(" ")
					.append(location.getCity()).append(" ")
					.append(location.getDistrict()).append(" ")
					.append(location.getStreet()).toString();

			/**
			 * 搜索相关
			 */
			if (mLocationClient != null) {
				mLocationClient.stop();
			}

			poiSearch(keyword);
		} else {
			// 定位失败，重新请求定位
			Log.e(tag, "定位失败，服务器返回值 ==" + location.getLocType());
			// Any other location type asks the client for another fix.
			mLocationClient.requestLocation();
		}
	}

	protected WaitDialog mWaitDialog;

	/**
	 * Returns early while a dialog is already showing, so the messages from onCreate and poiSearch
	 * do not stack dialogs.
	 */
	protected void showWaitDialog(boolean cancelable) {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			return;
		}
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setCancelable(cancelable);
		mWaitDialog.setCanceledOnTouchOutside(false);
		if (cancelable) {
			mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		mWaitDialog.show();
	}

	/**
	 * Dismisses the dialog and drops the reference so the next showWaitDialog creates a new one.
	 */
	protected void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Runs on the main thread: what 1 shows a cancelable wait dialog, what 2 hides it, and other
	 * values are ignored.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showWaitDialog(true);
				break;
			case 2:
				hideWaitDialog();
				break;
			default:
				break;
			}
		}
	};

}
