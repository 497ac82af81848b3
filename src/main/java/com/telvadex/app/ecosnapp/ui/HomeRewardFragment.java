/*
 * Reuses the static text page, showing the reward text instead of the about text.
 */
package com.telvadex.app.ecosnapp.ui;

import com.telvadex.app.ecosnapp.R;

public class HomeRewardFragment extends HomeAboutFragment {

	public HomeRewardFragment() {
		textId = R.string.home_reward_body;
	}
}
