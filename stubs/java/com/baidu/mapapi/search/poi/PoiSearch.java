// Stand-in for the Baidu map SDK's PoiSearch. Nearby searches are answered from the "places" of the
// JSON file named by the system property baidu.data (default stubs/data/baidu.json); results are
// delivered on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Places within radius metres whose name or address contains any keyword word (all places for an
	 * empty keyword), nearest first, cut to page pageNum. Returns false once destroyed.
	 */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (destroyed) {
			return false;
		}
		final List<PoiInfo> matched = new ArrayList<PoiInfo>();
		String[] words = option.keyword.trim().split("\\s+");
		try {
			String path = System.getProperty("baidu.data", "stubs/data/baidu.json");
			JSONArray places = new JSONObject(new String(Files.readAllBytes(Paths.get(path)),
					StandardCharsets.UTF_8)).getJSONArray("places");
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				PoiInfo info = new PoiInfo();
				info.uid = place.getString("uid");
				info.name = place.getString("name");
				info.address = place.getString("address");
				info.city = place.getString("city");
				info.phoneNum = place.optString("phone");
				info.location = new LatLng(place.getDouble("latitude"), place.getDouble("longitude"));
				if (distance(option.location, info.location) <= option.radius && matches(info, words)) {
					matched.add(info);
				}
			}
		} catch (Exception e) {
			// A missing or malformed data file is not reported: the listener gets an empty page
			// with a total of 0 and no error code, unlike the SDK, which reports search errors.
			matched.clear();
		}
		matched.sort(new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(option.location, a.location), distance(option.location, b.location));
			}
		});
		int total = matched.size();
		int from = Math.min(total, option.pageNum * option.pageCapacity);
		int to = Math.min(total, from + option.pageCapacity);
		final PoiResult result = new PoiResult(total, (total + option.pageCapacity - 1) / option.pageCapacity,
				option.pageNum, new ArrayList<PoiInfo>(matched.subList(from, to)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static boolean matches(PoiInfo info, String[] words) {
		for (String word : words) {
			if (info.name.contains(word) || info.address.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** Haversine distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
