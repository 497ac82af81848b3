/*
 * Home screen with five entries, each reachable by tapping either a panel or its image button;
 * both ids of a pair share one switch case. Four entries open child screens through the host's
 * switchFragment, and the fifth opens the phone dialer. The child fragments are built in
 * onCreateView and reused on each click, so the view must exist before onClick can be called.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telvadex.app.ecosnapp.R;

public class HomeFragment extends Fragment implements View.OnClickListener{
	Context context;

	View rootView;
	
	HomeAboutFragment aboutFragment;
	HomeStrategyFragment strategyFragment;
	HomeProcessFragment processFragment;
	HomeRelationFragment relationFragment;
	HomeRewardFragment rewardFragment;

	
Handler handler;

     @Override
	public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   // Stored as a plain Context but cast to MainActivity in onClick, so the host must be
	   // MainActivity.
	   context = activity; 
	}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_home,
			container, false);
	 View viewAbout=rootView.findViewById(R.id.p_about_us);  
	 viewAbout.setOnClickListener(this);  
	 View viewGuide=rootView.findViewById(R.id.p_descrption);  
	 viewGuide.setOnClickListener(this);
	 View viewProcess=rootView.findViewById(R.id.p_follow);  
	 viewProcess.setOnClickListener(this);
	 View viewRelation=rootView.findViewById(R.id.p_contact_us);  
	 viewRelation.setOnClickListener(this);
	 View viewReward=rootView.findViewById(R.id.p_jiangli_jizhi);  
	 viewReward.setOnClickListener(this);
	 
	 ImageButton btnAbout = (ImageButton) rootView.findViewById(R.id.btn_about);
	 btnAbout.setOnClickListener(this);
	 ImageButton btnGuide = (ImageButton) rootView.findViewById(R.id.btn_strategy);
	 btnGuide.setOnClickListener(this);
	 ImageButton btnProcess = (ImageButton) rootView.findViewById(R.id.btn_process);
	 btnProcess.setOnClickListener(this);
	 ImageButton btnRelation = (ImageButton) rootView.findViewById(R.id.btn_relation);
	 btnRelation.setOnClickListener(this);
	 ImageButton btnReward = (ImageButton) rootView.findViewById(R.id.btn_jiangli);
	 btnReward.setOnClickListener(this);


     // New instances are made each time the view is created; a click always shows the instance
     // from the latest onCreateView.
     aboutFragment =  new HomeAboutFragment();
     strategyFragment  =  new HomeStrategyFragment();
     processFragment =  new HomeProcessFragment();
     relationFragment =  new HomeRelationFragment();
     rewardFragment =  new HomeRewardFragment();
 	
	return rootView;
}

@Override
public void onClick(View v) {
	switch(v.getId()){
	// Each panel id falls through to its button's case, so both open the same screen.
	case R.id.p_about_us:
		 case R.id.btn_about:
		 ((MainActivity)context).switchFragment(aboutFragment, R.string.header_home_about, true);
	 break;
		 case R.id.p_descrption:
		 case R.id.btn_strategy:
		 ((MainActivity)context).switchFragment(strategyFragment, R.string.header_home_strategy, true);
		 break;
		case R.id.p_follow:
		 case R.id.btn_process:
       ((MainActivity)context).switchFragment(processFragment, R.string.header_home_process, true);
		 break;
		case R.id.p_contact_us:
		 case R.id.btn_relation:
       ((MainActivity)context).switchFragment(relationFragment, R.string.header_home_relation, true);
	 break;
		case R.id.p_jiangli_jizhi:
		 case R.id.btn_jiangli:
			  // ACTION_DIAL only fills the number into the dialer, and the user still places the
			  // call, so no call permission is needed.
			  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://12369"));
			  startActivity(intent);
	break;
	}
}



}
