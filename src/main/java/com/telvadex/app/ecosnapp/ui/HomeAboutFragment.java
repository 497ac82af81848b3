package com.telvadex.app.ecosnapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

/**
 * A page of static text; the process and reward pages show their own text through it.
 */
public class HomeAboutFragment extends Fragment {

	protected int textId = R.string.home_about_body;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_text,
				container, false);
		((TextView) rootView.findViewById(R.id.home_text_body)).setText(textId);
		return rootView;
	}
}
