/*
 * Provides standalone static helpers with no shared state: number, size and date formatting,
 * showing and hiding the soft keyboard, external storage and server reachability checks, battery
 * and Wi-Fi readings, and comparing and installing app versions. getAppVersionCode feeds
 * isValidUpdate; the other methods stand alone.
 */
package com.telvadex.app.ecosnapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    /**
     * convert time number to time format. a single digit gets a leading zero
     *
     * @param time long parameter
     * @return at least two digits String
     */
    public static String timeFormat(long time) {
        // Pads only one-character results. For example, 7 gives "07" and 12 gives "12", while -5
        // is already two characters and stays "-5".
        String tmp = time + "";
        if (tmp.length() == 1) {
            tmp = "0" + tmp;
        }
        return tmp;
    }


	/**
	 * 格式化文件大小
	 */
	public static String formatSizeMB(long fileSize) {
		// Truncates rather than rounds to tenths of a megabyte. For example, 1,600,000 bytes is
		// 1.5259 MB, times 10 is 15.259, cut to 15, divided by 10 gives "1.5MB".
		float sizeMB = fileSize / 1024F / 1024F;
		int sizeInTenthsMB = (int)(sizeMB * 10);
		float sizeResult = sizeInTenthsMB / 10F;
		String strSize = String.valueOf(sizeResult);
		return new StringBuilder(strSize).append("MB").toString();
	}

    /**
     * check whether SDCard exits
     *
     * @return return true if SDCard is available
     */
    public static boolean checkMediaAvailable() {
        String sdState = Environment.getExternalStorageState();
        return sdState.equals(Environment.MEDIA_MOUNTED);
    }

	/**
	 * Works from the currently focused view's window token and does nothing when no view has
	 * focus.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v != null) {
			im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    /**
     * 显示输入法
     *
     * @param view
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏输入法
     *
     * @param view
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * convert date to date string
     */
    public static String DateToStr(Date date, String formatStr) {
        // Builds a new SimpleDateFormat on each call with Locale.CHINA, so month and day names
        // follow that locale.
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.CHINA);
        return format.format(date);
    }

    /**
     * conver long(milliseconds) to date string
     */
    public static String LongToDateStr(long date, String formatStr) {
        // Stays null when formatting throws, for example on an invalid pattern, so callers receive
        // null instead of an exception.
        String result = null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            result = DateToStr(c.getTime(), formatStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * wrap thread sleep
     */
    public static void sleep(long millis) {
        try {
            // An interruption is swallowed and the method simply returns early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static float getAppVersionCode(Context context) {
		// The value comes from versionName parsed as a float, for example "1.2" gives 1.2. It
		// stays 1.0 if the package is not found.
		float versionCode = 1.0F;
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = Float.parseFloat(pinfo.versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return versionCode;
	}

	public static String getConnectedHostIpAddress(WifiManager wifiManager) {
		String ipAddress = "";
		if (wifiManager != null && wifiManager.getConnectionInfo() != null){
			 // Returns "" when there is no manager, no connection info, or an address of 0;
			 // otherwise it returns the dotted form from Formatter.
			 int ipAsInt = wifiManager.getConnectionInfo().getIpAddress();
			 if (ipAsInt != 0){
				 ipAddress = Formatter.formatIpAddress(ipAsInt);
			 }
		}
		return ipAddress;
	}

	public static boolean isCheckValidServer(String addr, String port){
		// True only if a socket to addr:port opens and its input stream can be obtained. Any
		// exception, including a non-numeric port, gives false, and the socket is closed in
		// finally either way.
		boolean result = true;
		Socket socket = null;
		try {
			socket = new Socket(addr, Integer.valueOf(port));
			socket.setSoTimeout(5000);
			InputStream is = socket.getInputStream();
			is.close();
		} catch (Exception e) {
			Log.e("CommonUtils.isCheckValidServer", "access to server failure - " + addr + ":" + port, e);
			result = false;
		}finally{
			if (socket != null){
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

    public static int getBatteryStatus(Context context) {
        // Registering a null receiver returns the sticky battery intent without registering
        // anything. The result is the raw EXTRA_LEVEL, not scaled by EXTRA_SCALE, or -1 if the
        // extra is absent.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public static int getWifiLinkSpeed(Context context){
        WifiManager wman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wman.getConnectionInfo();
        // The link speed in WifiInfo.LINK_SPEED_UNITS, which is Mbps.
        return info.getLinkSpeed();
    }

	//sd卡是否存在
	public static boolean isAvailableExternalMemory() {
		// Performs the same mounted-state check as checkMediaAvailable.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? true : false;
	}

	//安装
	public static void installApk(Context context, File apkFile) {
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

    //新的版本号是否有效（比旧版本大）
    public static boolean isValidUpdate(Context context, float newCode) {
        float oldCode = getAppVersionCode(context);
        // Strictly greater. For example, installed "1.2" with newCode 1.3 gives true, and with 1.2
        // gives false.
        if (newCode > oldCode){
            return true;
        }
        return false;
    }
}
