/*
 * Keeps a process-wide handle to the application and tracks every live activity so they can all be
 * closed together. Activities enter the list when created and leave it when destroyed, through
 * lifecycle callbacks registered in onCreate. The class also holds the server's latest version
 * info, and hasUpgrade compares it against the installed versionCode. Screen height and dp
 * conversion read the current display metrics on each call.
 */
package com.telvadex.app.ecosnapp;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.telvadex.app.ecosnapp.model.Version;
import com.telvadex.app.ecosnapp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReporterApplication extends Application {
	public static boolean isUpgradeAlert = false;
	public static Logger logger = new Logger();

	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the application has
	 * been created.
	 */
	private static ReporterApplication instance;
	private Version serverVersion;
	/**
	 * Holds activities in creation order, and only while each one is between its created and
	 * destroyed callbacks.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 记录所有打开的Activity，退出时逐个关闭
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static ReporterApplication getInstance() {
		return instance;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 3 dp at density
	 * 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public int dip2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 当前安装包的versionCode */
	public int getCurrentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error(e);
			// A result of 0 makes hasUpgrade true for any server version above 0.
			return 0;
		}
	}

	public Version getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(Version version) {
		this.serverVersion = version;
	}

	/** 服务器版本比当前版本新时返回true */
	public boolean hasUpgrade() {
		// Returns false until setServerVersion has stored a non-null version.
		return serverVersion != null && serverVersion.getServerVersion() > getCurrentVersion();
	}

	/** 关闭所有Activity并结束进程 */
	public void onDestroy() {
		// Iterates over a copy, so activities leaving the list during finish cannot disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Nothing runs after this call, because the process ends here.
		Process.killProcess(Process.myPid());
	}
}
