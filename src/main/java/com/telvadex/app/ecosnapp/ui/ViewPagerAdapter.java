/*
 * Feeds a ViewPager with pages inflated from a list of layout resource ids. Each page view is also
 * its own key object. Only the last page gets a handler on its start button. With forward empty or
 * null, that handler records the current app version as the guide being seen and opens
 * MainActivity with the session id; otherwise it just finishes the activity.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
  private Activity activity;

  /**
   * Layout resource ids, one per page. getCount returns this list's size, or 0 when the list is
   * null.
   */
  private List<Integer> views;
  LayoutInflater inflater;
  private String forward;
  public String sessionID;

  public ViewPagerAdapter(List<Integer> views, Activity activity, String sessionID, String forward){
    inflater = LayoutInflater.from(activity);
    this.views = views;
    this.activity   = activity;
    this.sessionID = sessionID;

    this.forward = forward;
  }

  /**
   * Removes the page's view from the ViewPager; the object passed in is the view itself, as
   * returned by instantiateItem.
   */
  @Override
  public void destroyItem(View container, int position, Object object) {

    ((ViewPager) container).removeView((View) object);
    Log.e("ViewPagerAdapter", "destroyItem  ==== " + position);
  }

  @Override
  public void finishUpdate(View container) {
  }

  @Override
  public int getCount() {
    return views!=null ? views.size() : 0;

  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    // Inflated without a parent and then added to the container. The view is returned as the page
    // key, so isViewFromObject can compare by identity.
    View viewItem = inflater.inflate(views.get(position), null);
    container.addView(viewItem);

    // Only the last page wires the button. The lookup searches the whole container, not just the
    // page that was just inflated.
    if(position == views.size()-1) {
      ImageView startButton = (ImageView) container.findViewById(R.id.start_btn);
      startButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // An empty or null forward means the first-use path.
            if (TextUtils.isEmpty(forward)) {
              setGuided();
              goHome();
            } else {
              activity.finish();
            }

      }
      });

    }
    return viewItem;
  }

  private void goHome() {
    // 跳转
    Intent i = new Intent(activity, MainActivity.class);
    //传递SessionID
    i.putExtra("session_id", this.sessionID);
    // Passes the session id to MainActivity as the "session_id" extra, then finishes this
    // activity.
    activity.startActivity(i);
    activity.finish();
  }

  // 记录用户首次使用引导完
  private void setGuided(){
    SharedPreferences preferences = activity.getSharedPreferences("optioin", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    // Stores ReporterApplication's current version under "version" in the "optioin" preferences;
    // commit writes synchronously.
    editor.putInt("version", ((ReporterApplication)activity.getApplication()).getCurrentVersion());
    editor.commit();
  }


  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }


  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {

  }


  @Override
  public Parcelable saveState() {
    // No pager state is saved, so restoreState has nothing to restore.
    return null;
  }


  @Override
  public void startUpdate(View container) {

  }

  @Override
  public int getItemPosition(Object object) {

    // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so the
    // pages are recreated.
    return POSITION_NONE;
  }
}
