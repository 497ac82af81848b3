/*
 * Lists the device's images newest first in a grid, where tapping a cell toggles it in or out of a
 * selection of at most six. The action button returns the selected paths in SEL_PHOTOS. loadPaths
 * is static, and the video gallery also uses it with a different content URI. Each cell's checkbox
 * is set from the selection list, both when the cell is drawn and when it is tapped, so recycled
 * cells always match the selection.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvadex.app.ecosnapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's photos. The action button returns the ticked paths (at most six) in
 * SEL_PHOTOS; with nothing ticked it closes without a result.
 */
public class PhotoGalleryActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	public static final String SEL_PHOTOS = "sel_photos";
	static final int MAX_PHOTOS = 6;

	/**
	 * Filled once in onCreate; grid positions index into this list directly.
	 */
	private ArrayList<String> photos;
	/**
	 * Kept in tap order, so the result lists the paths in the order they were chosen.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		setTitle(R.string.gallery_photo_header);
		showActionButton(true);
		getBackButton().setOnClickListener(this);
		getActionButton().setOnClickListener(this);

		// The shared image loader is set up before the adapter first asks it to show a thumbnail.
		MainActivity.initImageLoader(this);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).build();

		photos = loadPaths(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		grid.setEmptyView(findViewById(R.id.gallery_empty));
		grid.setAdapter(new PhotoAdapter());
		grid.setOnItemClickListener(this);
	}

	// 查询媒体库中文件的路径，最新的在前
	static ArrayList<String> loadPaths(Context context, Uri uri) {
		// Reads only the DATA column, which holds each file's path, sorted by DATE_ADDED
		// descending. A null cursor yields an empty list, which makes the grid show its empty
		// view.
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = photos.get(position);
		// For example, with six paths already selected, tapping a seventh only shows the limit
		// message, while tapping one of the six removes it.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= MAX_PHOTOS) {
			Toast.makeText(this, R.string.gallery_max_photos, Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		((CheckBox) view.findViewById(R.id.gallery_photo_check)).setChecked(selected.contains(path));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_backbtn:
			finish();
			break;
		case R.id.actionbar_actionbtn:
			// With nothing selected, no result is set, so the caller receives RESULT_CANCELED and
			// no data.
			if (!selected.isEmpty()) {
				Intent data = new Intent();
				data.putStringArrayListExtra(SEL_PHOTOS, selected);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused view keeps its old checkbox and image, so every field is reset below for
			// the new position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallery_photo_item, parent, false);
			}
			String path = photos.get(position);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.gallery_photo_image), options);
			((TextView) convertView.findViewById(R.id.gallery_photo_name)).setText(new File(path).getName());
			((CheckBox) convertView.findViewById(R.id.gallery_photo_check))
					.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
