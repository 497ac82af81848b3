/*
 * Captures 8 kHz, 16-bit mono audio from the microphone and writes it into a WAV file. prepare
 * opens the file and writes a 44-byte header with zero lengths, and start launches a thread that
 * reads samples, appends them little-endian and tracks the peak level. stop ends that loop, waits
 * for the thread, then rewrites the header with the real data length. Calls must go in the order
 * setOutputFile, prepare, start, stop, release. getMaxAmplitude can be polled from another thread
 * while recording runs.
 */
package com.telvadex.app.ecosnapp.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16-bit mono PCM from AudioRecord into a WAV file.
 */
public class ExtAudioRecorder {
  private static final String tag = ExtAudioRecorder.class.getSimpleName();
  private static final int SAMPLE_RATE = 8000;
  private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
  private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

  /**
   * Size in bytes, set to twice the platform minimum. The read loop uses a quarter of it as its
   * sample count, so each read fills half the buffer.
   */
  private final int bufferSize;
  private AudioRecord audioRecord;
  private String filePath;
  private RandomAccessFile file;
  /**
   * Written only by the read thread. stop reads it after join, and the join makes the final value
   * visible.
   */
  private int payloadSize;
  private int maxAmplitude;
  /**
   * Volatile, so the read thread sees stop clearing it without extra locking.
   */
  private volatile boolean recording;
  private Thread readThread;

  /**
   * Only the uncompressed (WAV) recorder exists; the flag is kept for the callers.
   */
  public static ExtAudioRecorder getInstanse(boolean compressed) {
    // The flag is not used; each call builds a new recorder.
    return new ExtAudioRecorder();
  }

  private ExtAudioRecorder() {
    bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING) * 2;
  }

  public void setOutputFile(String path) {
    filePath = path;
  }

  /**
   * Opens the output file and writes the header with zero lengths; stop fills them in.
   */
  public void prepare() {
    try {
      file = new RandomAccessFile(filePath, "rw");
      // Truncates any earlier content, so an old recording cannot remain past the new data.
      file.setLength(0);
      file.write(wavHeader(0));
      payloadSize = 0;
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
    } catch (IOException e) {
      Log.e(tag, "prepare failed", e);
    }
  }

  public void start() {
    audioRecord.startRecording();
    recording = true;
    readThread = new Thread(new Runnable() {
      @Override
      public void run() {
        readLoop();
      }
    });
    readThread.start();
  }

  private void readLoop() {
    // For example, a minimum buffer of 640 bytes gives bufferSize 1280, 320 samples per read (40
    // ms at 8000 Hz) and 640 bytes to write.
    short[] samples = new short[bufferSize / 4];
    byte[] bytes = new byte[samples.length * 2];
    long startTime = System.nanoTime();
    long total = 0;
    try {
      while (recording) {
        int n = audioRecord.read(samples, 0, samples.length);
        // A negative count is an AudioRecord error code, and it ends the loop.
        if (n < 0) {
          break;
        }
        int max = 0;
        for (int i = 0; i < n; i++) {
          // Stores each 16-bit sample low byte first, which is the little-endian order WAV PCM
          // expects.
          bytes[2 * i] = (byte) samples[i];
          bytes[2 * i + 1] = (byte) (samples[i] >> 8);
          max = Math.max(max, Math.abs(samples[i]));
        }
        file.write(bytes, 0, 2 * n);
        payloadSize += 2 * n;
        updateAmplitude(max);
        // read() blocks on a device; where it doesn't, keep to the real-time rate
        total += n;
        // Compares milliseconds of audio captured with milliseconds elapsed; for example, 8000
        // samples are 1000 ms, so after 600 ms of wall time the loop sleeps 400 ms.
        long ahead = total * 1000 / SAMPLE_RATE - (System.nanoTime() - startTime) / 1000000;
        if (ahead > 0) {
          Thread.sleep(ahead);
        }
      }
    } catch (IOException e) {
      Log.e(tag, "write failed", e);
    } catch (InterruptedException e) {
      Log.e(tag, "recording interrupted", e);
    }
  }

  /**
   * Synchronized together with getMaxAmplitude, because the read thread raises the peak while
   * another thread reads and resets it.
   */
  private synchronized void updateAmplitude(int max) {
    if (max > maxAmplitude) {
      maxAmplitude = max;
    }
  }

  /**
   * Largest absolute sample since the last call.
   */
  public synchronized int getMaxAmplitude() {
    int max = maxAmplitude;
    maxAmplitude = 0;
    return max;
  }

  /**
   * Ends the recording and writes the real lengths into the header.
   */
  public void stop() {
    recording = false;
    try {
      // Waits for the last buffer to be written, so payloadSize and the file end are final before
      // the header is rewritten.
      readThread.join();
      audioRecord.stop();
      // Goes back to the start so the final header overwrites the placeholder written by prepare.
      file.seek(0);
      file.write(wavHeader(payloadSize));
      file.close();
    } catch (IOException e) {
      Log.e(tag, "stop failed", e);
    } catch (InterruptedException e) {
      Log.e(tag, "stop interrupted", e);
    }
  }

  public void release() {
    audioRecord.release();
  }

  private static byte[] wavHeader(int dataLength) {
    // Builds the standard 44-byte PCM header. The RIFF size is 36 plus the data length, the format
    // chunk is 16 bytes, the format is PCM (1) with one channel, the byte rate is 8000 × 2 =
    // 16000, each frame is 2 bytes and each sample is 16 bits.
    ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
    header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
    header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
    header.put("data".getBytes()).putInt(dataLength);
    return header.array();
  }
}
