/*
 * Builds and sends a report from one screen: title, content, position, date, up to six photos, one
 * video and a voice note. Camera, gallery and location screens come back through onActivityResult,
 * which fills thumbnail slots that keep their file paths in view tags. Tapping OK runs
 * reportValidation and asks for confirmation. submit then uploads each photo, the recording and
 * the video to separate endpoints and gathers the returned ids into reportInfo. Only when all of
 * that succeeds does message 1 on handler call uploadReport, which posts reportInfo as JSON.
 */
package com.telvadex.app.ecosnapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.ConstData;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;
import com.telvadex.app.ecosnapp.camera.CameraActivity;
import com.telvadex.app.ecosnapp.dialog.ConfirmDialog;
import com.telvadex.app.ecosnapp.dialog.RecordingDialog;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.GPSLocation;
import com.telvadex.app.ecosnapp.record.RecordHandler;
import com.telvadex.app.ecosnapp.utils.BaseTask;
import com.telvadex.app.ecosnapp.utils.CommonUtils;
import com.telvadex.app.ecosnapp.utils.HttpClient;
import com.telvadex.app.ecosnapp.utils.JSONParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.CityPickerDialog;
import kankan.wheel.widget.ProvinceCityPicker;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报页面
 */
public class ReportFragment extends Fragment implements OnClickListener {
    final static String tag = ReportFragment.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
     * which screen has returned, so each of the five values must stay distinct from the others.
     */
    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 101;
    static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 102;
    static final int GALLERY_VIDEO_ACTIVITY_REQUEST_CODE = 103;
    static final int GALLERY_LOCATION_ACTIVITY_REQUEST_CODE = 104;

    /**
     * Type selectors for getOutputMediaFile. 1 yields an IMG_ name ending in .jpg, 2 yields a VID_
     * name ending in .mp4, and any other value yields a null file.
     */
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Last date picked in DatePickerFragment, with the month 0-based as DatePicker gives it. These
     * are static because that nested class is static and has no fragment instance to read from. 0
     * means not picked yet, and onCreateDialog then fills in today's parts.
     */
    static int dateyear = 0;
    static int datemonth = 0;
    static int dateday = 0;

    /**
     * Request body for the final report. reportValidation fills the text fields, onActivityResult
     * fills the location fields, and the upload task fills the photo, audio and video arrays.
     * uploadReport serializes it with Gson, so the field names become the JSON keys.
     */
    private UploadReportInfo reportInfo;
    /**
     * Ids of the photos uploaded in the current submit, in slot order. The upload run clears it at
     * its start and initLayout clears it too; it is then copied into reportInfo.photos.
     */
    private List<PhotoURLInfo> photosInfo;
    /**
     * Display settings for photo thumbnails. They use an empty placeholder while loading, for an
     * empty URI and on failure. They cache in memory and on disk, honour EXIF rotation, decode at
     * RGB_565 (two bytes per pixel) and round the corners by 3 pixels.
     */
    DisplayImageOptions options;

    private EditText titleET;
    private EditText contentEditText;
    /**
     * Both text views are static. dateTextView must be, because the static DatePickerFragment
     * writes the picked date into it and has no fragment instance. Each onCreateView rebinds both
     * to the newest layout.
     */
    private static TextView provinceCityTextView;
    private static TextView dateTextView;
    private TextView videoSizeTextView;
    private TextView videoDurationTextView;
    private ImageView imageVideoThumbnail;
    /**
     * Six photo slots. Each slot keeps its file path under tag_path, null when the slot is empty,
     * and its remove button under tag_container. Every emptiness check, upload and viewer launch
     * reads tag_path.
     */
    private ImageView[] imagePhotoThumbnails = new ImageView[6];
    private Button voiceBtn;
    private ImageView playView;
    private ImageView yuyinView;
    private TextView durationView;

    /**
     * True while the recording plays. recordPlayAnimation and playerCompletionListener each flip
     * it.
     */
    private boolean isPlaying = false;
    private AnimationDrawable playAnimation = null;

    private GPSLocation location;

    private MainActivity context;
    protected ScrollView rootView;

    /**
     * Province and city wheel dialog. It is static and is replaced by a new one on each
     * onCreateView.
     */
    private static CityPickerDialog cityPicker;
    /**
     * Parallel lists. provinces holds names and provinceIds holds ids at the same index, both
     * filled by getProvince. cities holds one array of city names per entry and is first preloaded
     * by initProvinceAndCity.
     */
    private List<String> provinces = new ArrayList<String>();
    private List<String> provinceIds = new ArrayList<String>();
    private List<String[]> cities = new ArrayList<String[]>();

    protected WaitDialog mWaitDialog;
    protected ConfirmDialog cancelConfirmDialog;
    protected ConfirmDialog reportConfirmDialog;
    protected ConfirmDialog successConfirmDialog;
    /**
     * Reference count for the shared wait dialog. showWaitDialog raises it, hideWaitDialog lowers
     * it, and the dialog closes only when the count drops to zero.
     */
    protected int waitDialogCount = 0;
    protected long uniqueID = 0;
    int imageIndex = 0;

    private RecordingDialog recordDialog = null;

    /**
     * Bound to the looper of the thread that constructed the fragment. Message 1 sends the report
     * once every upload has succeeded. Message 2 ends a recording that has reached the time limit.
     * Both reach the fragment through this handler rather than through a direct call from the
     * caller.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    uploadReport();
                    break;

                case 2:
                    // When recording in increased time 30 seconds, recording will stop.
                    stopRecording();
                    break;
            }
        };
    };

    /**
     * Recording timer state. isOnTime keeps the task chain going, seconds counts its runs, and
     * secondHandler schedules them.
     */
    private boolean isOnTime = false;// 是否开启计时
    private int seconds = 0;
    private Handler secondHandler = new Handler(); // 计时handler
    /**
     * Ticks once a second while recording. It reposts itself before counting, so the next tick is
     * scheduled even while this one updates the dialog. Once isOnTime is false, the next run does
     * nothing and the chain ends.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isOnTime) // 是：继续计时
            {
                secondHandler.postDelayed(this, 1 * 1000); // 延迟一秒，再次post
                // 计时过程中显示秒数，也可以将秒转换格式后显示如： 时：分：秒
                seconds++;
                if (recordDialog != null) {
                    recordDialog.setSecondsCount(seconds);
                }
                // The first run counts as 1, so seconds reaches 29 about 28 seconds after the
                // press. The stop request goes through handler instead of being made here.
                if (seconds == 29) {
                    // When recording in increased time 30 seconds, recording will stop.
                    handler.sendEmptyMessage(2);
                }
            }

        }
    };

    /**
     * Shape of one entry in both the province reply and the city reply. Gson fills id and name
     * from JSON keys of the same names.
     */
    public class ProvinceInfo {
        String id = "";
        String name = "";

        public ProvinceInfo() {
        }

        public ProvinceInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Request body for the province list. It serializes to a single s_id key holding
     * MainActivity.sessionID.
     */
    public class SessionIDInfo {
        String s_id = "";

        public SessionIDInfo() {
        }

        public SessionIDInfo(String s_id) {
            this.s_id = s_id;
        }

        public String getS_id() {
            return s_id;
        }

        public void setS_id(String s_id) {
            this.s_id = s_id;
        }
    }

    /**
     * Request body for one province's cities. id holds the province id and s_id holds the session
     * id.
     */
    public class SidProvidInfo {
        String id = "";
        String s_id = "";

        public SidProvidInfo() {
        }

