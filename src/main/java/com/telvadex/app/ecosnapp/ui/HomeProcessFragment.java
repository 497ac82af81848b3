/*
 * Reuses the static text page, showing the process text instead of the about text.
 */
package com.telvadex.app.ecosnapp.ui;

import com.telvadex.app.ecosnapp.R;

public class HomeProcessFragment extends HomeAboutFragment {

	public HomeProcessFragment() {
		textId = R.string.home_process_body;
	}
}
