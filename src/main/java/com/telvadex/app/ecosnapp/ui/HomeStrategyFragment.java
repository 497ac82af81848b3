/*
 * Guide menu with nine buttons. The first launches GuideActivity with the session id and a FORWARD
 * extra of "back". The other eight each set a number from 2 to 9 on a single ShuomingFragment and
 * ask the host to show it. Because that one instance is shared, setNumber must run before each
 * switchFragment so the screen shows the chosen entry.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvadex.app.ecosnapp.R;

public class HomeStrategyFragment extends Fragment implements View.OnClickListener{
     
	Context context;
	/**
	 * Extra key under which GuideActivity is passed the value "back".
	 */
	public static String FORWARD="forward";
	ShuomingFragment shuomingFragment;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cast to MainActivity in onClick, so the host has to be that activity.
		context = activity;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_strategy,
				container, false);

		Button btnShuoming1 = (Button) rootView.findViewById(R.id.btn_shuoming1);
		btnShuoming1.setOnClickListener(this);
		Button btnShuoming2 = (Button) rootView.findViewById(R.id.btn_shuoming2);
		btnShuoming2.setOnClickListener(this);
		Button btnShuoming3 = (Button) rootView.findViewById(R.id.btn_shuoming3);
		btnShuoming3.setOnClickListener(this);
		Button btnShuoming4 = (Button) rootView.findViewById(R.id.btn_shuoming4);
		btnShuoming4.setOnClickListener(this);
		Button btnShuoming5 = (Button) rootView.findViewById(R.id.btn_shuoming5);
		btnShuoming5.setOnClickListener(this);
		Button btnShuoming6 = (Button) rootView.findViewById(R.id.btn_shuoming6);
		btnShuoming6.setOnClickListener(this);
		Button btnShuoming7 = (Button) rootView.findViewById(R.id.btn_shuoming7);
		btnShuoming7.setOnClickListener(this);
		Button btnShuoming8 = (Button) rootView.findViewById(R.id.btn_shuoming8);
		btnShuoming8.setOnClickListener(this);
		Button btnShuoming9 = (Button) rootView.findViewById(R.id.btn_shuoming9);
		btnShuoming9.setOnClickListener(this);
		
       // One instance serves buttons 2 to 9, and it is recreated whenever the view is.
       shuomingFragment= new ShuomingFragment();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shuoming1:
			// Starts GuideActivity from the host activity instead of switching fragments, and
			// passes the current session id along.
			Intent intent = new Intent(getActivity(), GuideActivity.class);
				 intent.putExtra("session_id", MainActivity.sessionID);
				 intent.putExtra(FORWARD, "back");
			getActivity().startActivity(intent);
			break;
		case R.id.btn_shuoming2:
			// Each case passes its button's digit as the number, e.g. btn_shuoming7 sets 7, and
			// then shows the same shared fragment.
			shuomingFragment.setNumber(2);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
		case R.id.btn_shuoming3:
			shuomingFragment.setNumber(3);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
		case R.id.btn_shuoming4:
			shuomingFragment.setNumber(4);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
		case R.id.btn_shuoming7:
			shuomingFragment.setNumber(7);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
		case R.id.btn_shuoming5:
			shuomingFragment.setNumber(5);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
			case R.id.btn_shuoming6:
			shuomingFragment.setNumber(6);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
					case R.id.btn_shuoming8:
			shuomingFragment.setNumber(8);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
					case R.id.btn_shuoming9:
			shuomingFragment.setNumber(9);
			 ((MainActivity)context).switchFragment(shuomingFragment, R.string.header_shuoming, true);
			break;
		}
		
	}

}
