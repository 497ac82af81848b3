/*
 * Shows the signed-in user's past reports in a pull-to-refresh list and opens a detail screen when
 * a row is tapped. Creating the view builds the list, the adapter and the image options, then
 * calls getReport. getReport posts the session id as JSON and, when the answer can be read,
 * replaces the adapter's contents with the returned reports. The list's refresh and load-more
 * callbacks both lead back to getReport. The isFirst flag, set in onCreateView and changed by the
 * response callbacks, decides when the wait dialog is shown and hidden.
 */
package com.telvadex.app.ecosnapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.ReportInfo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.entity.StringEntity;

public class HistoryFragment extends Fragment implements XListView.IXListViewListener {

	final static String tag = HistoryFragment.class.getSimpleName();
	HistoryAdapter adapter;
	MainActivity context;
	/**
	 * Last parsed server answer; null when the body could not be turned into an array.
	 */
	ReportInfo[] ret = null;
	protected WaitDialog mWaitDialog;

	private XListView mListView;

	/**
	 * Backing list handed to the adapter in onCreateView; the adapter keeps this same list object,
	 * so clearing or adding through the adapter changes this list too.
	 */
	private ArrayList<ReportInfo> items;

	DisplayImageOptions options;

	private SimpleDateFormat dataFormat;
	/**
	 * Set to true in onCreateView and flipped by onFinish after every request, so it is true on
	 * the 1st, 3rd, 5th request after the view is built; only then may the wait dialog appear or
	 * be hidden.
	 */
	private boolean isFirst;
	/**
	 * Offset of the next page: reset to 0 on refresh and advanced by refreshCount on load-more,
	 * e.g. 0 then 50 then 100. It is passed to getReport but never put into the request body.
	 */
	private int startIndex = 0;
	/**
	 * Page size; load-more is only enabled once an answer holds at least this many reports.
	 */
	private static final int refreshCount = 50;

	