        public SidProvidInfo(String id, String s_id) {
            this.id = id;
            this.s_id = s_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getS_id() {
            return s_id;
        }

        public void setS_id(String s_id) {
            this.s_id = s_id;
        }
    }

    /**
     * The whole report as the server receives it. photos, video and audio pair the ids returned by
     * the upload endpoints with the local file paths. A null array means nothing of that kind was
     * uploaded.
     */
    public class UploadReportInfo {
        String s_id = "";
        String title = "";
        String content = "";
        String position = "";
        String report_time = "";
        String position_detail = "";
        String latitude = "";
        String longitude = "";
        PhotoURLInfo[] photos = null;
        VideoURLInfo[] video = null;
        AudioURLInfo[] audio = null;

        public UploadReportInfo() {
        }

        public UploadReportInfo(String id, String title, String content, String position, String report_time,
                                String status, String position_detail, String latitude, String longitude) {
            this.s_id = id;
            this.position = position;
            this.title = title;
            this.content = content;
            this.report_time = report_time;
            this.position_detail = position_detail;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public AudioURLInfo[] getAudioURLInfo() {
            return audio;
        }

        public void setAudioURLInfo(AudioURLInfo[] audios) {
            audio = audios;
        }

        public VideoURLInfo[] getVideoURLInfo() {
            return video;
        }

        public void setVideoURLInfo(VideoURLInfo[] videos) {
            video = videos;
        }

        public PhotoURLInfo[] getPhotoURLInfo() {
            return photos;
        }

        public void setPhotoURLInfo(PhotoURLInfo[] photos) {
            this.photos = photos;
        }

        public String getReportTime() {
            return report_time;
        }

        public void setReportTime(String report_time) {
            this.report_time = report_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getS_Id() {
            return s_id;
        }

        public void setS_Id(String id) {
            s_id = id;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getPosition_detail() {
            return position_detail;
        }

        public void setPosition_detail(String position_detail) {
            this.position_detail = position_detail;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Empties every field, including the session id and the media arrays, returning to the
         * state a new instance starts in.
         */
        public void init() {
            this.s_id = "";
            this.position = "";
            this.title = "";
            this.content = "";
            this.report_time = "";
            this.position_detail = "";
            this.latitude = "";
            this.longitude = "";
            this.photos = null;
            this.video = null;
            this.audio = null;
        }

        // The session id is left out so that it never ends up in logs or error reports.
        @Override
        public String toString() {
            return "UploadReportInfo [title=" + title + ", content=" + content + ", position=" + position
                    + ", report_time=" + report_time + ", position_detail=" + position_detail + ", latitude=" + latitude
                    + ", longitude=" + longitude + ", photos=" + Arrays.toString(photos) + ", video=" + Arrays.toString(video)
                    + ", audio=" + Arrays.toString(audio) + "]";
        }
    }

    /**
     * Reply from the report endpoint. uploadReport treats only a result of "success" as accepted.
     */
    public class ResultInfo {
        String result = "";

        public ResultInfo() {
        }

        public ResultInfo(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    /**
     * Keeps the host activity as MainActivity, and the cast throws ClassCastException for any
     * other host. onCreateView assigns it again from getActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
    }

    /**
     * Rebuilds the form each time the view is created. It binds every view, resets all slots
     * through initLayout, shows today's date, and wires the date, recording, playback, position,
     * OK and Cancel handlers. It ends by loading the city lists.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_report, container, false);

        reportInfo = new UploadReportInfo();
        photosInfo = new ArrayList<PhotoURLInfo>();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo) // resource or drawable
                .showImageForEmptyUri(R.drawable.empty_photo) // resource or drawable
                .showImageOnFail(R.drawable.empty_photo) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(3)).build();

        // Registers touchListener with the activity so that any touch down hides the keyboard.
        // onDestroy unregisters the same instance.
        context = (MainActivity) getActivity();
        context.registerTouchListener(touchListener);

        // Views binding
        imagePhotoThumbnails[0] = (ImageView) rootView.findViewById(R.id.image_photo_thumb1);
        imagePhotoThumbnails[1] = (ImageView) rootView.findViewById(R.id.image_photo_thumb2);
        imagePhotoThumbnails[2] = (ImageView) rootView.findViewById(R.id.image_photo_thumb3);
        imagePhotoThumbnails[3] = (ImageView) rootView.findViewById(R.id.image_photo_thumb4);
        imagePhotoThumbnails[4] = (ImageView) rootView.findViewById(R.id.image_photo_thumb5);
        imagePhotoThumbnails[5] = (ImageView) rootView.findViewById(R.id.image_photo_thumb6);
        imageVideoThumbnail = (ImageView) rootView.findViewById(R.id.image_video_thumb);
        titleET = (EditText) rootView.findViewById(R.id.edit_report_title);
        contentEditText = (EditText) rootView.findViewById(R.id.edit_report_content);
        videoSizeTextView = (TextView) rootView.findViewById(R.id.textSizeView);
        videoDurationTextView = (TextView) rootView.findViewById(R.id.textLengthView);

        provinceCityTextView = (TextView) rootView.findViewById(R.id.text_report_position);
        // Must come after the view lookups above. initLayout dereferences the slots, the text
        // fields and the size and length views, and would throw on a null.
        initLayout(rootView);

        // Show current date
        dateTextView = (TextView) rootView.findViewById(R.id.text_report_date);
        // Starts the date field at today. reportValidation later copies this text into report_time
        // unless a picked date has replaced it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74M\u6708dd\u65e5");
        String str_date = format.format(new Date());
        dateTextView.setText(str_date);

        // Opens a DatePickerFragment, which writes any accepted date back into dateTextView.
        dateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        // recording
        voiceBtn = (Button) rootView.findViewById(R.id.icon_press_record);
        voiceBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.e(tag, "event action = " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the ScrollView from taking over the gesture as a scroll, which
                        // would cancel the press in the middle of recording.
                        rootView.requestDisallowInterceptTouchEvent(true);
                        // Each press starts a fresh count and reuses one RecordingDialog, which is
                        // handed to RecordHandler before recording starts.
                        seconds = 0;
                        voiceBtn.setBackgroundResource(R.drawable.anzhuluyin_pressed);
                        if (recordDialog == null) {
                            recordDialog = new RecordingDialog(context);
                        }
                        recordDialog.show();
                        RecordHandler.setRecordingDialog(recordDialog);
                        RecordHandler.onRecord(true);

                        isOnTime = true;
                        // The first run of task happens as soon as it is posted, and every run
                        // increments seconds and reposts itself after one second. So seconds
                        // counts runs, starting at 1 right after the press. A repost still pending
                        // from the last press is dropped, so only one chain runs.
                        secondHandler.removeCallbacks(task);
                        secondHandler.post(task);
                        break;
                    // Releasing the button ends the recording and lets the ScrollView intercept
                    // touches again.
                    case MotionEvent.ACTION_UP:
                        rootView.requestDisallowInterceptTouchEvent(false);
                        stopRecording();
                        break;

                    default:
                        break;
                }
                // Consuming every event is what keeps ACTION_UP arriving here after ACTION_DOWN.
                return true;
            }
        });

        // record playing.
        playView = (ImageView) rootView.findViewById(R.id.icon_record_play);
        playView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Passes the current state. recordPlayAnimation starts playback when it is false
                // and stops playback when it is true.
                recordPlayAnimation(isPlaying);
            }
        });
        yuyinView = (ImageView) rootView.findViewById(R.id.icon_record_yuyin);
        durationView = (TextView) rootView.findViewById(R.id.txt_record_seconds);

        // Picker callback. It shows the chosen province and city names back to back, with no
        // separator, in the position field.
        ProvinceCityPicker.ICustomProvinceCityListener provinceCityListener = new ProvinceCityPicker.ICustomProvinceCityListener() {

            @Override
            public void onSet(String provinceStr, String cityStr) {
                provinceCityTextView.setText(provinceStr + cityStr);
            }

            @Override
            public void onCancel() {
            }
        };
        // A new picker is built for each view and gets the listener that writes into the position
        // text.
        cityPicker = new CityPickerDialog(context, R.style.MyDialog);
        cityPicker.setiCustomProvinceCityListener(provinceCityListener);

        // btnCity below looks up the same view id, and a view keeps only its latest click
        // listener. So a tap on the position ends up opening the location search, not this picker.
        provinceCityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.setProvinces(ConstData.provinces);
                cityPicker.setCities(cities);
                cityPicker.showDialog();
            }
        });
        // location
        btnCity = (TextView) rootView.findViewById(R.id.text_report_position);
        btnCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen returns lat, lng, position and position_detail extras, which
                // are read under GALLERY_LOCATION_ACTIVITY_REQUEST_CODE.
                Intent intent = new Intent(context, SearchLocationActivity.class);
                startActivityForResult(intent, GALLERY_LOCATION_ACTIVITY_REQUEST_CODE);
            }
        });
        Button btnOk = (Button) rootView.findViewById(R.id.btn_report_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is uploaded until validation passes and the user confirms. Only then
                // does submit start the upload task.
                if (reportValidation()) {
                    String msg = getResources().getString(R.string.message_report_ok);
                    reportConfirmDialog = new ConfirmDialog(context, msg, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportConfirmDialog.dismiss();
                            submit();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportConfirmDialog.dismiss();
                        }
                    });
                    reportConfirmDialog.show();
                }
            }
        });

        Button btnCancel = (Button) rootView.findViewById(R.id.btn_report_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = getResources().getString(R.string.message_report_cancel);
                // Confirming clears the form through initLayout. Declining keeps everything as it
                // is.
                cancelConfirmDialog = new ConfirmDialog(context, msg, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelConfirmDialog.dismiss();
                        initLayout(rootView);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelConfirmDialog.dismiss();
                    }
                });
                cancelConfirmDialog.show();
            }
        });

        // Loads the city arrays held in ConstData; no network request is made here.
        initProvinceAndCity();
        return rootView;
    }

    // When user stops recording, this method will be called.
    public void stopRecording() {
        // Stops the tick chain, restores the button image, stops recording in RecordHandler,
        // closes the dialog and shows the playback row. It runs both on button release and from
        // handler message 2 when the time limit is hit.
        isOnTime = false;
        voiceBtn.setBackgroundResource(R.drawable.anzhuluyin);
        Toast.makeText(context, "\u7ed3\u675f\u5f55\u97f3...", Toast.LENGTH_SHORT).show();
        RecordHandler.onRecord(false);
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        displayRecord();
    }

    /**
     * Reveals the play button, the icon and the length label. The length text comes from
     * RecordHandler after recording has stopped.
     */
    private void displayRecord() {
        playView.setVisibility(View.VISIBLE);
        yuyinView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        durationView.setText(RecordHandler.getRecordDuration());
    }

    /**
     * Recording play.
     *
     * @param isPlaying whether the recording is currently playing
     */
    private void recordPlayAnimation(boolean isPlaying) {
        // Starting installs playerCompletionListener on RecordHandler before startPlaying, so the
        // end of playback resets the icon and isPlaying. Stopping halts the animation and restores
        // the still icon at once.
        if (!isPlaying) {
            yuyinView.setBackgroundResource(R.anim.yuyinanim);
            playAnimation = (AnimationDrawable) yuyinView.getBackground();
            playAnimation.start();
            RecordHandler.playerCompletionListener = playerCompletionListener;

            RecordHandler.startPlaying();
        } else {
            playAnimation.stop();
            yuyinView.setBackgroundResource(R.drawable.yuyin_1);
            yuyinView.invalidate();
            RecordHandler.stopPlaying();
        }
        // Stores the opposite of the state passed in, so two taps first play and then stop.
        this.isPlaying = !isPlaying;
    }

    /**
     * Runs when playback ends by itself. It stops the player, flips isPlaying back to false and
     * resets the icon. The null and running checks cover an animation or icon that was never set
     * up.
     */
    MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            Toast.makeText(context, "播放结束了", Toast.LENGTH_SHORT).show();
            RecordHandler.stopPlaying();
            isPlaying = !isPlaying;
            if (playAnimation != null && playAnimation.isRunning()) {
                playAnimation.stop();
            }

            if (yuyinView != null) {
                yuyinView.setBackgroundResource(R.drawable.yuyin_1);
            }
        }
    };

    /**
     * Handles taps on the seven media slots, which initLayout wires to this fragment. Focus leaves
     * both text fields and the keyboard closes first, so the menu or viewer does not open under
     * the keyboard.
     */
    public void onClick(View v) {
        context.hideKeyboard(v);
        if (contentEditText.isFocused()) {
            contentEditText.clearFocus();
        }

        if (titleET.isFocused()) {
            titleET.clearFocus();
        }

        switch (v.getId()) {
            case R.id.image_photo_thumb1:
            case R.id.image_photo_thumb2:
            case R.id.image_photo_thumb3:
            case R.id.image_photo_thumb4:
            case R.id.image_photo_thumb5:
            case R.id.image_photo_thumb6:
                onClickPhotoThumbnail((ImageView) v);
                break;
            case R.id.image_video_thumb:
                onClickVideoThumbnail((ImageView) v);
                break;
            default:
                break;
        }
    }

    /**
     * Output file of the last camera launch. It is static so that the value set before
     * startActivityForResult is still present when the result arrives, even in a new fragment
     * instance in the same process.
     */
    static Uri fileUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, since every branch below expects a RESULT_OK
        // payload.
        if (resultCode == Activity.RESULT_OK) {
            Log.w(tag, "fileUri = " + fileUri + "  request code = " + requestCode);
            ReporterApplication.logger.info("fileUri = " + fileUri + "  request code = " + requestCode);

            switch (requestCode) {
                // EXTRA_OUTPUT told the camera to write the photo to fileUri, so the path comes
                // from that field and not from data. The file is scanned into the gallery and then
                // placed in the first free slot.
                case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                    addMediaFile2Gallery(fileUri);
                    addPhoto2Collection(fileUri);
                    break;
                case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
                    // The in-app camera hands back a plain path in the fileUri extra. fileUri is
                    // overwritten with it before the video slot is filled.
                    String path = data.getStringExtra("fileUri");
                    Log.d(tag, "Get back video path = " + path);
                    fileUri = Uri.fromFile(new File(path));
                    addVideo2Collection(fileUri.getPath());
                    break;
                case GALLERY_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Each selected path fills the next free photo slot. Paths beyond the free
                    // slots are dropped.
                    ArrayList<String> list = data.getStringArrayListExtra(PhotoGalleryActivity.SEL_PHOTOS);
                    addPhotos2Collection(list);
                    break;
                case GALLERY_VIDEO_ACTIVITY_REQUEST_CODE:
                    ArrayList<String> videoList = data.getStringArrayListExtra(VideoGalleryActivity.SEL_VIDEOS);
                    addVideos2Collection(videoList);
                    break;
                case GALLERY_LOCATION_ACTIVITY_REQUEST_CODE:
                    // Replaces any earlier position. btnCity then shows the position string that
                    // reportValidation reads back from the same view.
                    reportInfo.latitude = data.getStringExtra("lat");
                    reportInfo.longitude = data.getStringExtra("lng");
                    reportInfo.position_detail = data.getStringExtra("position_detail");
                    reportInfo.position = data.getStringExtra("position");
                    btnCity.setText(reportInfo.position);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This resets every photo slot, the video slot and the text fields, and empties photosInfo.
     * The cancel confirmation and the success dialog both call it. reportInfo's location fields
     * and the recording are not touched; the voice note already uploaded is dropped from
     * reportInfo.
     */
    public void initLayout(View rootView) {
        reportInfo.audio = null;
        // The remove buttons are found again and their listeners replaced on every call, so
        // repeated calls still leave one listener per button.
        Button[] btnPhoto = new Button[6];
        btnPhoto[0] = (Button) rootView.findViewById(R.id.btn_remove_photo1);
        btnPhoto[1] = (Button) rootView.findViewById(R.id.btn_remove_photo2);
        btnPhoto[2] = (Button) rootView.findViewById(R.id.btn_remove_photo3);
        btnPhoto[3] = (Button) rootView.findViewById(R.id.btn_remove_photo4);
        btnPhoto[4] = (Button) rootView.findViewById(R.id.btn_remove_photo5);
        btnPhoto[5] = (Button) rootView.findViewById(R.id.btn_remove_photo6);

        Button btnVideo = (Button) rootView.findViewById(R.id.btn_remove_video);

        for (int i = 0; i < 6; i++) {
            imagePhotoThumbnails[i].setImageBitmap(null);
            imagePhotoThumbnails[i].setOnClickListener(this);
            imagePhotoThumbnails[i].setTag(R.id.tag_path, null);
            // Links each slot and its remove button both ways through tag_container, so either can
            // find the other without an index.
            imagePhotoThumbnails[i].setTag(R.id.tag_container, btnPhoto[i]);

            btnPhoto[i].setTag(R.id.tag_container, imagePhotoThumbnails[i]);
            btnPhoto[i].setVisibility(View.INVISIBLE);
            btnPhoto[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing tag_path is what frees the slot: addPhoto2Collection, isImagesEmpty
                    // and the upload loop all treat a null path as empty.
                    ImageView iv = (ImageView) v.getTag(R.id.tag_container);
                    iv.setImageBitmap(null);
                    iv.setTag(R.id.tag_path, null);
                    v.setVisibility(View.INVISIBLE);
                }
            });
        }

        imageVideoThumbnail.setImageBitmap(null);
        imageVideoThumbnail.setOnClickListener(this);
        imageVideoThumbnail.setTag(R.id.tag_path, null);
        imageVideoThumbnail.setTag(R.id.tag_container, btnVideo);
        btnVideo.setTag(R.id.tag_container, imageVideoThumbnail);
        btnVideo.setVisibility(View.INVISIBLE);
        btnVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv = (ImageView) v.getTag(R.id.tag_container);
                iv.setImageBitmap(null);
                iv.setTag(R.id.tag_path, null);
                v.setVisibility(View.INVISIBLE);
                // The video slot also shows size and length labels, so removing the video blanks
                // those labels too.
                videoSizeTextView.setText("");
                videoDurationTextView.setText("");
            }
        });
        contentEditText.setText("");
        titleET.setText("");
        // Blanking the position makes reportValidation ask for it again.
        provinceCityTextView.setText("");
        photosInfo.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cancel confirmation if it is still open, then drops the touch listener
        // registered in onCreateView.
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }
        context.unRegisterListener(touchListener);
    }

