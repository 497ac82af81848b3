/*
 * Records a single landscape video into DCIM/reports and returns its absolute path to the caller.
 * The camera is opened in onResume and released in onPause, and the preview starts only once both
 * the camera and the preview surface exist, because the surface may become ready before or after
 * onResume. The record button toggles on whether a MediaRecorder exists. Starting a recording
 * unlocks the camera and hands it to the recorder. Releasing the recorder locks the camera again,
 * so the preview can continue or the camera can then be released.
 */
package com.telvadex.app.ecosnapp.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.telvadex.app.ecosnapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records one video with the camera into DCIM/reports. Stopping returns the file's path in the
 * "fileUri" extra.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	static final String tag = CameraActivity.class.getSimpleName();

	/**
	 * Non-null only between a successful open in onResume and releaseCamera in onPause.
	 */
	private Camera camera;
	/**
	 * Non-null exactly while a recording is in progress, and onClick relies on this to choose
	 * start or stop.
	 */
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private Button recordBtn;
	private File videoFile;
	/**
	 * Tracks the surface lifecycle callbacks, so startPreview never binds the camera to a surface
	 * that does not exist.
	 */
	private boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 横屏录像，预览方向与录制方向一致
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_camera);

		holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		recordBtn = (Button) findViewById(R.id.camera_record_btn);
		recordBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(tag, "open camera failed", e);
		}
		// Camera.open returns null on a device with no back-facing camera, and it throws when the
		// camera is unavailable; both cases close the activity.
		if (camera == null) {
			Toast.makeText(this, R.string.message_no_camera, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The recorder is released first because releasing it locks the camera, which must happen
		// before the camera itself is released.
		releaseRecorder();
		releaseCamera();
	}

	// 相机和预览界面都就绪后才开始预览
	private void startPreview() {
		// Called from both onResume and surfaceCreated; whichever of the two happens second
		// actually starts the preview.
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(tag, "start preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Only the flag is cleared here; the camera keeps running until onPause releases it.
		surfaceReady = false;
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		videoFile = getOutputFile();
		if (videoFile == null) {
			Toast.makeText(this, R.string.message_no_media_storage, Toast.LENGTH_SHORT).show();
			return;
		}
		// The camera must be unlocked before MediaRecorder.setCamera, so the recorder process can
		// use it.
		camera.unlock();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs the camera and both sources set before setProfile, and the
			// output file and preview set before prepare. Reordering these calls makes them throw.
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			recorder.setOutputFile(videoFile.getAbsolutePath());
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			recordBtn.setText(R.string.camera_stop);
		} catch (Exception e) {
			Log.e(tag, "start recording failed", e);
			// Clears the recorder and relocks the camera, so the button goes back to its start
			// state and the preview stays usable.
			releaseRecorder();
			Toast.makeText(this, R.string.camera_record_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecording() {
		try {
			// A stop that throws means no valid media was written.
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() leaves no valid data; the file is dropped
			releaseRecorder();
			videoFile.delete();
			return;
		}
		// The file is complete at this point, so the recorder is released before the activity
		// returns its path.
		releaseRecorder();

		Intent data = new Intent();
		data.putExtra("fileUri", videoFile.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			// Takes the camera back from the recorder; the unlock in startRecording must come
			// before this.
			camera.lock();
			recordBtn.setText(R.string.camera_record);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 与ReportFragment相同的保存目录：DCIM/reports/VID_<时间>.mp4
	private File getOutputFile() {
		// A null result, when the folder cannot be created, makes startRecording show a storage
		// message instead of recording.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "reports");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The name has second resolution (VID_yyyyMMdd_HHmmss.mp4), so two recordings started in
		// the same second would get the same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(dir, "VID_" + timeStamp + ".mp4");
	}
}
