// Stand-in for the Baidu location SDK's LocationClient. The fix is read from the JSON file named by
// the system property baidu.data (default stubs/data/baidu.json), object "fix"; with no readable
// file a TypeServerError location is delivered. Deliveries run on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Delivers a fix at once, then every scanSpan ms until stop() when scanSpan >= 1000. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** One more fix, delivered 1 s later (a new fix takes time) while the client is started. */
	public void requestLocation() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		}, 1000);
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = readFix();
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation readFix() {
		BDLocation location = new BDLocation();
		try {
			String path = System.getProperty("baidu.data", "stubs/data/baidu.json");
			JSONObject fix = new JSONObject(new String(Files.readAllBytes(Paths.get(path)),
					StandardCharsets.UTF_8)).getJSONObject("fix");
			location.locType = fix.getInt("locType");
			location.time = fix.getString("time");
			location.latitude = fix.getDouble("latitude");
			location.longitude = fix.getDouble("longitude");
			location.radius = (float) fix.getDouble("radius");
			location.speed = (float) fix.optDouble("speed", 0);
			location.satelliteNumber = fix.optInt("satellites");
			location.direction = option.needDeviceDirect ? (float) fix.optDouble("direction", 0) : 0;
			location.operators = fix.optInt("operators");
			if (option.isNeedAddress) {
				location.province = fix.getString("province");
				location.city = fix.getString("city");
				location.district = fix.getString("district");
				location.street = fix.getString("street");
				location.addrStr = fix.getString("address");
			}
		} catch (Exception e) {
			location = new BDLocation();
		}
		return location;
	}
}
