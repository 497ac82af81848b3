/*
 * Hosts the app's main screen, a four-tab radio bar that swaps fragments in one container and
 * keeps header titles in step through pushTitle and popTitle, and runs a background update check.
 * getServerVersion fetches version JSON on a worker thread, parses it with VersionParser and posts
 * to the field handler, which shows checkVersion or noNewVersion on the UI thread. Accepting the
 * update goes through createNotification, which must run first because it sets up the shared
 * notification, views and pending intent, and then createThread. createThread downloads the
 * package with downloadUpdateFile, checks its signature with hasSameSignature and opens the
 * installer.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;
import com.telvadex.app.ecosnapp.model.Version;
import com.telvadex.app.ecosnapp.utils.FileUtil;
import com.telvadex.app.ecosnapp.utils.HttpClient;
import com.telvadex.app.ecosnapp.utils.JSONParser;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	static final String tag = MainActivity.class.getSimpleName();
	public HomeFragment homeFrag;
	public HistoryFragment historyFrag;
	public ReportFragment reportFrag;
	public SettingFragment settingFrag;
	ReporterApplication application;
	
	/**
	 * Static so other screens can read it; it is filled from the launching intent's "session_id"
	 * extra in onCreate and set back to null in onDestroy.
	 */
	public static String sessionID; 

	/**
	 * Set by the first back press on an empty back stack and cleared by a posted runnable 2000 ms
	 * later, so only a second press inside that window reaches the application's onDestroy.
	 */
	boolean doubleBackToExitPressedOnce = false;
	
	/**
	 * What values for messages sent by createThread's download runnable to its local handler;
	 * DOWN_OK is used only after the file has downloaded and passed hasSameSignature.
	 */
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	
	/**
	 * The same id is passed to every notify call, so each progress, success or failure update
	 * replaces the one download notification instead of adding a new one.
	 */
	private int notification_id = 0;
	    
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private Intent updateIntent;
	private PendingIntent pendingIntent;

	/**
	 * Built when the activity is constructed, so it runs on the main thread and the dialogs it
	 * opens are shown from there; what 1 means an upgrade exists and 2 means none was found, both
	 * sent from getServerVersion's worker thread.
	 */
	protected Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case 1:
		            checkVersion();
		            break;
		        case 2:
		            noNewVersion();
		        default:
		            break;
	        }
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sessionID = getIntent().getStringExtra("session_id");
		
		setContentView(R.layout.activity_main);
		
		getBackButton().setOnClickListener(this);

		homeFrag = new HomeFragment();
		historyFrag = new HistoryFragment();
		reportFrag = new ReportFragment();
		settingFrag = new SettingFragment();
		
		// The window height comes from the application object; below 855 the tab bar is pinned to
		// 50 dp, converted to pixels by dip2px.
		application = (ReporterApplication)getApplication();
		System.err.println("Windows height === "+application.getHeight());
		if(application.getHeight() < 855){
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, application.dip2px(50));
			RadioGroup rg = (RadioGroup) findViewById(R.id.tab_group);
			rg.setLayoutParams(tabParams);
		}
		
		RadioButton btn_home = (RadioButton)findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		
		RadioButton btn_history = (RadioButton)findViewById(R.id.btn_history);
		btn_history.setOnClickListener(this);
		
		RadioButton btn_report = (RadioButton)findViewById(R.id.btn_report);
		btn_report.setOnClickListener(this);
		
		RadioButton btn_setting = (RadioButton)findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);
		
		// Runs on every creation with showNoVersion false, so at startup the user sees a dialog
		// only when a newer version exists.
		getServerVersion(false);
		
		// After recreation the fragment manager restores the container's fragment itself, so
		// adding another home fragment here would place a second copy on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new HomeFragment()).commit();
			pushTitle(R.string.header_home);
		}
		
		initImageLoader(this);
		Log.w(tag, "onCreate  finished............");
	}
	
	/**
	 * Configures the shared ImageLoader singleton: normal thread priority, one cached size per
	 * image in memory, and newest-queued tasks loaded first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public ImageLoader getImageLoader(){
		return ImageLoader.getInstance();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// 响应点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_backbtn:
			onBackPressed();
			// Analytics events are sent with a label and an action so tab and back-button use can
			// be counted.
			StatService.trackCustomEvent(this, "返回按钮", "Back button click");
			break;
		case R.id.btn_home:
			// A RadioButton is checked by the time its click listener runs, so this check lets
			// only the newly selected tab switch fragments.
			if (((RadioButton)view).isChecked()) {
				switchFragment(R.id.btn_home);
				StatService.trackCustomEvent(this, "首页", "onClick");
			}
			break;
		case R.id.btn_history:
			if (((RadioButton)view).isChecked()) {
				switchFragment(R.id.btn_history);
				StatService.trackCustomEvent(this, "我的举报", "onClick");
			}
			break;
		case R.id.btn_report:
			if (((RadioButton)view).isChecked()) {
				switchFragment(R.id.btn_report);
				StatService.trackCustomEvent(this, "举报", "onClick");
			}
			break;
		case R.id.btn_setting:
			if (((RadioButton)view).isChecked()) {
				switchFragment(R.id.btn_setting);
				StatService.trackCustomEvent(this, "设置", "onClick");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With fragments on the back stack, a press pops one entry and its title; when one entry
		// is left, the back button is hidden because the pop returns to a root tab.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			if(getSupportFragmentManager().getBackStackEntryCount() == 1)
				showBackButton(false);
			popTitle();
			super.onBackPressed();
		}else{
			if (doubleBackToExitPressedOnce) {
				((ReporterApplication)getApplication()).onDestroy();
			}

			doubleBackToExitPressedOnce = true;
			String msg = getResources().getString(R.string.message_backkey_again);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sessionID = null;
		if(titleStack != null){
			titleStack.clear();
			titleStack = null;
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar home icon acts as back only while DISPLAY_HOME_AS_UP is set, which
		// matches the back button being shown.
		case android.R.id.home:
			// 如果当前的menu是显示的，并且是FLAG_DISPLAY_HOME_AS_UP状态，则调用完成本Activity的onBackPressed
			if ((getMyActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == ActionBar.DISPLAY_HOME_AS_UP)
				onBackPressed();
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}
	

	/**
	 * Goes through performClick so the tab's own onClick runs and does the switch and analytics,
	 * exactly as a user tap would.
	 */
	public void switchTab(int id){
		((RadioButton) findViewById(id)).performClick();
	}

	/**
	 * Maps a tab button id to its cached fragment and header string; tab switches never use the
	 * back stack, so each one resets navigation to that tab's root.
	 */
	public void switchFragment(int id){
		switch (id) {
		case R.id.btn_home:
			switchFragment(homeFrag, R.string.header_home, false);
			break;
		case R.id.btn_history:
			switchFragment(historyFrag, R.string.header_history, false);
			break;
		case R.id.btn_report:
			switchFragment(reportFrag, R.string.header_report, false);
			break;
		case R.id.btn_setting:
			switchFragment(settingFrag, R.string.header_setting, false);
			break;


		default:
			break;
		}
	}
	
	/**
	 * Shows frag in the container. Without addBackStack all back-stack entries are dropped and the
	 * title stack is cleared, so a tab starts fresh. With it, the replace is undoable by back and
	 * the back button appears. A positive id is pushed as the new header title in both cases.
	 */
	public void switchFragment(Fragment frag, int id, boolean addBackStack) {
		FragmentManager manger = getSupportFragmentManager();
		FragmentTransaction trans = manger.beginTransaction();
		if(frag != null){
			if(!addBackStack){
				// 把BackStack里的Fragment清掉
				for (int i = 0; i < manger.getBackStackEntryCount(); ++i) {
					manger.popBackStack();
				}
				
				//不要使用remove方法
				trans.replace(R.id.container, frag).commit();
				
				titleStack.clear();
				showBackButton(false);
			}else{
				//不要使用remove方法
				trans.replace(R.id.container, frag).addToBackStack(null).commit();
				showBackButton(true);
			}

			if(id > 0)
				pushTitle(id);
		}
	}
	
	public void getServerVersion(final boolean showNoVersion){
		// While this static flag is set the check is skipped; the dialogs' dismiss buttons clear
		// it again.
		if(ReporterApplication.isUpgradeAlert)
			return;
		
		Thread task = new Thread(){
			@Override
			public void run() {
				String url = "http://www.updates.example/downloadcenter/android_ver";
				HttpClient client = new HttpClient(url);
				client.setMimeType("application/json");
				Version serverVersion = null;
				try {
					VersionParser parser = new VersionParser();
					client.setJsonParser(parser);
					client.requestByHttpGet(url);
					// The parser's result is read back through a static getter on VersionParser
					// after requestByHttpGet returns, so the request must finish before this line
					// runs.
					serverVersion = (Version)VersionParser.getParseObj();
					application.setServerVersion(serverVersion);
				} catch (Exception e) {
					StatService.reportError(MainActivity.this,"获取服务器app版本失败！");
					Log.e(tag, "获取服务器app版本失败！", e);
					// If the request or cast fails, a fixed version record is stored instead, so
					// hasUpgrade below always has a server version to compare.
					serverVersion = new Version("v1.1", 3, "http://www.updates.example/ecosnapp/", "升级了最新版本。", "2014年5月27日");
					application.setServerVersion(serverVersion);
				}
				
				// Upgrade found sends message 1 whatever showNoVersion is; message 2 is sent only
				// when the caller asked to hear about no new version.
				if(application.hasUpgrade()){
					handler.sendEmptyMessage(1);
				}else if(showNoVersion)
					handler.sendEmptyMessage(2);
			}
		};
		task.start();
	}
	
	/* 检查到新版本 */
	public void checkVersion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("检查更新")
	    .setMessage("发现新版本,建议立即更新使用.")
	    .setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Prepares the target file from the app's English name first, because the download
				// thread writes to FileUtil.updateFile and the notification must exist before
				// downloadUpdateFile updates it.
				FileUtil.createFile(getString(R.string.app_name_en));
				createNotification();
				createThread();
			}
		}).setNegativeButton("下一次更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ReporterApplication.isUpgradeAlert = false;
			}
		});
		alert.create().show();
	}
	
	/* 未有新版本 */
	public void noNewVersion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert
		.setTitle("检查更新")
		.setMessage("没有发现新版本, 您使用的是最新版本.")
		.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ReporterApplication.isUpgradeAlert = false;
			}
		});
		alert.create().show();
	}
	
	/* 创建Notification */
	@SuppressWarnings("deprecation")
	public void createNotification() {
			
	    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    notification = new Notification();
	    notification.icon = R.drawable.launcher;
	    notification.tickerText = "开始下载";
	    contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
	    contentView.setTextViewText(R.id.notificationTitle, "正在下载");
	    contentView.setTextViewText(R.id.notificationPercent, "0%");
	    contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
	    notification.contentView = contentView;
	    // Tapping the progress notification opens LoginActivity with CLEAR_TOP, which drops any
	    // activities above an existing instance.
	    updateIntent = new Intent(this, LoginActivity.class);
	    updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
	    notification.contentIntent = pendingIntent;
	    notificationManager.notify(notification_id, notification);
	}
	
	/* 创建下载更新文件线程 */
	public void createThread() {
	    // This local handler hides the field handler; it is created on the thread that calls
	    // createThread, normally the UI thread from the dialog button, so install and notification
	    // updates run there.
	    final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
                case DOWN_ERROR:
                    //下载失败
                    notification.setLatestEventInfo(MainActivity.this, getString(R.string.app_name_en), 
                        	"下载失败", pendingIntent);
                    notificationManager.notify(notification_id, notification);
                    break;
	            case DOWN_OK:
	                //下载成功
	            		Uri apkUri = Uri.fromFile(FileUtil.updateFile);
		            	// 进行安装 
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
		            	intent.setDataAndType(apkUri,
		            			"application/vnd.android.package-archive"); // File类型
		            	
		            	startActivity(intent);
		            	
		            	// After starting the installer, the notification's tap intent is switched
		            	// to the same install intent so the user can start installation again from
		            	// it.
		            	pendingIntent = PendingIntent.getActivity(MainActivity.this, 0,
		            			intent, 0);
		            	notification.setLatestEventInfo(MainActivity.this,
		            			getString(R.string.app_name_en), "下载成功，点击安装",
		            			pendingIntent);
		            	notificationManager.notify(notification_id, notification);
	            	break;
	            	
	            default:
	                stopService(updateIntent);
	                break;
	            }
	        }
	    };
	    
	    // One Message is sent at most once per run; a download that returns zero bytes sends
	    // nothing and leaves the notification at its last progress.
	    final Message message = new Message();
	    Runnable runnable = new Runnable() {
		    public void run() {
		    	try {
			    	long downloadSize = downloadUpdateFile(application.getServerVersion().getDownURL(), FileUtil.updateFile.toString());
			    	
			    	if(downloadSize > 0){
			            // A downloaded file counts as success only if its signature matches the
			            // installed app's; otherwise the same failure notification as for an
			            // exception is shown.
			            message.what = hasSameSignature(FileUtil.updateFile.toString()) ? DOWN_OK : DOWN_ERROR;
			            handler.sendMessage(message);
			    	}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		            message.what = DOWN_ERROR;
		            handler.sendMessage(message);
		    	}
	        }
	    };
	    new Thread(runnable).start();
	}
	
	/**
	 * Returns true only when the archive parses, declares this app's package name, has at least
	 * one signature, and its signature array equals the installed one element by element in order;
	 * a lookup failure gives false.
	 */
	private boolean hasSameSignature(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && getPackageName().equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 下载文件
	 */
    public long downloadUpdateFile(String downloadUrl, String saveFile) throws Exception {
        int downStep = 5;//提示step
        int totalSize;//文件总大小
        int downloadCount = 0;//已经下载好的大小
        int updateCount = 0;//已经通知的进度百分比
        URL url = new URL(downloadUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(10000);
        // Content length is read before the response code; it is the divisor for the percentage
        // below.
        totalSize = httpURLConnection.getContentLength();
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        // Opened with append false, so an earlier partial or old download at the same path is
        // overwritten.
        OutputStream outputStream = new FileOutputStream(saveFile, false);//文件存在则覆盖掉
        try {
            byte buffer[] = new byte[1024];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;//时时获取下载到的大小
                // updateCount is the percent last shown and rises by downStep per notification at
                // most. The first read always notifies; later ones notify once the real percent is
                // at least updateCount + 5. With 10240 bytes in 1024-byte reads: read 1 shows 5%,
                // read 2 (20%) shows 10%, read 3 (30%) shows 15%, so the bar can trail the real
                // progress.
                if (updateCount == 0 || (downloadCount * 100L / totalSize - downStep) >= updateCount) {
                    updateCount += downStep;
                    //改变通知栏
                    notification.setLatestEventInfo(this, "正在下载...", updateCount + "%", pendingIntent);
                    contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                    contentView.setProgressBar(R.id.notificationProgress,100, updateCount, false);
                    notificationManager.notify(notification_id, notification);
                }
            }
        } finally {
            // The connection and both streams are closed even when a read or write throws, and the
            // exception still reaches createThread's runnable.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            inputStream.close();
            outputStream.close();
        }
        // Total bytes written, which createThread tests for greater than zero before the signature
        // check.
        return downloadCount;
    }
    
    private class VersionParser extends JSONParser {

		@Override
		public Object parse(String json) {
			Version serverVersion = null;
			try {
				Log.w("VersionParser","Json Result = "+json);
				JSONObject objAll = new JSONObject(json);
				if(objAll != null){
					serverVersion = new Version();
					serverVersion.setVersionName(objAll.getString("version_name"));
					serverVersion.setServerVersion(objAll.getInt("version_code"));
					serverVersion.setDownURL(objAll.getString("download_url"));
					serverVersion.setSummary(objAll.getString("update_summary"));
					serverVersion.setUpdateDate(objAll.getString("update_date"));
				}
				
			} catch (JSONException e) {
				Log.e(tag, "解析app版本信息失败！", e);
				StatService.reportError(MainActivity.this,"解析app版本信息失败！"+json);
			}
			return serverVersion;
		}
		
	}
	
}
