/*
 * Records audio to a timestamped .wav file under the public Music directory, then plays back or
 * measures the most recent recording, all through static state. The shared mFileName field is set
 * by startRecording through getOutputMediaFile and read by startPlaying and getRecordDuration, so
 * those two act on the last recording started unless a caller assigns the public field. While
 * recording, a background thread passes the recorder's amplitude to a registered RecordingDialog
 * every 150 ms until stopRecording clears mRecorder. A single MediaPlayer is created lazily and
 * released on stop or on a playback error.
 */
package com.telvadex.app.ecosnapp.record;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.telvadex.app.ecosnapp.dialog.RecordingDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordHandler {
  private static final String tag = RecordHandler.class.getSimpleName();

  /**
   * Volatile so the polling thread sees the null that stopRecording writes and leaves its loop.
   */
  private static volatile ExtAudioRecorder mRecorder = null;
  private static MediaPlayer mPlayer = null;
  public static String mFileName = null;

  public static MediaPlayer.OnCompletionListener
      playerCompletionListener;

  private static RecordingDialog recordDialog = null;

  public static void setRecordingDialog(RecordingDialog dialog) {
    recordDialog = dialog;
  }

  public static void onRecord(boolean start) {
    if (start) {
      startRecording();
    } else {
      stopRecording();
    }
  }

  private static void onPlay(boolean start) {
    if (start) {
      startPlaying();
    } else {
      stopPlaying();
    }
  }

  public static void startPlaying() {
    if (mPlayer == null) {
      mPlayer = new MediaPlayer();
    }

    try {
      Log.e(tag, "startPlaying\u5730\u5740==" + mFileName);
      mPlayer.setDataSource(mFileName);
      if (playerCompletionListener != null) {
        mPlayer.setOnCompletionListener(playerCompletionListener);
      }
      // The error handler releases and clears the player so the next startPlaying builds a new
      // one; returning false means the error is not marked handled, so MediaPlayer also invokes
      // the completion listener.
      mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          stopPlaying();
          return false;
        }
      });
      mPlayer.prepare();
      mPlayer.start();
    } catch (IOException e) {
      Log.e(tag, "startPlaying failed", e);
    }
  }

  /**
   * Clearing the field after release makes a second call do nothing.
   */
  public static void stopPlaying() {
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }
  }

  public static void startRecording() {

    mRecorder = ExtAudioRecorder.getInstanse(false);

    // Called only for its side effect of setting mFileName, which setOutputFile needs on the next
    // line.
    getOutputMediaFile();
    mRecorder.setOutputFile(mFileName);
    Log.e(tag, "\u5f00\u59cb\u5f55\u97f3 mFileName == " + mFileName);
    mRecorder.prepare();
    mRecorder.start();

    // Polls the recorder's amplitude until recording stops and feeds it to the dialog
    Runnable volumeTask = new Runnable() {
      @Override
      public void run() {
        while(true) {
          try {
            // An interrupt is only logged and the loop carries on, so the null check below is its
            // sole exit.
            Thread.sleep(150);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // stopRecording nulls mRecorder, which is the only way this polling loop ends. The field
          // is read once, so a stop between the check and the call can't leave it null here.
          ExtAudioRecorder recorder = mRecorder;
          if (recorder == null) {
            Log.e(tag, "Get Volume Over ======= ");
            break;
          }
          int num = recorder.getMaxAmplitude();
          Log.e(tag, "Amplitude Volume = " + num);
          // The dialog is updated only while it is showing; with no dialog registered the
          // amplitude is just logged.
          if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.setVolumeNumber(num);
          }
        }
      }
    };
    new Thread(volumeTask).start();
  }

  public static void stopRecording() {
    if (mRecorder != null) {
      // mRecorder is cleared last, after stop and release, and that null is what ends the polling
      // thread.
      mRecorder.stop();
      mRecorder.release();
      mRecorder = null;
    }
  }

  public static String getRecordDuration() {
    String duration;
    try{
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      mmr.setDataSource(mFileName);
      //Get the duration information of the metadata
      String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      mmr.release();
      //This metadata is in milliseconds
      long timeInmillisec = Long.parseLong( time );
      // Integer division truncates to whole seconds, for example 2999 ms gives "2\"".
      duration = Integer.toString( (int)(timeInmillisec/1000) ) + "\"";
    } catch(IllegalArgumentException | IOException e) {
      Log.e(tag, "MediaMetadataRetriever  error.", e);
      // Long.parseLong throws NumberFormatException, a subclass of IllegalArgumentException, so a
      // missing or non-numeric duration also ends up as "0\"".
      duration = "0\"";
    }
    return duration;
  }

  private static File getOutputMediaFile(){
    // To be safe, you should check that the SDCard is mounted
    // using Environment.getExternalStorageState() before doing this.

    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_MUSIC), "ecosnapp");

    // Create the storage directory if it does not exist
    if (! mediaStorageDir.exists()){
      // A failed mkdirs is only logged and a file path inside the directory is still returned.
      if (! mediaStorageDir.mkdirs()){
        Log.e(tag, "failed to create voice record directory");
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    // The name is REC_ plus a yyyyMMdd_HHmmss timestamp, so two recordings started within the same
    // second get the same path.
    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "REC_"+ timeStamp + ".wav");

    Log.d(tag, "File created by :" + mediaFile.getAbsolutePath());
    mFileName = mediaFile.getAbsolutePath();
    return mediaFile;
  }

}
