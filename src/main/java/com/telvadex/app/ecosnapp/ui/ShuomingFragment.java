/*
 * Shows one page of the home guide, with its title and content strings chosen by num. setNumber
 * (or a direct write to num) has to happen before onCreateView. Values 2 to 9 select the matching
 * home_guide_title and home_guide_content strings; any other value leaves whatever text the layout
 * already has.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvadex.app.ecosnapp.R;

public class ShuomingFragment extends Fragment {

  Context context;
  /**
   * Read only in onCreateView, so changing it afterwards has no effect until the view is rebuilt.
   * The field default 0 falls to the default branch.
   */
  public int num;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(
        R.layout.fragment_shuoming1, container, false);

    TextView textTitleView = (TextView) rootView.findViewById(R.id.textTitleView1);
    TextView textContentView = (TextView) rootView.findViewById(R.id.textContentView2);

    // For example, num 5 sets title5 and content5, while 1 or 10 reach default and leave both
    // texts unchanged.
    switch (num) {

      case 2:
        textTitleView.setText(R.string.home_guide_title2);
        textContentView.setText(R.string.home_guide_content2);
        break;

      case 3:
        textTitleView.setText(R.string.home_guide_title3);
        textContentView.setText(R.string.home_guide_content3);
        break;

      case 4:
        textTitleView.setText(R.string.home_guide_title4);
        textContentView.setText(R.string.home_guide_content4);
        break;

      case 5:
        textTitleView.setText(R.string.home_guide_title5);
        textContentView.setText(R.string.home_guide_content5);
        break;

      case 6:
        textTitleView.setText(R.string.home_guide_title6);
        textContentView.setText(R.string.home_guide_content6);
        break;

      case 7:
        textTitleView.setText(R.string.home_guide_title7);
        textContentView.setText(R.string.home_guide_content7);
        break;

      case 8:
        textTitleView.setText(R.string.home_guide_title8);
        textContentView.setText(R.string.home_guide_content8);
        break;

      case 9:
        textTitleView.setText(R.string.home_guide_title9);
        textContentView.setText(R.string.home_guide_content9);
        break;

      default:
        break;
    }
    return rootView;
  }

  public void setNumber(int number) {
    num = number;
  }

}
