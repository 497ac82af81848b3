/*
 * Lets the user change their password from a settings screen. The button first runs
 * checkInputData, which tests the three fields in turn and compares the old password with the one
 * saved in shared preferences. Only if every check passes does changePassord post the session id
 * and the new password as JSON. On a "success" reply it removes the saved password and sends the
 * user to LoginActivity; any other reply or a network failure shows a toast. showWaitDialog and
 * hideWaitDialog share mWaitDialog to cover the time while the request is in flight.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SettingPasswordChangeFragment extends Fragment {

    static final String tag = SettingPasswordChangeFragment.class.getSimpleName();

    /**
     * The attaching activity. onPause casts it to MainActivity, so this fragment has to be hosted
     * by MainActivity.
     */
    private Activity context;

    View rootView;

    private TextView oldPasswordTV;
    private TextView newPasswordTV;
    private TextView confirmPasswordTV;
    /**
     * Null means no dialog is held. showWaitDialog creates one only while this is null, and
     * hideWaitDialog sets it back to null after dismissing.
     */
    private WaitDialog mWaitDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_setting_password_change, container, false);

        oldPasswordTV = (TextView) rootView.findViewById(R.id.edit_old_password);
        newPasswordTV = (TextView) rootView.findViewById(R.id.edit_new_password);
        confirmPasswordTV = (TextView) rootView.findViewById(R.id.edit_confirm_password);

        Button changeBtn = (Button) rootView.findViewById(R.id.btn_register);
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is only sent when every check passes; on a failed check
                // checkInputData has already shown its own toast.
                if (checkInputData()) {
                    changePassord();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard through the host MainActivity whenever the fragment pauses.
        super.onPause();
        ((MainActivity) context).hideKeyboard(rootView);
    }

    /**
     * 检查数据
     */
    private boolean checkInputData() {
        // Logs only the lengths of the three fields, never their text.
        Log.w(tag, "old = " + oldPasswordTV.length() + "  new = " + newPasswordTV.length() + "  confirm = " + confirmPasswordTV.length());
        boolean result =  false;

        // The checks run in order and stop at the first failure, so at most one toast appears. For
        // example, old "a", new "a", confirm "b" is rejected as same-as-old before the confirm
        // mismatch is ever tested.
        if (TextUtils.isEmpty(oldPasswordTV.getText())) {
            Toast.makeText(getActivity(), getString(R.string.message_old_password), Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(newPasswordTV.getText())) {
            Toast.makeText(getActivity(), getString(R.string.message_new_password), Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(confirmPasswordTV.getText())) {
            Toast.makeText(getActivity(), getString(R.string.message_confirm_password), Toast.LENGTH_SHORT).show();
        }
        else if (newPasswordTV.getText().toString().equals(oldPasswordTV.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.message_same_as_password), Toast.LENGTH_SHORT).show();
        }
        else if (!newPasswordTV.getText().toString().equals(confirmPasswordTV.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.message_invalid_password), Toast.LENGTH_SHORT).show();
        }
        else {
            // The last check compares the old-password field with the value stored under
            // "password" in the "optioin" preferences, defaulting to "". An empty old field was
            // already rejected above, so a missing stored password always fails here.
            SharedPreferences loginSharedPreferences = getActivity().getSharedPreferences("optioin", Context.MODE_PRIVATE);
            String currentPassword = loginSharedPreferences.getString("password", "");
            if (!currentPassword.equals(oldPasswordTV.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.message_invalid_oldpassword), Toast.LENGTH_SHORT).show();
            }
            else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 修改密码
     */
    private void changePassord() {

        AsyncHttpClient client;
        StringEntity entity = null;
        try {
            showWaitDialog();
            //send new password to server
            client = new AsyncHttpClient();
            Gson gson = new Gson();
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The body is a JSON object with exactly two string fields: s_id, taken from
            // MainActivity.sessionID, and password, the new password.
            paramsMap.put("s_id", MainActivity.sessionID);
            paramsMap.put("password", newPasswordTV.getText().toString());
            String params = gson.toJson(paramsMap, Map.class);
            entity = new StringEntity(params, "UTF-8");

            Log.d(tag, "密码变更请求：https://api.example/terminal/update_password");
            // Logs only the parameter names, not the password value.
            Log.d(tag, "密码变更参数：" + paramsMap.keySet());

            // The response handlers run later, possibly after the fragment has been detached,
            // which is why both of them test isAdded first.
            client.post(context, "https://api.example/terminal/update_password", entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    // A reply that comes after the user left this screen has no screen to go to.
                    if (!isAdded()) {
                        return;
                    }
                    Gson gson = new Gson();
                    // Parses the reply into RegisterActivity.ResultInfo. Only a result of
                    // "success" counts; a reply that parses to null takes the failure branch.
                    RegisterActivity.ResultInfo ret = gson.fromJson(response, RegisterActivity.ResultInfo.class);
                    if (ret != null && ret.result.equals("success")) {
                        String msg = getResources().getString(R.string.message_change_password_success);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                        SharedPreferences loginSharedPreferences = getActivity().getSharedPreferences("optioin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginSharedPreferences.edit();
                        // The stored password is removed rather than replaced with the new one.
                        // commit writes synchronously before the login activity starts.
                        editor.remove("password");
                        editor.commit();

                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity to the top, and
                        // the current activity is then finished.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();
                    }
                    else {
                        String msg = getResources().getString(R.string.message_change_password_fail);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                    // Runs on both branches; on success this happens after finish() has already
                    // been requested.
                    hideWaitDialog();
                }

                @Override
                public void onFailure(Throwable error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Closes the dialog before the failure toast, so the screen can be used again.
                    hideWaitDialog();
                    String msg = getResources().getString(R.string.message_change_password_fail);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows a dialog only when none is held, so repeated calls never stack dialogs.
     * The dialog is not cancelable, so the user cannot dismiss it while the request is pending.
     */
    protected void showWaitDialog() {
        if (mWaitDialog == null) {
           mWaitDialog = new WaitDialog(getActivity());
           mWaitDialog.setCancelable(false);
           mWaitDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, then clears the reference so the next request
     * builds a fresh dialog.
     */
    protected void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
