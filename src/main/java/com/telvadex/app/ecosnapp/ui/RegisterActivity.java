/*
 * Drives a sign-up screen. The register button checks the phone, password, confirmation and name
 * fields, builds a UserInfo, and posts it as JSON to the sign-in endpoint. When the reply's result
 * is "success", the callback sends message 1 to the activity's Handler one second later. The
 * handler then posts the same userInfo to the login endpoint. A successful login with a non-empty
 * session id saves phone and password to the "optioin" preferences and opens GuideActivity or
 * MainActivity. One wait dialog field is shared by both requests, and userInfo must be assigned in
 * onClick before message 1 is handled.
 */
package com.telvadex.app.ecosnapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.SessionInfo;
import com.telvadex.app.ecosnapp.model.UserInfo;
import com.telvadex.app.ecosnapp.utils.DataVerify;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for every request and reply logged here, equal to the simple class name.
     */
    static final String tag = RegisterActivity.class.getSimpleName();

    private ReporterApplication application;

    private TextView phoneNumberTV;
    private TextView passwordTV;
    private TextView userTV;
    private TextView confirmTV;

    private RadioButton sexRBut;

    /**
     * Assigned in onClick just before the sign-in request and read again by the handler's login
     * request, so registration and login send the same phone and password.
     */
    private UserInfo userInfo;

    /**
     * At most one dialog exists at a time: showWaitDialog creates one only when this is null, and
     * hideWaitDialog dismisses it and sets it back to null.
     */
    protected WaitDialog mWaitDialog;

    /**
     * Main-thread handler used for the automatic login after registration. Only what == 1, sent by
     * the sign-in success callback, starts a request, and any other value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 注册成功后自动登录
                    {
                        // The login body is the registration UserInfo serialized again by Gson, so
                        // the login endpoint receives the same JSON fields as sign-in.
                        AsyncHttpClient http = new AsyncHttpClient();
                        Gson gson = new Gson();
                        StringEntity entity = null;
                        try {
                            // If the encoding is rejected, the stack trace is printed and entity
                            // stays null when passed to post.
                            entity = new StringEntity(gson.toJson(userInfo), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        Log.d(tag, "登录请求：https://www.reporter.example/terminal/login");
                        Log.d(tag, "登录参数：" + userInfo.getPhone());

                        http.post(RegisterActivity.this, "https://www.reporter.example/terminal/login", entity, "application/json", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String responseStr) {
                                // Hidden before parsing, so the dialog closes whether or not the
                                // reply counts as a successful login.
                                hideWaitDialog();

                                Gson gson = new Gson();
                                // The login reply is parsed as SessionInfo. Only its result and
                                // session id decide what happens next.
                                SessionInfo ret = gson.fromJson(responseStr, SessionInfo.class);
                                Log.e(tag, String.valueOf(ret));
                                if (ret != null && ret.getResult().equals("success")) {
                                    // A "success" reply with an empty session id does nothing
                                    // more; the dialog is already closed and the user stays on
                                    // this screen.
                                    if (!TextUtils.isEmpty(ret.getSessionId())) {
                                        Intent intent = new Intent();
                                        intent.putExtra("session_id", ret.getSessionId());

                                        // The saved phone and password let later screens read the
                                        // credentials from the same preferences file.
                                        SharedPreferences preferences = getSharedPreferences("optioin", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("phone", userInfo.getPhone());
                                        editor.putString("password", userInfo.getPassword());
                                        editor.commit();

                                        // A missing "version" key reads as 0. For example, if
                                        // getCurrentVersion returns 3 and nothing was stored yet,
                                        // 3 != 0 and the user is sent to GuideActivity. Only an
                                        // equal stored value leads to MainActivity.
                                        if (application.getCurrentVersion() != preferences.getInt("version", 0)) {
                                            //应用版本更新时
                                            intent.setClass(RegisterActivity.this, GuideActivity.class);
                                        } else {
                                            intent.setClass(RegisterActivity.this, MainActivity.class);
                                        }
                                        // With CLEAR_TOP, any activities above an existing
                                        // instance of the target are removed. finish() then drops
                                        // this screen so back does not return to registration.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    hideWaitDialog();
                                    String msg = getResources().getString(R.string.message_login_fail);
                                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                hideWaitDialog();
                                String msg = getResources().getString(R.string.message_network_fail);
                                Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Kept so the login callback can compare getCurrentVersion with the stored version.
        application = (ReporterApplication) getApplication();

        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        phoneNumberTV = (TextView) findViewById(R.id.edit_phone_number);
        passwordTV = (TextView) findViewById(R.id.edit_password);
        userTV = (TextView) findViewById(R.id.edit_name);
        confirmTV = (TextView) findViewById(R.id.edit_confirm_password);
        // Only the male radio button is held. Its checked state alone decides whether sex is sent
        // as "1" or "0".
        sexRBut = (RadioButton) findViewById(R.id.radio_male);

        TextView policyTV = (TextView) findViewById(R.id.text_policy);
        policyTV.setOnClickListener(this);

        setTitle(R.string.header_register);
        // The back button shares onClick with the register button and the policy link, and the
        // clicked view's id tells them apart.
        getBackButton().setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 界面展示时调用
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 界面暂停时调用
        StatService.onPause(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action-bar home item closes the screen and reports the event as handled. Other
            // items fall through to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    /**
     * Runs the checks in a fixed order, shows a toast for the first one that fails and returns
     * false. It returns true only when all pass. For example, phone "123" with every other field
     * filled and matching reaches the phone-format check last. Phone and name errors move focus to
     * their field; password errors do not.
     */
    private boolean dataVerify() {

        boolean result = false;
        String phoneStr = phoneNumberTV.getText().toString();
        String passwordStr = passwordTV.getText().toString();
        String confirmStr = confirmTV.getText().toString();
        String userStr = userTV.getText().toString();

        if (phoneStr == null || phoneStr.length() == 0) {
            String msg = getResources().getString(
                    R.string.message_input_phone_number);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            phoneNumberTV.requestFocus();
        } else if (passwordStr == null || passwordStr.length() == 0) {
            String msg = getResources()
                    .getString(R.string.message_input_password);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (confirmStr == null || confirmStr.length() == 0) {
            String msg = getResources().getString(
                    R.string.message_input_confrim_password);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (!passwordStr.equals(confirmStr)) {
            String msg = getResources().getString(
                    R.string.message_input_invalid_password);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (userStr == null || userStr.length() == 0) {
            String msg = getResources().getString(
                    R.string.message_input_username);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            userTV.requestFocus();
        } else if (!DataVerify.varifyPhoneNumber(phoneStr)) {
            String msg = getResources().getString(
                    R.string.message_invalid_phone_number);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            phoneNumberTV.requestFocus();
        } else
            result = true;

        return result;
    }

    @Override
    public void onClick(View v) {

        // Each branch tests the clicked view's id separately, so one listener serves the back
        // button, the policy link and the register button.
        if (v.getId() == R.id.actionbar_backbtn) {
            finish();
        }

        if (v.getId() == R.id.text_policy) {
            Intent intent = new Intent(this, PolicyActivity.class);
            startActivity(intent);
        }


        if (v.getId() == R.id.btn_register) {

            // The dialog appears before validation and is hidden again at once if validation
            // fails.
            showWaitDialog();

            String phoneStr = phoneNumberTV.getText().toString();
            String passwordStr = passwordTV.getText().toString();
            String userStr = userTV.getText().toString();

            String sexStr;
            // Sex is encoded as the string "1" for male checked and "0" otherwise.
            if (sexRBut.isChecked())
                sexStr = "1";
            else
                sexStr = "0";

            if (!dataVerify()) {
                hideWaitDialog();
                return;
            }

            // Replaces any earlier UserInfo, so a second register tap sends and later logs in with
            // the newest form values.
            userInfo = new UserInfo(phoneStr, passwordStr, userStr, sexStr);

            try {
                AsyncHttpClient http = new AsyncHttpClient();
                Gson gson = new Gson();
                // Gson turns the UserInfo fields into a UTF-8 JSON body sent with content type
                // application/json.
                StringEntity entity = new StringEntity(gson.toJson(userInfo), "UTF-8");

                Log.d(tag, "注册请求：https://www.reporter.example/terminal/signin");
                Log.d(tag, "注册参数：" + userInfo.getPhone());

                http.post(RegisterActivity.this, "https://www.reporter.example/terminal/signin", entity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseStr) {

                        Gson gson = new Gson();
                        // Only the result field of the sign-in reply is read, through the inner
                        // ResultInfo class.
                        ResultInfo ret = gson.fromJson(responseStr, ResultInfo.class);
                        Log.e(tag, String.valueOf(ret));
                        // On success the dialog is left showing; the login callback started by the
                        // handler is what hides it.
                        if (ret != null && ret.getResult().equals("success")) {
                            String msg = getResources().getString(R.string.message_signin_success);
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();

                            Message message = new Message();
                            message.what = 1;
                            // The one-second delay lets the success toast appear before the login
                            // request starts.
                            handler.sendMessageDelayed(message, 1000);

                        } else {
                            hideWaitDialog();
                            String msg = getResources().getString(R.string.message_signin_fail);
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Network or HTTP failure closes the dialog and shows a generic network
                        // message. No login is attempted.
                        hideWaitDialog();
                        String msg = getResources().getString(R.string.message_network_fail);
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gson target for the sign-in reply. The no-argument constructor starts result as "", so a
     * reply without a result field fails the "success" comparison.
     */
    public class ResultInfo {
        String result;

        public ResultInfo() {
            super();
            this.result = "";
        }

        public ResultInfo(String result) {
            super();
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "ResultInfo [result=" + result + "]";
        }

    }

    protected void showWaitDialog() {
        // Creating the dialog only when none is held avoids stacking dialogs on repeated taps.
        // Making it non-cancelable keeps the back key from closing it while a request runs.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }

    protected void hideWaitDialog() {
        // Can be called more than once per request. After the first dismissal the field is null
        // and later calls do nothing.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

}
