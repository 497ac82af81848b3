/*
 * Each user action here (click, back, hold, page, network, restart) ends with follow(), which
 * idles the main looper and reconciles the screens stack with what the app started and finished,
 * so the caller sees the settled top activity. The constructor registers the Media provider, whose
 * onCreate empties the static images, videos and scanned collections that photo(), video() and
 * follow() share afterwards. launch() stores the server log length in the static logMark, so
 * plainRequests() reads only entries written after that. script() parses semicolon-separated steps
 * into calls to these same methods, printing the screen when a step fails.
 */
package com.telvadex.app.ecosnapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvadex.app.ecosnapp.record.RecordHandler;
import com.telvadex.app.ecosnapp.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric the way a user does: starts LoginActivity, types, taps, waits
 * for the server, follows the activities the app starts and hands their results back. The device
 * around the app is played here: storage is mounted, a camera app answers image captures with a
 * JPEG, and a media store holds the photos and videos put on the device.
 */
public class Ui {

	/** One open activity, who started it and with which intent. */
	static class Screen {
		/**
		 * Lifecycle controller of the activity; get() yields the instance that top() and follow()
		 * inspect.
		 */
		ActivityController<? extends Activity> controller;
		/**
		 * Activity that receives this screen's result when it finishes; null for a screen opened
		 * by launch() or restart(), whose result goes nowhere.
		 */
		Activity starter;
		/**
		 * The result is handed back against this same intent, so the starter's shadow can match it
		 * to its request.
		 */
		Intent intent;
	}

	/**
	 * Open screens, oldest first, the last being the top; follow() appends newly started ones and
	 * removes finished ones.
	 */
	public final List<Screen> screens = new ArrayList<>();
	/**
	 * Each intent that left the app, as "action data", for tests to assert on; entries are never
	 * removed.
	 */
	public final List<String> external = new ArrayList<>();
	/**
	 * Index into the shown toasts up to which toasts() has reported; it only grows, so each toast
	 * is printed once.
	 */
	private int toastsSeen = 0;
	/**
	 * Counter that gives screenshot files an increasing two-digit prefix.
	 */
	private int shots = 0;
	/**
	 * Path from the last photo(); while null, image captures that leave the app get no answer.
	 */
	private String cameraPhoto;
	private Dialog lastDialog;

	/** How far the server's log reached when the app was launched. */
	private static long logMark;