    /**
     * Checks in a fixed order and stops at the first gap: position, then title, then content, then
     * at least one photo, each with its own toast. reportInfo is filled as the checks pass, so a
     * failed run can leave earlier fields updated. report_time is copied only once the title has
     * passed.
     */
    private boolean reportValidation() {
        boolean res = true;
        reportInfo.setS_Id(MainActivity.sessionID);
        reportInfo.setPosition((String) provinceCityTextView.getText());
        if (reportInfo.getPosition().isEmpty()) {
            Toast.makeText(context, R.string.message_input_position, Toast.LENGTH_SHORT).show();
            res = false;
        } else {
            reportInfo.setTitle(titleET.getText().toString());
            if (reportInfo.getTitle().isEmpty()) {
                Toast.makeText(context, R.string.message_input_title, Toast.LENGTH_SHORT).show();
                res = false;
            } else {
                reportInfo.setReportTime((String) dateTextView.getText());
                reportInfo.setContent(contentEditText.getText().toString());
                if (reportInfo.getContent().isEmpty()) {
                    Toast.makeText(context, R.string.message_input_content, Toast.LENGTH_SHORT).show();
                    res = false;
                } else {
                    if (isImagesEmpty()) {
                        Toast.makeText(context, R.string.message_input_image, Toast.LENGTH_SHORT).show();
                        res = false;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns true unless some slot holds a path. The toggle runs at most once, because the loop
     * breaks on the first filled slot, so that case always returns false. For example, with slots
     * 1 and 2 empty and slot 3 filled, it returns false at i = 2.
     */
    private boolean isImagesEmpty() {
        boolean res = true;
        for (int i = 0; i < 6; i++) {
            if (imagePhotoThumbnails[i].getTag(R.id.tag_path) != null) {
                if (res)
                    res = false;
                else
                    res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Uploads the media through BaseTask and, if every upload succeeded, has handler send the
     * report. Each call builds a new listener with its own dialog, error and cancel flag, so no
     * state carries over from an earlier submit.
     */
    public void submit() {
        BaseTask.run(new BaseTask.TaskListener() {
            ProgressDialog m_pDialog;
            Exception ex = null;
            boolean cancelled = false;

            @Override
            public void onTaskPrepare(int taskId, Object data) {
                // The run starts with no error, and onTaskRunning stops its photo loop at the
                // first error it sets.
                ex = null;

                // 创建ProgressDialog对象
                if (m_pDialog != null && m_pDialog.isShowing())
                    m_pDialog.dismiss();

                m_pDialog = new ProgressDialog(context);
                // 设置进度条风格，风格为圆形，旋转的
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 标题
                m_pDialog.setTitle("提示");
                // 设置ProgressDialog 提示信息
                m_pDialog.setMessage("请稍等! 努力提交中...");

                // 点击屏幕边界，是否关闭窗口.
                m_pDialog.setCancelable(true);
                m_pDialog.setCanceledOnTouchOutside(false);
                m_pDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // This calls only this listener's own onTaskCancelled, which closes the
                        // dialog. The uploads already running in onTaskRunning go on, but the
                        // report itself is not sent.
                        cancelled = true;
                        onTaskCancelled(taskId);
                    }
                });
                // 让ProgressDialog显示
                m_pDialog.show();
            }

            @Override
            public Object onTaskRunning(int taskId, Object data) {
                // Uploads in a fixed order: photos, then audio, then video. Each upload goes
                // through HttpClient.uploadFile to its own endpoint, and its parser is checked
                // afterwards. A photo failure returns at once. An audio or video failure is only
                // recorded in ex, the remaining steps still run, and onTaskResult then shows the
                // failure.
                UploadPhotoParser photoParser = null;
                // Starts empty so that a second submit does not keep the ids from the first.
                photosInfo.clear();
                for (int i = 0; i < 6; i++) {
                    // After a photo failure, the remaining slots are skipped.
                    if (ex != null) {
                        break;
                    }

                    String imageUri = (String) imagePhotoThumbnails[i].getTag(R.id.tag_path);
                    if (!TextUtils.isEmpty(imageUri)) {
                        try {
                            photoParser = new UploadPhotoParser();

                            HttpClient httpClient = new HttpClient("https://www.report-host.example/upload/photo");

                            httpClient.setJsonParser(photoParser);
                            int index = imageUri.lastIndexOf("/");
                            // Keeps the leading slash, so ".../reports/IMG_1.jpg" gives
                            // "/IMG_1.jpg" as the upload file name.
                            String filename = imageUri.substring(index);
                            httpClient.setFileName(filename);
                            // The image subtype is the extension after the last dot, so ".jpg"
                            // gives image/jpg and ".jpeg" gives image/jpeg.
                            httpClient.setMimeType("mimetype=\"image/" + filename.substring(filename.lastIndexOf(".") + 1) + "\";");
                            httpClient.uploadFile(imageUri);

                            // On success, the server id is stored with the local path. An
                            // unsuccessful reply becomes a plain Exception, which stops the loop.
                            if (photoParser.isSuccess()) {
                                Log.w(tag, "Image " + filename + " upload successed!");
                                photosInfo.add(new PhotoURLInfo(photoParser.getId(), imageUri));
                            } else {
                                ex = new Exception();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ex = e;
                        }
                    }
                }

                if (ex == null) {
                    // Copies the collected ids in slot order. With no failure, every filled slot
                    // has exactly one entry.
                    reportInfo.photos = new PhotoURLInfo[photosInfo.size()];
                    for (int c = 0; c < photosInfo.size(); c++) {
                        reportInfo.photos[c] = photosInfo.get(c);
                    }
                } else {
                    // Returns the failing reply's result text, which is null when the reply could
                    // not be parsed. ex being set already decides the outcome.
                    return photoParser.getResult();
                }

                // Path of the last recording; it is empty or null when there is nothing to send.
                String audioPath = RecordHandler.mFileName;
                if (!TextUtils.isEmpty(audioPath)) {
                    UploadAudioParser audioParser = new UploadAudioParser();

                    HttpClient httpClient = new HttpClient("https://www.report-host.example/upload/music");

                    httpClient.setJsonParser(audioParser);
                    try {
                        int index = audioPath.lastIndexOf("/");
                        String filename = audioPath.substring(index);
                        httpClient.setFileName(filename);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // The recording's MIME type and length are read from the file itself, with
                        // the length in milliseconds.
                        retriever.setDataSource(audioPath);
                        String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();

                        // Whole seconds followed by a double-quote sign, so "12500" becomes 12 and
                        // the sign. A missing duration makes parseInt throw, and the catch turns
                        // that into an upload error.
                        duration = Integer.parseInt(duration) / 1000 + "\"";
                        File file = new File(audioPath);
                        // Size in bytes, left at 0 if the file is gone. It is sent as a decimal
                        // string.
                        long size = 0l;
                        if (file.exists()) {
                            size = file.length();
                        }

                        httpClient.setMimeType("mimetype=\"" + mimeType + "\";");
                        httpClient.uploadFile(audioPath);
                        Log.w(tag, "Audio " + filename + " upload result = " + audioParser.getResult());
                        if (audioParser.isSuccess()) {
                            Log.w(tag, "Audio " + filename + " upload successed!");

                            // Exactly one audio entry, pairing the server id with the local path,
                            // the byte size and the length.
                            reportInfo.audio = new AudioURLInfo[1];
                            reportInfo.audio[0] = new AudioURLInfo(audioParser.getId(), audioPath, size + "",
                                    duration);

                            // Reset the prepared file name....
                            RecordHandler.mFileName = null;
                        } else {
                            ex = new Exception();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ex = e;
                    }
                }

                String videoPath = (String) imageVideoThumbnail.getTag(R.id.tag_path);
                UploadVideoParser videoParser = null;
                // The slot's video is uploaded on every submit, so one sent before doesn't stay.
                reportInfo.video = null;
                if (!TextUtils.isEmpty(videoPath)) {
                    videoParser = new UploadVideoParser();

                    HttpClient httpClient = new HttpClient("https://www.report-host.example/upload/video");

                    httpClient.setJsonParser(videoParser);
                    try {
                        int index = videoPath.lastIndexOf("/");
                        String filename = videoPath.substring(index);
                        httpClient.setFileName(filename);
                        // Uses the retriever's MIME type, or video/3gpp when none is found.
                        String mimeType = retrieverMimeType(videoPath);
                        httpClient.setMimeType("mimetype=\"" + mimeType + "\";");
                        httpClient.uploadFile(videoPath);
                        Log.w(tag, "Video " + filename + " upload result = " + videoParser.getResult());
                        if (videoParser.isSuccess()) {
                            Log.w(tag, "Video " + filename + " upload successed!");

                            reportInfo.video = new VideoURLInfo[1];
                            // Size and length are sent exactly as the labels show them, for
                            // example a length of 00:01:05.
                            reportInfo.video[0] = new VideoURLInfo(videoParser.getId(), videoPath,
                                    (String) videoSizeTextView.getText(), (String) videoDurationTextView.getText());
                        } else {
                            ex = new Exception();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ex = e;
                    }
                }

                // The deciding result is the video reply when a video was sent, and otherwise the
                // last photo reply. The audio reply never decides, although an audio failure still
                // blocks the send through ex.
                return videoParser != null ? videoParser.getResult() : photoParser.getResult();
            }

            @Override
            public void onTaskProgress(int taskId, Object... values) {
            }

            @Override
            public void onTaskResult(int taskId, Object result) {
                // An upload error only shows a toast. Nothing is sent, and the form stays filled
                // for another try.
                if (ex != null) {
                    Toast.makeText(context, R.string.message_upload_report_fail, Toast.LENGTH_LONG).show();
                } else {
                    // The report itself is sent only when every upload succeeded, the deciding
                    // result is exactly "success" and the user didn't cancel. Any other outcome
                    // just closes the dialog.
                    if (!cancelled && result != null && result.toString().equals("success")) {
                        handler.sendEmptyMessage(1);
                    }
                }
                // Closes the progress dialog on every outcome.
                onTaskCancelled(taskId);
            }

            @Override
            public void onTaskCancelled(int taskId) {
                // Only a dialog still on screen is dismissed and dropped. After a user cancel it
                // is already hidden, so the later call from onTaskResult does nothing.
                if (m_pDialog.isShowing()) {
                    m_pDialog.dismiss();
                    m_pDialog = null;
                }
            }
        });
    }

    /**
     * Reads the container MIME type with MediaMetadataRetriever. An empty result or the literal
     * text "null" becomes video/3gpp. Errors from setDataSource reach the caller, which records
     * them as an upload failure.
     */
    public String retrieverMimeType(String filePath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        retriever.release();
        Log.w(tag, "retrieverMimeType === " + mimeType);
        if (TextUtils.isEmpty(mimeType) || mimeType.equals("null")) {
            mimeType = "video/3gpp";
        }
        return mimeType;
    }

    /**
     * Request video file mime type
     *
     * @param filePath path of the video file
     * @return the mime type found in the media store, or null
     */
    public String getMimeType(String filePath) {
        // Looks the path up in the media store's external video table by its DATA column and takes
        // the MIME type of the first matching row. With no match it stays null, so only files
        // already scanned into the store are found.
        String mimeType = null;
        String selection = MediaStore.MediaColumns.DATA + " = ?";

        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
                new String[] { String.valueOf(filePath) }, null);

        Log.w(tag, "Selected file count = " + cursor.getCount());
        while (cursor.moveToNext()) {
            mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
            break;
        }

        Log.w(tag, "Selected file mimetype = " + mimeType);
        return mimeType;
    }

    /**
     * Posts reportInfo as JSON. A reply of "success" shows a dialog whose button clears the form
     * and switches to the history tab. Any other result, or an empty parse, shows the failure
     * toast. A network failure sends the error to StatService and shows a network toast. The
     * method returns true whatever the outcome.
     */
    public boolean uploadReport() {
        try {
            AsyncHttpClient http = new AsyncHttpClient();
            Gson gson = new Gson();
            String url = "https://www.report-host.example/terminal/report";
            Log.e(tag, "举报内容请求：" + url);
            Log.e(tag, "举报内容参数：" + reportInfo.toString());
            // Gson writes every field, so the session id and all of the id arrays go into the
            // body.
            StringEntity entity = new StringEntity(gson.toJson(reportInfo), "UTF-8");
            http.post(context, "https://www.report-host.example/terminal/report", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    ResultInfo ret = gson.fromJson(response, ResultInfo.class);

                    if (ret != null) {
                        if (ret.getResult().equals("success")) {
                            String msg = getResources().getString(R.string.message_upload_report_success);
                            successConfirmDialog = new ConfirmDialog(context, msg, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Order of steps: clear the form, move to the history tab,
                                    // then close the dialog.
                                    initLayout(rootView);
                                    context.switchTab(R.id.btn_history);
                                    successConfirmDialog.dismiss();
                                }
                            });
                            successConfirmDialog.show();

                        } else {
                            Toast.makeText(context, R.string.message_upload_report_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = getResources().getString(R.string.message_upload_report_fail);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                };

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    Log.e(ReportFragment.tag, "举报内容提交失败" + error.getMessage());
                    // Adds the status code and the reply body to the error report, together with
                    // the report text.
                    StatService.reportError(context, "举报内容提交失败. errorCode = " + statusCode + " content = " + content + " \n"
                            + reportInfo.toString());
                    StatService.reportException(context, error);
                    String msg = getResources().getString(R.string.message_network_fail);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                };
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fills cities with the 34 arrays ConstData.cities0 to cities33, so index i holds cities<i>.
     * Clearing first keeps repeated calls from stacking duplicates.
     */
    public void initProvinceAndCity() {
        cities.clear();
        cities.add(ConstData.cities0);
        cities.add(ConstData.cities1);
        cities.add(ConstData.cities2);
        cities.add(ConstData.cities3);
        cities.add(ConstData.cities4);
        cities.add(ConstData.cities5);
        cities.add(ConstData.cities6);
        cities.add(ConstData.cities7);
        cities.add(ConstData.cities8);
        cities.add(ConstData.cities9);
        cities.add(ConstData.cities10);
        cities.add(ConstData.cities11);
        cities.add(ConstData.cities12);
        cities.add(ConstData.cities13);
        cities.add(ConstData.cities14);
        cities.add(ConstData.cities15);
        cities.add(ConstData.cities16);
        cities.add(ConstData.cities17);
        cities.add(ConstData.cities18);
        cities.add(ConstData.cities19);
        cities.add(ConstData.cities20);
        cities.add(ConstData.cities21);
        cities.add(ConstData.cities22);
        cities.add(ConstData.cities23);
        cities.add(ConstData.cities24);
        cities.add(ConstData.cities25);
        cities.add(ConstData.cities26);
        cities.add(ConstData.cities27);
        cities.add(ConstData.cities28);
        cities.add(ConstData.cities29);
        cities.add(ConstData.cities30);
        cities.add(ConstData.cities31);
        cities.add(ConstData.cities32);
        cities.add(ConstData.cities33);
    }

    /**
     * Fetches provinces only while provinces is empty. For each province it records the name and
     * id, requests that province's cities, and appends a null to cities. Trace with three
     * provinces: the request raises the wait count to 1. The reply lowers it to 0 and closes the
     * dialog. The city requests then raise it to 1, 2 and 3 with a new dialog, and their replies
     * bring it back to 0.
     */
    public void getProvince() {
        if (provinces.size() <= 0) {
            showWaitDialog();
            try {
                AsyncHttpClient http = new AsyncHttpClient();
                Gson gson = new Gson();
                StringEntity entity = new StringEntity(gson.toJson(new SessionIDInfo(MainActivity.sessionID)));
                http.post(context, "https://www.report-host.example/terminal/provinces", entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        hideWaitDialog();
                        Gson gson = new Gson();

                        ProvinceInfo[] ret = gson.fromJson(response, ProvinceInfo[].class);

                        if (ret != null) {
                            for (ProvinceInfo info : ret) {
                                provinces.add(info.name);
                                provinceIds.add(info.id);

                                getCities(info.id);
                                cities.add(null);
                            }
                        } else {
                            Toast.makeText(context, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
                        }
                    };

                    @Override
                    public void onFailure(Throwable error) {
                        hideWaitDialog();
                        Toast.makeText(context, R.string.message_network_fail, Toast.LENGTH_SHORT).show();
                        Log.e("get province", "*******failed*******");
                    };
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the province id with the session id and reads the reply as id/name pairs, keeping only
     * the names, in reply order.
     */
    public void getCities(String id) {
        showWaitDialog();
        try {
            AsyncHttpClient http = new AsyncHttpClient();
            Gson gson = new Gson();
            StringEntity entity = new StringEntity(gson.toJson(new SidProvidInfo(String.valueOf(id), MainActivity.sessionID)));
            http.post(context, "https://www.report-host.example/terminal/cities", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    hideWaitDialog();
                    Gson gson = new Gson();

                    ProvinceInfo[] ret = gson.fromJson(response, ProvinceInfo[].class);

                    if (ret != null) {
                        int nindex = 0;
                        String[] city = new String[ret.length];
                        for (ProvinceInfo info : ret) {
                            city[nindex++] = info.name;
                        }

                        // Writes the city names at the position this id holds in provinceIds.
                        int index = provinceIds.indexOf(id);
                        cities.set(index, city);

                    } else {
                        Toast.makeText(context, R.string.message_login_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideWaitDialog();
                    Toast.makeText(context, R.string.message_network_fail, Toast.LENGTH_SHORT).show();
                    Log.e("get city", "*******failed*******");
                };
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty slot opens the capture-or-pick menu. A filled slot opens its file in an external
     * viewer.
     */
    public void onClickPhotoThumbnail(ImageView v) {
        String path = (String) v.getTag(R.id.tag_path);
        if (path == null) {
            showPhotoSelectMenu();
        } else {
            switchViewActivity(path, true);
        }
    }

    public void onClickVideoThumbnail(ImageView v) {
        String path = (String) v.getTag(R.id.tag_path);
        if (path == null) {
            showVideoSelectMenu();
        } else {
            switchViewActivity(path, false);
        }
    }

    /**
     * Items come from menu_photo_select. Index 0 takes a picture with the system camera and index
     * 1 picks from the in-app gallery, so the array order must match these cases.
     */
    public void showPhotoSelectMenu() {
        AlertDialog menuDialog = new AlertDialog.Builder(context).setItems(R.array.menu_photo_select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        switchCameraActivity(true);
                        break;
                    case 1:
                        switchGalleryActivity(true);
                        break;
                    default:
                        break;
                }
            }
        }).create();
        menuDialog.show();
    }

    /**
     * Index 0 records with the in-app CameraActivity and index 1 picks from the video gallery. The
     * menu_video_select array order must match these cases.
     */
    public void showVideoSelectMenu() {
        AlertDialog menuDialog = new AlertDialog.Builder(context).setItems(R.array.menu_video_select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        switchCustomCamera();
                        break;
                    case 1:
                        switchGalleryActivity(false);
                        break;
                    default:
                        break;
                }
            }
        }).create();
        menuDialog.show();
    }

    public void switchViewActivity(String path, boolean photo) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (photo) {
            intent.setDataAndType(Uri.parse("file://" + path), "image/*");
        } else {
            intent.setDataAndType(Uri.parse("file://" + path), "video/*");
        }
        startActivity(intent);
    }

    /**
     * Refuses when CommonUtils reports no media storage. Otherwise it opens the photo or video
     * gallery, whose result comes back under the matching request code.
     */
    public void switchGalleryActivity(boolean photo) {
        if (!CommonUtils.checkMediaAvailable()) {
            Toast.makeText(getActivity(), R.string.message_no_media_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        if (photo) {
            Intent intent = new Intent(context, PhotoGalleryActivity.class);
            startActivityForResult(intent, GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            Intent intent = new Intent(context, VideoGalleryActivity.class);
            startActivityForResult(intent, GALLERY_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Needs a camera and media storage. The result arrives under
     * CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE with the path in the fileUri extra. If the activity
     * cannot be resolved, nothing happens.
     */
    public void switchCustomCamera() {
        if (!checkCameraHardware(context)) {
            Toast.makeText(context, R.string.message_no_camera, Toast.LENGTH_SHORT).show();
            return;
        } else if (!CommonUtils.checkMediaAvailable()) {
            Toast.makeText(getActivity(), R.string.message_no_media_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, CameraActivity.class);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * True when the package manager reports the camera feature.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Checks the camera, then storage, creates the output URI and launches the system capture
     * intent. fileUri is set before launching because onActivityResult reads the result path from
     * it. A null file, or an intent with no handler, ends quietly apart from the storage toast.
     */
    public void switchCameraActivity(boolean photo) {
        if (!checkCameraHardware(context)) {
            Toast.makeText(context, R.string.message_no_camera, Toast.LENGTH_SHORT).show();
            return;
        } else if (!CommonUtils.checkMediaAvailable()) {
            Toast.makeText(getActivity(), R.string.message_no_media_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        if (photo) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            if (fileUri == null)
                return;
            // These extras go to whichever app handles the capture intent. EXTRA_OUTPUT is the one
            // that fixes where the picture is written.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5120);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
            if (fileUri == null)
                return;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    /** Create a file Uri for saving an image or video */
    public Uri getOutputMediaFileUri(int type) {
        // Null when no output file could be made; the user then sees the storage toast.
        File file = getOutputMediaFile(type);
        if (file == null) {
            Toast.makeText(getActivity(), R.string.message_no_media_storage, Toast.LENGTH_SHORT).show();
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Create a File for saving an image or video */
    public File getOutputMediaFile(int type) {
        // Only computes a path; nothing is created on disk except the folder. Returns null when
        // storage is unavailable, when neither folder can be made, or when type is neither
        // constant.
        File file = null;
        File mediaStorageDir;
        String mediaFile;
        String timeStamp;
        if (!CommonUtils.checkMediaAvailable()) {
            Log.d("MyCameraApp", "failed to create directory");
            return file;
        }

        // To be safe, you should check that the Media Directory is valid
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "reports");
        // The first choice is a reports folder under the public DCIM directory. If that cannot be
        // made, a fixed internal DCIM path is tried.
        if (!mediaStorageDir.exists()) {
            // create the storage directory if it does not exist
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir = new File("/mnt/internal/DCIM/reports");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                        return file;
                    }
                }
            }
        }

        // Create a media file name
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name carries the current time to the second: IMG_ or VID_, then the yyyyMMdd_HHmmss
        // stamp, then the extension.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
            file = new File(mediaFile);
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4";
            file = new File(mediaFile);
        } else {
            return file;
        }
        return file;
    }

    /**
     * Asks the media scanner to index the file so that galleries and media store queries can see
     * it.
     */
    public void addMediaFile2Gallery(Uri fileUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Puts the file in the first slot whose path is null; when all six slots are full, the file is
     * ignored. The image loader draws the thumbnail with options, while the path tag and remove
     * button are set right away.
     */
    public void addPhoto2Collection(Uri fileUri) {
        int i = 0;
        for (i = 0; i < 6; i++) {
            if (imagePhotoThumbnails[i].getTag(R.id.tag_path) == null) {
                break;
            }
        }

        if (i < 6) {
            try {
                context.getImageLoader().displayImage("file://" + fileUri.getPath(), imagePhotoThumbnails[i], options);
                imagePhotoThumbnails[i].setTag(R.id.tag_path, fileUri.getPath());
                ((Button) imagePhotoThumbnails[i].getTag(R.id.tag_container)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames an mp4 file to the 3gp extension.
     */
    private boolean convertMp4to3gp(String path) {
        // Renames the file on disk to the path with ".mp4" replaced by ".3gp", and returns whether
        // renameTo succeeded.
        File file = new File(path);
        String rename = path.replace(".mp4", ".3gp");
        Log.e(tag, "File rename as === " + rename);
        boolean ret = file.renameTo(new File(rename));

        if (!ret) {
            rename.replace(".3gp", ".mp4");
        }
        return ret;
    }

    /**
     * Fills the single video slot, replacing any earlier video. It sets a micro thumbnail, the
     * path tag, and the length and size labels, then shows the remove button.
     */
    public void addVideo2Collection(String path) {
        Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);

        String time = "0";
        try {
            // Metadata errors are reported to StatService and leave time at "0", so the labels are
            // still filled.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
        } catch (Exception e) {
            StatService.reportException(context, e);
            Log.e(tag, "MediaMetadataRetriever  error.", e);
        }

        // Save the file to gallery...
        addMediaFile2Gallery(Uri.fromFile(new File(path)));

        imageVideoThumbnail.setImageBitmap(bmpThumb);
        imageVideoThumbnail.setTag(R.id.tag_path, path);

        // Metadata gives the duration in milliseconds, and this truncates it to whole seconds. For
        // example, "3725000" becomes 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // 01:02:05 through timeFormat. If the retriever threw above or the file has no duration,
        // time is "0" and the display is 00:00:00.
        if (time == null) {
            time = "0";
        }
        time = (Long.parseLong(time) / 1000) + "";
        long timeValue = Long.parseLong(time);
        int hours = (int) (timeValue / 3600);
        int minutes = (int) ((timeValue - hours * 3600) / 60);
        int seconds = (int) (timeValue - (hours * 3600 + minutes * 60));
        // Size in bytes read from the file. formatSizeMB turns it into the label that is later
        // uploaded as the video size.
        long size = FileUtils.sizeOf(new File(path));

        videoDurationTextView.setText(CommonUtils.timeFormat(hours) + ":" + CommonUtils.timeFormat(minutes) + ":"
                + CommonUtils.timeFormat(seconds));
        videoSizeTextView.setText(CommonUtils.formatSizeMB(size));

        Button btnRemove = (Button) imageVideoThumbnail.getTag(R.id.tag_container);
        btnRemove.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one path at a time through addPhoto2Collection, so the list order sets the slot order.
     */
    public void addPhotos2Collection(ArrayList<String> list) {
        for (String item : list) {
            Uri fileUri = Uri.fromFile(new File(item));
            addPhoto2Collection(fileUri);
        }
    }

    public void addVideos2Collection(ArrayList<String> list) {
        // Only the first chosen video is used, and an empty list throws IndexOutOfBoundsException.
        addVideo2Collection(list.get(0));
    }

    /**
     * <p>
     * Title: show dialog wait
     * </p>
     */
    protected void showWaitDialog() {
        // The dialog is created and shown only when none exists. Overlapping calls just raise the
        // count.
        waitDialogCount++;
        Log.i("show dialog", "" + waitDialogCount);
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(context);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }

    /**
     * <p>
     * Title: hide dialog wait
     * </p>
     */
    protected void hideWaitDialog() {
        // The dialog closes when the count falls to 0 or below. mWaitDialog is then cleared, so
        // the next show creates a fresh dialog.
        waitDialogCount--;
        Log.i("hide dialog", "" + waitDialogCount);

        if (waitDialogCount <= 0 && mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * A static nested dialog fragment, so it shares state with the form only through the static
     * date fields and dateTextView.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Captured when the fragment is made. It supplies today's defaults and the upper bound for
         * accepted dates.
         */
        final Calendar c = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the last picked date if there is one, or otherwise on today. A
            // picked January keeps month 0, as its day is set.
            if (dateyear == 0) {
                dateyear = c.get(Calendar.YEAR);
            }

            if (datemonth == 0 && dateday == 0) {
                datemonth = c.get(Calendar.MONTH);
            }

            if (dateday == 0) {
                dateday = c.get(Calendar.DAY_OF_MONTH);
            }

            return new DatePickerDialog(getActivity(), this, dateyear, datemonth, dateday);
        }

        @SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stored before the future-date check, so a rejected date is still where the picker
            // reopens next time.
            dateyear = year;
            datemonth = month;
            dateday = day;

            // Packs a date into one comparable number: year*10000 plus month*100 plus day. Month
            // is at most 11 and day at most 31, so the parts never overlap. Month index 4 with day
            // 9 adds 409, which stays below month 5 with day 1 at 501.
            int selectedDate = year * 10000 + month * 100 + day;
            int today = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
            if (selectedDate > today) {
                Toast.makeText(getActivity(), R.string.message_invalid_date, Toast.LENGTH_SHORT).show();
            } else {
                // The month is stored 0-based, so 1 is added for display. The day is shown without
                // zero padding here.
                String str_date = String.valueOf(dateyear) + "年" + String.valueOf(datemonth + 1) + "月" + String.valueOf(dateday)
                        + "日";
                dateTextView.setText(str_date);
            }
        }
    }

    /* Upload video parser */
    private class UploadVideoParser extends JSONParser {

        /**
         * Filled by parse from the upload reply. result stays null if the reply is not valid JSON
         * or lacks "result".
         */
        private boolean isSuccess = false;
        private String result = null;
        private String id = null;

        /**
         * A reply counts as success only when "result" equals "success". The id comes from
         * "video_id", and it is also stored in parseObj, which getId reads.
         */
        @Override
        public Object parse(String json) {
            try {

                Log.w("UploadVideoParser", "Json Result = " + json);
                JSONObject objAll = new JSONObject(json);

                result = objAll.getString("result");
                if (result.equals("success")) {
                    id = objAll.getString("video_id");
                    isSuccess = !isSuccess;
                }
            } catch (JSONException e) {
                Log.d(result, " json parsing failure = " + json);
                e.printStackTrace();
            }
            parseObj = id;
            return this.parseObj;
        }

        public String getId() {
            return (String) parseObj;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getResult() {
            return result;
        }
    }

    /* Upload audio parser */
    private class UploadAudioParser extends JSONParser {

        /**
         * Same reply shape as the video parser, with the id under "audio_id". submit builds a
         * fresh parser for each upload, so isSuccess starts false and turns true on a successful
         * reply.
         */
        private boolean isSuccess = false;
        private String result = null;
        private String id = null;

        @Override
        public Object parse(String json) {
            try {

                Log.w("UploadAudioParser", "Json Result = " + json);
                JSONObject objAll = new JSONObject(json);

                result = objAll.getString("result");
                if (result.equals("success")) {
                    id = objAll.getString("audio_id");
                    isSuccess = !isSuccess;
                }
            } catch (JSONException e) {
                Log.d(result, " json parsing failure = " + json);
                e.printStackTrace();
            }
            parseObj = id;
            return this.parseObj;
        }

        public String getId() {
            return (String) parseObj;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getResult() {
            return result;
        }
    }

    /* Upload photo parser */
    private class UploadPhotoParser extends JSONParser {

        /**
         * Reads "result" and, when it equals "success", the id under "photo_id". On a parse error
         * isSuccess stays false and getId returns null, so the upload loop counts it as a failure.
         */
        private boolean isSuccess = false;
        private String result = null;
        private String id = null;

        @Override
        public Object parse(String json) {
            try {
                Log.w("UploadPhotoParser", "Json Result = " + json);
                JSONObject objAll = new JSONObject(json);

                result = objAll.getString("result");
                if (result.equals("success")) {
                    id = objAll.getString("photo_id");
                    isSuccess = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseObj = id;
            return this.parseObj;
        }

        public String getId() {
            return (String) parseObj;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * One uploaded video: the server id, the local path, and the size and length as display
     * strings. Gson sends the fields under these names.
     */
    public class VideoURLInfo {
        String id = "";
        String local_url = "";
        String size = "";
        String duration = "";

        public VideoURLInfo() {
        }

        public VideoURLInfo(String id, String local_url, String size, String duration) {
            this.id = id;
            this.local_url = local_url;
            this.size = size;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocalURL() {
            return local_url;
        }

        public String getSize() {
            return size;
        }

        public String getDuration() {
            return duration;
        }

        public void setLocalURL(String local_url) {
            this.local_url = local_url;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "VideoURLInfo [id=" + id + ", local_url=" + local_url + ", size=" + size + ", duration=" + duration + "]";
        }
    }

    /**
     * One uploaded voice note: the server id, the local path, the byte count as text, and the
     * length in whole seconds followed by a double-quote sign.
     */
    public class AudioURLInfo {
        String id = "";
        String local_url = "";
        String size = "";
        String duration = "";

        public AudioURLInfo() {
        }

        public AudioURLInfo(String id, String local_url, String size, String duration) {
            this.id = id;
            this.local_url = local_url;
            this.size = size;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocalURL() {
            return local_url;
        }

        public String getSize() {
            return size;
        }

        public String getDuration() {
            return duration;
        }

        public void setLocalURL(String local_url) {
            this.local_url = local_url;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "AudioURLInfo [id=" + id + ", local_url=" + local_url + ", size=" + size + ", duration=" + duration + "]";
        }
    }

    /**
     * One uploaded photo: the server id and the local path, sent by Gson under these names.
     */
    public class PhotoURLInfo {
        String local_url = "";
        String id = "";

        public PhotoURLInfo() {
        }

        public PhotoURLInfo(String id, String local_url) {
            this.local_url = local_url;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocalURL() {
            return local_url;
        }

        public void setLocalURL(String local_url) {
            this.local_url = local_url;
        }

        @Override
        public String toString() {
            return "PhotoURLInfo [id=" + id + ", local_url=" + local_url + "]";
        }
    }

    // ////////////////////////////////////////////////////////////////
    // Location
    private TextView btnCity;

    /**
     * Registered with the activity in onCreateView. On any touch down anywhere in the activity, it
     * closes the keyboard for the focused view, provided that view is attached to a window.
     */
    BaseActivity.MyTouchListener touchListener = new BaseActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // 处理手势事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) { // 隐藏键盘
                if (context.getCurrentFocus() != null && context.getCurrentFocus().getWindowToken() != null) {
                    context.hideKeyboard(context.getCurrentFocus());
                }
            }
        }
    };
}
