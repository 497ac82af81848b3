/*
 * Lists the device's videos newest first by file name, with single-choice rows. The action button
 * returns the checked video's full path as a one-item list in SEL_VIDEOS. Paths come from the same
 * query as the photo gallery, only with the video content URI.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvadex.app.ecosnapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos by file name. The action button returns the ticked path in
 * SEL_VIDEOS; with nothing ticked it closes without a result.
 */
public class VideoGalleryActivity extends BaseActivity implements OnClickListener {

	public static final String SEL_VIDEOS = "sel_videos";

	private ArrayList<String> videos;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_gallery);
		setTitle(R.string.gallery_video_header);
		showActionButton(true);
		getBackButton().setOnClickListener(this);
		getActionButton().setOnClickListener(this);

		videos = PhotoGalleryActivity.loadPaths(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		ArrayList<String> names = new ArrayList<String>();
		// names is built in the same order as videos, so a list position maps straight back to a
		// path.
		for (String path : videos) {
			names.add(new File(path).getName());
		}
		listView = (ListView) findViewById(R.id.gallery_list);
		listView.setEmptyView(findViewById(R.id.gallery_empty));
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_backbtn:
			finish();
			break;
		case R.id.actionbar_actionbtn:
			// INVALID_POSITION means no row is checked; then no result is set and the caller sees
			// RESULT_CANCELED.
			int position = listView.getCheckedItemPosition();
			if (position != ListView.INVALID_POSITION) {
				// Wrapped in a list, so the result has the same shape as the photo gallery's.
				ArrayList<String> sel = new ArrayList<String>();
				sel.add(videos.get(position));
				Intent data = new Intent();
				data.putStringArrayListExtra(SEL_VIDEOS, sel);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
	}
}