	/**
	 * The log length is taken before the app starts. File.length() gives 0 for a missing file, so
	 * then the whole later log counts.
	 */
	public static Ui launch() {
		logMark = serverData("server.log").length();
		Ui ui = new Ui();
		ui.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), null);
		return ui;
	}

	public Ui() {
		// External storage reads as mounted; photo() and video() write under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The camera feature plus an activity resolving ACTION_IMAGE_CAPTURE let the app find a
		// camera app; since its package differs from the app's, follow() answers the capture
		// itself.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Registers Media under the MediaStore authority "media", so the app's MediaStore uris
		// reach it; this also runs onCreate, which clears the static lists left by an earlier Ui.
		Robolectric.setupContentProvider(Media.class, "media");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// One back-facing camera with id 0 and a high-quality profile for it, for the app's camera
		// and recorder setup to find.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, 2, 2, 1, 2, 3000000, 30, 1280, 720, 3, 96000, 44100));
	}

	public Activity top() {
		// With no screen open this throws IndexOutOfBoundsException, as after the last screen
		// closed in follow().
		return screens.get(screens.size() - 1).controller.get();
	}

	private void open(Intent intent, Activity starter) {
		Screen s = new Screen();
		s.intent = intent;
		s.starter = starter;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			s.controller = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		screens.add(s);
		// setup() drives create, start and resume; anything the activity starts meanwhile is
		// picked up by the next follow().
		s.controller.setup();
	}

	/** Opens what the app started, closes what it finished and hands results back. */
	public void follow() {
		// Loops until a pass neither opens nor closes a screen, because one change can cause
		// another: a result handed back can make the starter start or finish in turn.
		boolean changed = true;
		while (changed) {
			changed = false;
			// Runs posted work first, so starts and finishes queued on the main looper are visible
			// to the checks below.
			shadowOf(getMainLooper()).idle();
			// Only one started intent of the top activity is handled per pass; the loop comes back
			// for the rest.
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				Intent it = next.intent;
				// Same package as the app means one of its own activities, opened on top with the
				// current top as starter; anything else counts as leaving the app.
				if (it.getComponent() != null && it.getComponent().getPackageName().equals(top().getPackageName())) {
					open(it, top());
				} else {
					external.add(it.getAction() + " " + it.getData());
					System.out.println("-> outside the app: " + it.getAction() + " " + it.getDataString());
					// A capture is answered only after photo() chose a picture: it is copied to
					// the EXTRA_OUTPUT location and RESULT_OK returns with an empty intent. The
					// intent must carry EXTRA_OUTPUT.
					if (MediaStore.ACTION_IMAGE_CAPTURE.equals(it.getAction()) && cameraPhoto != null) {
						Uri out = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
						copy(new File(cameraPhoto), new File(Media.scanned.getOrDefault(out.toString(), out.getPath())));
						shadowOf(top()).receiveResult(it, Activity.RESULT_OK, new Intent());
					}
				}
			}
			// Walks from the top down, so removing index i leaves the lower indexes valid.
			for (int i = screens.size() - 1; i >= 0; i--) {
				Screen s = screens.get(i);
				Activity a = s.controller.get();
				if (a.isFinishing()) {
					changed = true;
					screens.remove(i);
					ShadowActivity sa = shadowOf(a);
					// A finished screen whose result holds a fileUri extra is treated as the
					// recorder: when no file exists there, a 200000-byte, 8-second video is
					// written for the starter to find.
					String recorded = sa.getResultIntent() == null ? null : sa.getResultIntent().getStringExtra("fileUri");
					if (recorded != null && !new File(recorded).exists()) {
						writeVideo(new File(recorded), 200000, 8000);
					}
					// A result goes only to a starter that is not finishing, and only while some
					// screen is still open.
					if (s.starter != null && !s.starter.isFinishing() && screens.size() > 0) {
						shadowOf(s.starter).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
					}
					// Runs the rest of the finished activity's lifecycle, so its pause, stop and
					// destroy code executes.
					s.controller.pause().stop().destroy();
				}
			}
			// With no screen left top() would throw on the next pass, so the loop ends here.
			if (screens.isEmpty()) {
				return;
			}
		}
	}

	/** Lets about the given seconds pass, on the app's clock and on the wall clock. */
	public void waitFor(double seconds) {
		// Runs in 100 ms steps: 1.5 seconds gives 15 steps, 0.05 gives one (0 < 0.5), 0 gives
		// none.
		for (int i = 0; i < seconds * 10; i++) {
			// Advances the looper's clock, so delayed posts come due as time would pass.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			SystemClock.sleep(0);
			try {
				// The real sleep lets work on other threads progress in wall-clock time.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Screens started or finished by whatever came due are followed at each step.
			follow();
		}
	}

	/** Waits up to the given seconds until a toast shows, a dialog opens or the screen changes. */
	public void settle(double seconds) {
		// Remembers the top activity, toast count and latest dialog; a change to any ends the wait
		// early. With no change the full time passes and the method returns without failing.
		Activity before = screens.isEmpty() ? null : top();
		int toasts = ShadowToast.shownToastCount();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < seconds * 10; i++) {
			waitFor(0.1);
			if (screens.isEmpty() || top() != before || ShadowToast.shownToastCount() != toasts
					|| ShadowDialog.getLatestDialog() != dialog) {
				// Another 0.3 s lets work set off by the change run before returning.
				waitFor(0.3);
				return;
			}
		}
	}

	/**
	 * The showing dialog comes first, so lookups prefer it over the screen beneath.
	 */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The shown view with this id name, in the top dialog first, then the screen. */
	public View view(String idName) {
		// getIdentifier gives 0 for an unknown name; find() then matches no id and the error below
		// names the view.
		int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
		for (View root : roots()) {
			View v = find(root, id, null);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
	}

	/**
	 * Depth-first search over shown views only: a hidden view skips its whole subtree. Matches the
	 * id when it is non-zero, or a TextView whose text equals text exactly.
	 */
	private static View find(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (id != 0 && v.getId() == id) {
			return v;
		}
		if (text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/**
	 * setText replaces the text at once, without key events.
	 */
	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	/** Taps the view with this id name, or else the one showing this text (a list row too). */
	public void click(String idOrText) {
		// Idles first so posted changes are in the views before searching.
		shadowOf(getMainLooper()).idle();
		View v = null;
		int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
		// Per root the id is tried before the text, and the dialog is searched fully before the
		// screen, so a text match in the dialog wins over an id match on the screen.
		for (View root : roots()) {
			if (v == null) {
				v = find(root, id, null);
			}
			if (v == null) {
				v = find(root, 0, idOrText);
			}
		}
		if (v == null) {
			throw new AssertionError("nothing to tap: " + idOrText);
		}
		// Climbs from the found view through its ancestors to the first that handles a tap: a row
		// of an AdapterView without its own click listener gets an item click with its position
		// and id, else the first clickable view gets performClick. A label inside a button thus
		// taps the button; if nothing on the way is clickable, nothing happens.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.isClickable()) {
				c.performClick();
				break;
			}
		}
		follow();
	}

	/** Holds a finger on the view for the given seconds, then lifts it. */
	public void hold(String idName, double seconds) {
		View v = view(idName);
		long t = SystemClock.uptimeMillis();
		// RecordHandler.mFileName before and after the down event tells whether the press started
		// a new recording.
		String before = RecordHandler.mFileName;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		String wav = RecordHandler.mFileName;
		waitFor(seconds);
		if (wav != null && !wav.equals(before)) {
			// While held, the file gets metadata with the held length, so code reading its
			// duration before release sees a value.
			media(wav, "audio/x-wav", (int) (seconds * 1000));
		}
		// The up event keeps the down time and takes the current time as event time, making one
		// gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		follow();
		if (wav != null && !wav.equals(before)) {
			// After release the length is set again from the WAV header, e.g. a 3000 ms recording
			// held for 3.2 s reports 3000.
			media(wav, "audio/x-wav", wavMillis(wav));
		}
	}

	public void page(int index) {
		ViewPager pager = (ViewPager) findByClass(top().getWindow().getDecorView(), ViewPager.class);
		// A negative index selects the last page, e.g. -1 with 4 pages gives 3; the switch is not
		// animated. The screen must contain a ViewPager.
		pager.setCurrentItem(index < 0 ? pager.getAdapter().getCount() - 1 : index, false);
		follow();
	}

	/**
	 * Unlike find(), also matches hidden views; returns the first match in depth-first order.
	 */
	private static View findByClass(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findByClass(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public void back() {
		// A showing dialog takes the back press before the activity, as on a device.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.onBackPressed();
		} else {
			top().onBackPressed();
		}
		follow();
	}

	/** Closes every screen and starts the app again, as a user reopening it. */
	public void restart() {
		// Destroys from the top down without handing results between screens, unlike follow().
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.remove(i).controller.pause().stop().destroy();
		}
		open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), null);
		follow();
	}

	/** Takes the device's network down or brings it back, as the system announces it. */
	public void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; online is a connected Wi-Fi network. The broadcast
		// lets the app's connectivity receivers react.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		follow();
	}

	/** Puts a photo of the given size on the device; the camera app answers the next capture with it. */
	public String photo(String name, int width, int height) {
		// Written as a single-colour JPEG at quality 90 under DCIM/Camera, which is created if
		// needed.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(60, 140, 90));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Listed in the media store and kept as the camera's next answer; a later photo() replaces
		// it.
		Media.images.add(f.getAbsolutePath());
		cameraPhoto = f.getAbsolutePath();
		return cameraPhoto;
	}

	/** Puts a video file of the given length on the device. */
	public String video(String name, int bytes, int millis) {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
		writeVideo(f, bytes, millis);
		Media.videos.add(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	/** The device's recorder: a video file of the given size and length. */
	private static void writeVideo(File f, int bytes, int millis) {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The file holds only zero bytes; players get its length from the metadata set by
			// media(), not from the content.
			out.write(new byte[bytes]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		media(f.getAbsolutePath(), "video/mp4", millis);
	}

	/** What the device's media framework reads from the file. */
	public static void media(String path, String mime, int millis) {
		// Duration and mime type for MediaMetadataRetriever and a media info for MediaPlayer, all
		// keyed by path, so both report millis for this file.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** The length of a PCM WAV file from its header. */
	public static int wavMillis(String path) {
		// Assumes the 44-byte canonical header: little-endian byte rate at offset 28 and data size
		// at 40. Example: byte rate 32000 and data size 96000 give 96000 * 1000 / 32000 = 3000 ms.
		// A zero byte rate ends in IllegalStateException.
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			byte[] h = new byte[44];
			f.readFully(h);
			int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
			// Read as long because the size is unsigned and data * 1000 would overflow int.
			long data = (h[40] & 0xffL) | (h[41] & 0xffL) << 8 | (h[42] & 0xffL) << 16 | (h[43] & 0xffL) << 24;
			return (int) (data * 1000 / byteRate);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void copy(File from, File to) {
		try {
			to.getParentFile().mkdirs();
			// REPLACE_EXISTING lets a capture overwrite a file already at the output path.
			java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints what the screen shows and saves a PNG of it under target/screens. */
	public void show() {
		// follow() first so the report shows the settled top screen.
		follow();
		Activity a = top();
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
		describe(a.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("-- dialog\n");
			describe(d.getWindow().getDecorView(), sb);
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append("-- notification: ").append(n.tickerText).append(" / ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		sb.append(toasts());
		System.out.print(sb);
		// Only a showing dialog is drawn into the PNG.
		System.out.println("PNG: " + screenshot(a, d != null && d.isShowing() ? d : null));
	}

	/** The texts of the toasts shown since the last call. */
	public String toasts() {
		StringBuilder sb = new StringBuilder();
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < shown.size(); toastsSeen++) {
			// The text is read through reflection from the toast shadow's field "text".
			sb.append("-- toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text")).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Lists each shown TextView with text as "id: text": an empty EditText shows its hint in
	 * parentheses, compound buttons get [x] or [ ], newlines become spaces, and views without text
	 * are left out.
	 */
	private void describe(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String name = v.getId() > 0 ? idName(v) : "";
			String text = t.getText().toString();
			if (v instanceof EditText && text.isEmpty() && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			if (v instanceof CompoundButton) {
				text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
			}
			if (!text.isEmpty()) {
				sb.append("  ").append(name.isEmpty() ? "" : name + ": ").append(text.replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static String idName(View v) {
		try {
			// An id that is not a resource entry throws here and gets an empty name.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private String screenshot(Activity a, Dialog d) {
		View root = a.getWindow().getDecorView();
		// Sizes are at least 1, since createBitmap rejects zero, so a window not yet laid out
		// still gives a 1x1 image.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// Dims the screen with translucent black and centres the dialog window on it.
			c.drawColor(0x66000000);
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		// The directory comes from system property screens.dir; names run like
		// 03-LoginActivity.png.
		File f = new File(System.getProperty("screens.dir", "target/screens"), String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return f.getAbsolutePath();
	}

	/** Signs in from the sign-in screen and goes past the guide when it shows. */
	public void signIn(String phone, String password) {
		type("edit_phone_number", phone);
		type("edit_password", password);
		click("btn_login");
		// Waits up to 10 s for the answer; if the guide screen opens, it jumps to its last page
		// and taps start_btn.
		settle(10);
		if (top().getClass().getSimpleName().equals("GuideActivity")) {
			page(-1);
			click("start_btn");
		}
	}

	/** A new user registered at the server stand-in, with password "pw1234"; returns the phone. */
	public static String newUser() {
		// Eleven digits starting 139, e.g. a random 0.0123 gives 139 and 01230000.
		String phone = "139" + String.format("%08d", (long) (Math.random() * 1e8));
		String answer = post("https://www.reporter.example/terminal/signin",
				"{\"phone\":\"" + phone + "\",\"password\":\"pw1234\",\"name\":\"测试\",\"sex\":\"1\"}");
		// Fails unless the answer contains "success".
		if (!answer.contains("success")) {
			throw new IllegalStateException(answer);
		}
		return phone;
	}

	/** Posts JSON to the server stand-in and returns its answer. */
	public static String post(String url, String json) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			// doOutput makes the request a POST; getInputStream throws on HTTP error codes, which
			// surfaces as IllegalStateException.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A file of the server stand-in's state (stubs/server/data), which an admin edits by hand. */
	public static File serverData(String name) {
		// The directory comes from system property server.data; a relative path resolves against
		// the working directory.
		return new File(System.getProperty("server.data", "stubs/server/data"), name);
	}

	/** The app's requests to the server's /terminal/ API since the launch that came over plain http. */
	public static List<String> plainRequests() {
		try (RandomAccessFile log = new RandomAccessFile(serverData("server.log"), "r")) {
			// Reads only bytes after logMark; without launch() logMark is 0 and the whole log is
			// read. Only lines containing ' http "POST /terminal/' are kept.
			byte[] b = new byte[(int) (log.length() - logMark)];
			log.seek(logMark);
			log.readFully(b);
			List<String> plain = new ArrayList<>();
			for (String line : new String(b, "UTF-8").split("\n")) {
				if (line.contains(" http \"POST /terminal/")) {
					plain.add(line);
				}
			}
			return plain;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a script of steps separated by ';' (see the README). */
	public void script(String steps) {
		// A failing step prints and saves the screen before the error is rethrown; toasts are
		// printed after each step.
		for (String step : steps.split(";")) {
			try {
				step(step.trim());
			} catch (RuntimeException | AssertionError e) {
				show();
				throw e;
			}
			System.out.print(toasts());
		}
	}

	private void step(String step) {
		// At most three words, so the last keeps its spaces: "type edit_name Ann Lee" types "Ann
		// Lee".
		String[] w = step.split(" ", 3);
		switch (w[0]) {
			// An empty step, e.g. after a trailing ';', does nothing.
			case "":
				break;
			case "type":
				type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "click":
				// Everything after "click " is taken, so text with spaces can be tapped.
				click(step.substring(6));
				break;
			case "wait":
				// wait ends early on a change; sleep always takes the full time.
				settle(Double.parseDouble(w[1]));
				break;
			case "sleep":
				waitFor(Double.parseDouble(w[1]));
				break;
			case "hold":
				hold(w[1], Double.parseDouble(w[2]));
				break;
			case "page":
				page(Integer.parseInt(w[1]));
				break;
			case "back":
				back();
				break;
			case "restart":
				restart();
				break;
			case "offline":
				network(false);
				break;
			case "online":
				network(true);
				break;
			case "photo":
				// Fixed sizes: a 2400x1800 photo, and a 300000-byte video of 12 s.
				photo(w[1], 2400, 1800);
				break;
			case "video":
				video(w[1], 300000, 12000);
				break;
			case "show":
				show();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
	}

	/** The device's media store: the photos and videos put on the device. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so Ui reaches the same lists and map the provider instance serves.
		 */
		static final List<String> images = new ArrayList<>();
		static final List<String> videos = new ArrayList<>();
		/**
		 * Content uri text to file path, filled by call() and read in follow().
		 */
		static final Map<String, String> scanned = new HashMap<>();

		@Override
		public boolean onCreate() {
			images.clear();
			videos.clear();
			scanned.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any uri whose path contains "video" lists videos, every other one images; selection,
			// arguments and order are ignored.
			List<String> files = uri.getPath().contains("video") ? videos : images;
			String[] cols = projection != null ? projection
					: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
			MatrixCursor c = new MatrixCursor(cols);
			for (int i = 0; i < files.size(); i++) {
				Object[] row = new Object[cols.length];
				for (int k = 0; k < cols.length; k++) {
					// _ID is the 1-based position, DATA the path, SIZE the current file length;
					// any other requested column is null.
					row[k] = cols[k].equals(MediaStore.MediaColumns._ID) ? (Object) (i + 1)
							: cols[k].equals(MediaStore.MediaColumns.DATA) ? files.get(i)
							: cols[k].equals(MediaStore.MediaColumns.SIZE) ? (Object) new File(files.get(i)).length()
							: null;
				}
				c.addRow(row);
			}
			return c;
		}

		/** scan_file: the file gets a content uri, through which a camera app writes it. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ids count up from the map size, so the first call gives .../file/1; only arg is
			// used, method and extras are ignored.
			Uri uri = Uri.parse("content://media/external/file/" + (scanned.size() + 1));
			scanned.put(uri.toString(), arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