	   @Override
		public void onAttach(Activity activity) {
		   super.onAttach(activity);
		   // The cast requires the host to be MainActivity; the adapter uses its image loader and
		   // its switchFragment.
		   context = (MainActivity)activity;
	
	}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
}
	   
	   @Override
	public void onResume() {
		super.onResume();
	}
	
	   @Override
	public void onPause() {
		super.onPause();
	}
	   

		@SuppressLint("SimpleDateFormat")
		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history,
				container, false);

		
		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// thumbnails are cached in memory and on disk and drawn with rounded corners of radius 3.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tu_1)
				.showImageForEmptyUri(R.drawable.tu_1)
				.showImageOnFail(R.drawable.tu_1).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(3))
				.build();

		// Hour without a leading zero, e.g. 9:05:07, used for the list's last-refresh label.
		dataFormat = new SimpleDateFormat("H:mm:ss");
		mListView = (XListView) rootView.findViewById( R.id.pull_refresh_list );
		// Load-more stays off until an answer fills a whole page.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		items = new ArrayList<ReportInfo>();
		adapter = new HistoryAdapter(items);
		mListView.setAdapter(adapter);

		isFirst = true;
		getReport(startIndex, refreshCount);

		return rootView;
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	
	}

	
	/**
	 * startPage is not sent, because the body holds only the session id. count is compared with
	 * the number of returned reports: with count 50, an answer of 50 reports enables load-more and
	 * one of 49 does not.
	 */
	public void getReport(final int startPage, final int count) {
		try {
			AsyncHttpClient http = new AsyncHttpClient();
			Gson gson = new Gson();

			// Gson writes the inner SessionIDInfo by field name, giving a body like
			// {"s_id":"..."}; if the StringEntity constructor throws, no request is made.
			StringEntity entity = new StringEntity(gson.toJson(new SessionIDInfo(MainActivity.sessionID)));

			http.post(
					context,
					"https://www.reports-portal.example/terminal/myreports",
					entity,
					"application/json",
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							// The dialog is shown only when the list has no rows yet; it is
							// cancelable, so the user can close it while the request keeps
							// running.
							if(isFirst && adapter.getCount()==0){
								showWaitDialog(true);
							}
						}

						@Override
						public void onSuccess(String result) {
							Log.e(tag, "result =" + result);

			
							Gson gson = new Gson();
							// Gson returns null for an empty body, which leads to the else branch.
							ret = gson.fromJson(result, ReportInfo[].class);

							if (ret != null) {

								// Stops the list's indicators and stamps the refresh time before
								// the rows are replaced.
								onLoadOver();
								// The server answers with all of the user's reports, whatever the page,
								// so each answer replaces the list.
								adapter.clear();
								for (ReportInfo report : ret) {
									adapter.add(report);
								}
								if(adapter.getCount() >= count)
									mListView.setPullLoadEnable(true);
								adapter.notifyDataSetChanged();

							}
                    else{
                             	 // A body that parses to null is reported with the login-failure
                             	 // message, and the rows already shown stay in place.
                             	 String message = getResources().getString(R.string.message_login_fail);
								 Toast.makeText(context, message,Toast.LENGTH_LONG).show();
                             }

							Log.d(tag, "onSuccess ==");
						}

						@Override
						public void onFailure(Throwable error) {

							// Network errors and error status codes end here with a toast;
							// onFinish still runs afterwards.
							String msg = getResources().getString(R.string.message_network_fail);
	                        Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
						
							Log.e(tag, "onFailure ==", error);
						}

						@Override
						public void onFinish() {
							// A failed or unreadable answer ends the refresh or load as well.
							mListView.stopRefresh();
							mListView.stopLoadMore();
							if (isFirst) {
								hideWaitDialog();
							}
							isFirst = !isFirst;

							Log.d(tag, "onFinish ==");
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Only one dialog exists at a time, so a call while one is open does nothing. When cancelable,
	 * the cancel listener dismisses it.
	 */
	protected void showWaitDialog(boolean cancelable){
 		
 		if (mWaitDialog == null) {
             mWaitDialog = new WaitDialog(context);
             mWaitDialog.setCancelable(cancelable);
             mWaitDialog.setCanceledOnTouchOutside(false);
             if(cancelable){
             mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						
					}
				});
             }
             mWaitDialog.show();
         }
	}
	
	/**
	 * Clearing the reference lets the next showWaitDialog build a new dialog.
	 */
	protected void hideWaitDialog(){
 		if (mWaitDialog != null && mWaitDialog.isShowing()) {
             mWaitDialog.dismiss();
             mWaitDialog = null;
         }
	}
	
   /**
    * Called only after a successful parse; onFinish stops the indicators again in every case.
    */
   private void onLoadOver(){
	   mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(dataFormat.format(new Date()));
   }
   
	@Override
	public void onRefresh() {
		startIndex = 0;
		getReport(startIndex, refreshCount);
	}

	@Override
	public void onLoadMore() {
		// only page further once at least one full page has been loaded
		if(adapter.getCount() >= refreshCount){
		startIndex += refreshCount;
		getReport(startIndex, refreshCount);
		}
	}
	
	
	
	public class HistoryAdapter extends BaseAdapter {

		public List<ReportInfo> reportList;
	

		/**
		 * A null list is replaced by a new empty one; otherwise the caller's list is used
		 * directly, not copied.
		 */
		public HistoryAdapter(ArrayList<ReportInfo> items) {
			
			if (items == null) {
				reportList = new ArrayList<ReportInfo>();
			} else {
				reportList = items;
			}
		}

		@Override
		public int getCount() {
			return reportList.size();
		}

		@Override
		public Object getItem(int pos) {
			return reportList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; a recycled row gets all
				// its text and images reset below.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.history_list_row,	null);

			}

			TextView titleTV = (TextView) convertView.findViewById(R.id.text_history_title);
			TextView positionTV = (TextView) convertView.findViewById(R.id.text_history_position);
			TextView timeTV = (TextView) convertView.findViewById(R.id.text_history_time);

			ImageView imageviewThumb = (ImageView) convertView.findViewById(R.id.image_history_thumbnail);
			ImageView imageviewStatus = (ImageView) convertView.findViewById(R.id.image_history_status);
			ReportInfo reportInfo = (ReportInfo) getItem(position);

			titleTV.setText(reportInfo.getTitle());
			positionTV.setText(reportInfo.getPosition());
			timeTV.setText(reportInfo.getReport_time());
			
			// The status text is matched against three fixed values, each with its own drawable;
			// any other value sets no background.
			if(reportInfo.getStatus().equals("处理中")){
				imageviewStatus.setBackgroundResource(R.drawable.chulizhong);
			}else if(reportInfo.getStatus().equals("不通过")){
				imageviewStatus.setBackgroundResource(R.drawable.butongguo);
			}else if(reportInfo.getStatus().equals("通过")){
				imageviewStatus.setBackgroundResource(R.drawable.tongguo);
			}

			// Loads the first photo's local path as a file URI, so each report must carry at least
			// one photo; the shared options supply the placeholder and the rounding.
			context.getImageLoader().displayImage("file://"+reportInfo.photos[0].getLocal_url(), imageviewThumb,options);


			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The report is looked up by the position captured when the row was bound, at
					// the moment the click happens.
					ReportInfo reportInfo = (ReportInfo) adapter.getItem(position);
					HistoryDetailFragment frg = new HistoryDetailFragment();
					frg.setInfo(reportInfo);
					context.switchFragment(frg, R.string.header_history_detail, true);
			    }});
			
			return convertView;
		}

		public void clear() {
			reportList.clear();
			notifyDataSetChanged();		
			
		}

		public void add(ReportInfo reportInfo) {
			reportList.add(reportInfo);
			notifyDataSetChanged();		
		}

		/**
		 * Replaces the backing list, after which the fragment's items list is no longer the one
		 * being shown.
		 */
		public void setList(List<ReportInfo> chatLists) {
			this.reportList = chatLists;
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Request body for the session-based POST; Gson writes its s_id field by name.
	 */
	public class SessionIDInfo{
		String s_id="";

		public SessionIDInfo(){
			
		}
		
		public SessionIDInfo(String s_id){
			this.s_id = s_id;
		}
		
		public String getSId() {
			return s_id;
		}

		public void setSId(String s_id) {
			this.s_id = s_id;
		}

	}

}
