/*
 * Fragment showing one report in detail: status, date, position, title, content, handling history
 * and any attached voice note, video and photos. setInfo supplies the report before the view is
 * built. onSaveInstanceState stores the report as a parcelable so onCreateView can restore it
 * after recreation. onCreateView fills fixed text views, adds history rows through showHistory and
 * wires clicks that open local media in an external viewer or play the voice note through the
 * static RecordHandler. Playback state lives in isPlaying and playAnimation, and the completion
 * listener placed on RecordHandler resets both. The host must be a MainActivity, whose image
 * loader draws the photo thumbnails.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.model.HistoryInfo;
import com.telvadex.app.ecosnapp.model.PhotoURLInfo;
import com.telvadex.app.ecosnapp.model.ReportInfo;
import com.telvadex.app.ecosnapp.record.RecordHandler;
import com.telvadex.app.ecosnapp.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HistoryDetailFragment extends Fragment {
	/**
	 * Cast from the host in onAttach, onResume and onCreateView, so any host that is not a
	 * MainActivity throws ClassCastException.
	 */
	MainActivity context;
	ReportInfo reportInfo;
	DisplayImageOptions options;

	private ImageView playView;
	private ImageView yuyinView; // 语音播放图标，通过控制这个播放动画，应该属于动画，暂时用
	/**
	 * recordPlayAnimation flips this, the completion listener clears it, and onDestroyView reads
	 * it to decide whether to stop playback.
	 */
	private boolean isPlaying = false;
	private AnimationDrawable playAnimation = null; //录音播放动画
	private TextView durationView = null;

	/**
	 * Must be called before the first onCreateView. Otherwise reportInfo is null there and the
	 * first getter call throws.
	 */
	public void setInfo(ReportInfo info) {
		this.reportInfo = info;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (MainActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		context = (MainActivity) getActivity();
		// onPause ends tracking under the same page name.
		StatService.trackBeginPage(getActivity(), "举报详情页");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(context, "举报详情页");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = (MainActivity) getActivity();

		View rootView = inflater.inflate(R.layout.fragment_history_detail, container, false);

		// Empty-photo placeholders cover loading, empty URIs and failures. Images are cached in
		// memory and on disc, EXIF orientation is applied, and RGB_565 stores 2 bytes per pixel
		// instead of 4. Corners are rounded by 3 pixels.
		options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.empty_photo) //
				.showImageForEmptyUri(R.drawable.empty_photo) //
				.showImageOnFail(R.drawable.empty_photo) //
				.cacheInMemory(true) //
				.cacheOnDisc(true) //
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.displayer(new RoundedBitmapDisplayer(3)) //
				.build(); //

		// A restored report replaces anything setInfo gave. The key is the class's simple name,
		// matching onSaveInstanceState.
		if (savedInstanceState != null) {
			reportInfo = (ReportInfo) savedInstanceState.get(ReportInfo.class.getSimpleName());
		}

		//处理状态
		TextView textviewState = (TextView) rootView.findViewById(R.id.text_report_state);
		textviewState.setText(reportInfo.getStatus());
		//举报日期
		TextView textviewDate = (TextView) rootView.findViewById(R.id.text_report_date);
		textviewDate.setText(reportInfo.getReport_time());

		TextView textviewPosition = (TextView) rootView.findViewById(R.id.text_report_position);
		textviewPosition.setText(reportInfo.getPosition());
		// 举报标题
		TextView textviewTitle = (TextView) rootView.findViewById(R.id.text_report_title);
		textviewTitle.setText(reportInfo.getTitle());
		// 举报内容
		TextView textviewContent = (TextView) rootView.findViewById(R.id.text_report_content);
		textviewContent.setText(reportInfo.getContent());
		// 处理历史
		showHistory(rootView);

		// 语音
		if (reportInfo.audio != null) {
			playView = (ImageView) rootView.findViewById(R.id.icon_record_play);
			playView.setVisibility(View.VISIBLE);
			playView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					recordPlayAnimation(isPlaying);
				}
			});
			yuyinView = (ImageView) rootView.findViewById(R.id.icon_record_yuyin);
			yuyinView.setVisibility(View.VISIBLE);
			durationView = (TextView) rootView.findViewById(R.id.txt_record_seconds);
			durationView.setVisibility(View.VISIBLE);
			durationView.setText(reportInfo.audio.getDuration());
		}

		// 视频
		if (reportInfo.video != null) {
			ImageView videoThumbImg = (ImageView) rootView.findViewById(R.id.image_video_thumb);
			videoThumbImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The file is checked at click time, so a video removed after the view was
					// built gives a toast instead of a broken viewer.
					if (!isFileExist(reportInfo.video.getLocal_url())) {
						Toast.makeText(context, R.string.message_no_video, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + reportInfo.video.getLocal_url()), "video/*");
						startActivity(intent);
					}
				}
			});
			// createVideoThumbnail returns null for a missing or unreadable file, which leaves the
			// image view empty.
			Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(reportInfo.video.getLocal_url(),
					MediaStore.Images.Thumbnails.MICRO_KIND);
			videoThumbImg.setImageBitmap(bmpThumb);

			// Duration and size are read only for an existing file, since setDataSource throws
			// IllegalArgumentException for a bad path.
			if (isFileExist(reportInfo.video.getLocal_url())) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(reportInfo.video.getLocal_url());
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The metadata gives milliseconds, truncated here to whole seconds. Example:
				// 3725000 ms gives 3725 s, which splits into hour 1, minute 2, second 5. A file
				// without a duration shows 00:00:00.
				long durationLong = duration == null ? 0 : Long.parseLong(duration);
				durationLong = durationLong / 1000;

				int hour = (int) (durationLong / 3600);
				int minute = (int) (((durationLong - hour * 3600) / 60));
				int second = (int) (durationLong - (hour * 3600 + minute * 60));
				long length = FileUtils.sizeOf(new File(reportInfo.video.getLocal_url()));

				// Bytes become megabytes and are truncated, not rounded, to one decimal. For
				// example, 3,000,000 bytes is about 2.861 MB, times 10 is 28.61, cut to 28, giving
				// 2.8.
				float size = length / 1024f / 1024f;
				size = (float) ((int) (size * 10)) / 10;

				TextView textVideoSize = (TextView) rootView.findViewById(R.id.text_video_size);
				TextView textVideoDuration = (TextView) rootView.findViewById(R.id.text_video_length);
				textVideoDuration.setText(String.valueOf(CommonUtils.timeFormat(hour) + ":"
						+ CommonUtils.timeFormat(minute) + ":" + CommonUtils.timeFormat(second)));
				textVideoSize.setText(String.valueOf(size) + getString(R.string.caption_video_size_mb));
			}
		}

		//Photos
		int count = 1;
		for (final PhotoURLInfo urlInfo : reportInfo.photos) {

			// Later thumbnails are found by adding to the first id, so their ids must be
			// consecutive integers. The layout must hold a view for each photo, or findViewById
			// returns null and setTag throws.
			ImageView imagePhotoThumb = (ImageView) rootView.findViewById(R.id.image_photo_thumb + count - 1);

			// The path rides on the view's tag, and the click handler reads it back from the
			// clicked view.
			imagePhotoThumb.setTag(urlInfo.local_url);
			imagePhotoThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = (String) v.getTag();
					if (!isFileExist(path)) {
						Toast.makeText(context, R.string.message_no_photo, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + path), "image/*");
						startActivity(intent);
					}
				}
			});

			// Errors are caught per photo, so one failure does not stop the others from loading.
			try {
				context.getImageLoader().displayImage("file://" + urlInfo.local_url, imagePhotoThumb, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			count++;
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaving the page ends its voice note and drops the listener that holds the page.
		if (isPlaying) {
			RecordHandler.stopPlaying();
		}
		RecordHandler.playerCompletionListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads back.
		outState.putParcelable(ReportInfo.class.getSimpleName(), reportInfo);
	}

	/**
	 * 播放处理过程的语音
	 * @param isPlay
	 */
	private void recordPlayAnimation(boolean isPlay) {
		// isPlay is the state before the tap: false starts playback, true stops it. Either early
		// return below skips the flip at the end, so a failed start leaves isPlaying false.
		if (!isPlay) {

			//Make sure is there any audio file
			if (reportInfo.getAudio() == null) {
				Toast.makeText(context, getString(R.string.message_no_audio_found), Toast.LENGTH_SHORT).show();
				return;
			}

			File file = new File(reportInfo.getAudio().getLocalURL());

			if (!file.exists()) {
				Toast.makeText(context, getString(R.string.message_no_audio_found), Toast.LENGTH_SHORT).show();
				return;
			}

			// RecordHandler plays whatever path is in its static mFileName, so this must be set
			// before startPlaying.
			RecordHandler.mFileName = reportInfo.getAudio().getLocalURL();
			yuyinView.setBackgroundResource(R.anim.yuyinanim);
			// The cast needs the yuyinanim resource to load as an AnimationDrawable.
			playAnimation = (AnimationDrawable) yuyinView.getBackground();
			playAnimation.start();

			// 设置播放完成后的处理
			RecordHandler.playerCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					RecordHandler.stopPlaying();
					isPlaying = false;
					if (playAnimation != null && playAnimation.isRunning()) {
						playAnimation.stop();
					}
					if (yuyinView != null)
						yuyinView.setBackgroundResource(R.drawable.yuyin_1);
				}
			};

			RecordHandler.startPlaying(); //开始播放
		} else {
			// This branch is reached only after a start, which set playAnimation, so it is not
			// null here.
			playAnimation.stop();
			yuyinView.setBackgroundResource(R.drawable.yuyin_1);
			yuyinView.invalidate();
			RecordHandler.stopPlaying();
		}
		isPlaying = !isPlay;
	}

	/**
	 * 显示任务处理意见
	 */
	@SuppressWarnings("deprecation")
	private void showHistory(View rootV) {
		ViewGroup viewGroup = (ViewGroup) rootV.findViewById(R.id.report_history_detail);
		StringBuffer sb = null;

		// Entries are added from last to first, so the newest array entry appears on top. A
		// divider follows each entry except index 0, so dividers fall only between entries; three
		// entries give 2, divider, 1, divider, 0. A null history array throws here.
		HistoryInfo infoArray[] = reportInfo.getHistory();
		int len = infoArray.length;
		for (int i = len - 1; i >= 0; i--) {
			sb = new StringBuffer();
			HistoryInfo item = infoArray[i];
			sb.append(item.getName()).append("\n");
			sb.append("处理意见 : ").append(item.getComment());
			viewGroup.addView(createTextView(sb.toString()));
			if (i != 0) {
				// add divider
				View divider = new View(context);
				// Full width, 1 pixel tall, with the same 23-pixel side margins as the text rows.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						1);
				params.setMargins(23, 10, 23, 0);

				divider.setLayoutParams(params);
				divider.setPadding(10, 10, 10, 10);
				divider.setBackgroundColor(android.graphics.Color.GRAY);

				viewGroup.addView(divider);
			}
		}
	}

	/**
	 * Builds one history row: full width, 23-pixel side margins, 10-pixel padding and gray 16sp
	 * text.
	 */
	private TextView createTextView(String content) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(23, 10, 23, 0);

		TextView t = new TextView(context);
		t.setLayoutParams(lp);

		t.setPadding(10, 10, 10, 10);
		t.setTextSize(16);
		t.setTextColor(Color.GRAY);
		t.setText(content);
		return t;
	}

	private boolean isFileExist(String fileFullName) {
		// A null path makes the File constructor throw NullPointerException.
		File file = new File(fileFullName);
		return file != null && file.exists();
	}

	/**
	 * Adapter over a list of history entries that binds each entry's name and comment into a row
	 * layout. Every change to the list calls notifyDataSetChanged.
	 */
	class HistoryAdapter extends BaseAdapter {
		List<HistoryInfo> historyList = new ArrayList<HistoryInfo>();

		public HistoryAdapter() {

		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int pos) {

			return historyList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.panding_history_list_row, null);
			}

			System.err.println("History  items index ====" + position);

			TextView textName = (TextView) convertView.findViewById(R.id.text_panding_name);
			TextView textComment = (TextView) convertView.findViewById(R.id.text_panding_comment);

			HistoryInfo historyInfo = (HistoryInfo) getItem(position);

			textName.setText(historyInfo.getName());
			textComment.setText(historyInfo.getComment());

			return convertView;
		}

		/**
		 * 清空当前数据
		 */
		public void clear() {
			historyList.clear();
			notifyDataSetChanged();
		}

		/**
		 * 添加一条处理记录
		 * @param historyInfo HistoryInfo
		 */
		public void add(HistoryInfo historyInfo) {
			historyList.add(historyInfo);
			notifyDataSetChanged();
		}

		/**
		 * 直接设置处理记录列表
		 * @param historyList List<HistoryInfo>
		 */
		public void setList(List<HistoryInfo> historyList) {
			// Keeps the caller's list itself, not a copy. Later add and clear calls change that
			// same list, and so do the caller's own later changes.
			this.historyList = historyList;
			notifyDataSetChanged();
		}

		/**
		 * Unlike the List version, this appends to the current entries instead of replacing them,
		 * so calling it twice with the same array shows each entry twice.
		 */
		public void setList(HistoryInfo[] historyList) {
			int length = historyList.length;
			System.err.println(" History  count =======" + length);
			for (int i = 0; i < length; i++) {
				this.historyList.add(historyList[i]);
			}
			notifyDataSetChanged();
		}
	}
}
