/*
 * Shows contact details fetched from the server. onCreateView binds four text views and then calls
 * getContact, which posts the session id as JSON. On a parsed answer it writes the four contact
 * fields into those views. The views must be bound before the request is sent, because the
 * response callback writes into them.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HomeRelationFragment extends Fragment {

	/**
	 * Set in onAttach; used as the HTTP request context and for toasts.
	 */
	Context context;
	
	public TextView weixinTextView;
	public TextView weiboTextView;
	public TextView emailTextView;
	public TextView homepageTextView;

	protected WaitDialog mWaitDialog;

	 @Override
	public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   context = activity;

   }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_home_relation,
			container, false);
	weixinTextView = (TextView) rootView.findViewById(R.id.textWeixin);
	weiboTextView = (TextView) rootView.findViewById(R.id.textWeibo);
	emailTextView = (TextView) rootView.findViewById(R.id.textMail);
	homepageTextView = (TextView) rootView.findViewById(R.id.textHomepage);

	// The views above are already bound by the time the answer can arrive.
	getContact();
	return rootView;
	
}

public void getContact() {
	try {

		AsyncHttpClient http = new AsyncHttpClient();
		Gson gson = new Gson();

		// Gson writes the s_id field of the inner SessionIDInfo, giving a body like
		// {"s_id":"..."}.
		StringEntity entity = new StringEntity(gson.toJson(new SessionIDInfo(MainActivity.sessionID)));

		http.post(
				context,
				"https://www.reports-portal.example/terminal/contact",
				entity,
				"application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						Gson gson = new Gson();
						// Gson fills ContactInfo by field name (phone, address, mail, domain); an
						// empty body gives null.
						ContactInfo ret = gson.fromJson(result, ContactInfo.class);

						if (ret != null) {
							// Views and fields pair as follows: textWeixin shows address,
							// textWeibo phone, textMail mail, textHomepage domain.
							weixinTextView.setText(ret.getAddress());
							weiboTextView.setText(ret.getPhone());
							emailTextView.setText(ret.getMail());
							homepageTextView.setText(ret.getDomain());
						}
						else
						{
							// A null parse is reported with the login-failure message and leaves
							// the views unchanged.
							String msg = getResources().getString(R.string.message_login_fail);
	                        Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Transport errors and error status codes show the network-failure
						// message.
						String msg = getResources().getString(R.string.message_network_fail);
                        Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
					}

				});
	} catch (UnsupportedEncodingException e) {
		// If the entity cannot be built, no request is sent and the views keep their current text.
		e.printStackTrace();
	}

}

	/**
	 * Creates at most one non-cancelable dialog; a call while one exists does nothing.
	 */
	protected void showWaitDialog(){
		
		if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(context);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
	}
	
	/**
	 * Clearing the reference lets the next showWaitDialog create a fresh dialog.
	 */
	protected void hideWaitDialog(){
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
	}
	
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
	
	
	
	public class ContactInfo{
		String phone="";
		String address="";
		String mail="";
		String domain="";
		
		public ContactInfo(){
			
		}
		
		/**
		 * Parameter order differs from field order, and the email argument is stored in mail.
		 */
		public ContactInfo(String phone, String address,String email,String domain){
			this.phone = phone;
			this.domain = domain;
			this.address = address;
			this.mail = email;
		}
		
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getMail() {
			return mail;
		}
		public void setMail(String mail) {
			this.mail = mail;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getDomain() {
			return domain;
		}
		public void setDomain(String domain) {
			this.domain = domain;
		}
		
	}

}
