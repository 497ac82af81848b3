/*
 * Runs the login screen: a phone and password form with remember-password and auto-login
 * checkboxes, backed by the private preferences file "optioin". onCreate restores the saved fields
 * and checkbox states, and it logs in at once when auto-login is on and both fields came back
 * non-empty. doLogIn posts the credentials as JSON and shows a non-cancelable wait dialog until
 * the response arrives. On a successful response with a session id, it starts GuideActivity or
 * MainActivity carrying that id, saves the form state back to the preferences and closes itself.
 */
package com.telvadex.app.ecosnapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.stat.StatService;
import com.telvadex.app.ecosnapp.R;
import com.telvadex.app.ecosnapp.ReporterApplication;
import com.telvadex.app.ecosnapp.dialog.WaitDialog;
import com.telvadex.app.ecosnapp.model.SessionInfo;
import com.telvadex.app.ecosnapp.model.UserInfo;
import com.telvadex.app.ecosnapp.utils.DBOpenHelper;
import com.telvadex.app.ecosnapp.utils.EventReceiver;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class LoginActivity extends Activity implements View.OnClickListener {

    static final String tag = LoginActivity.class.getSimpleName();

    public static final int REGISTER_ACTIVITY_REQUEST_CODE = 1;

    private ReporterApplication application;

    /**
     * Armed by the first back press and cleared 2000 ms later by a posted Runnable, so only a
     * second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;       //判断是否再按返回键

    /**
     * Opened on "report.db" at schema version 1 in onCreate.
     */
    private DBOpenHelper dbOpenHelper = null;
    private TextView textPhone;
    private TextView textPassword;
    CheckBox chkRememberPassword;
    CheckBox chkAutoLogin;
    /**
     * Fetched first in onCreate because onTouchEvent and hideKeyboard both use it.
     */
    InputMethodManager imm;
    View.OnKeyListener pwdEnterKey;

    /**
     * At most one dialog exists at a time: showWaitDialog creates one only while this is null, and
     * hideWaitDialog dismisses it and clears the field.
     */
    protected WaitDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        application = (ReporterApplication) getApplication();

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        chkAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
        // Auto-login drives remember-password: checking it checks remember, and unchecking it
        // clears remember. chkRememberPassword is only assigned further down, so this relies on no
        // check change happening before that assignment.
        chkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked())
                    chkRememberPassword.setChecked(true);
                else
                    chkRememberPassword.setChecked(false);
            }
        });

        textPhone = (TextView) findViewById(R.id.edit_phone_number);
        textPassword = (TextView) findViewById(R.id.edit_password);
        chkRememberPassword = (CheckBox)findViewById(R.id.check_remember_password);
        // While auto-login is checked, unchecking remember-password re-checks it at once, so
        // auto-login always implies remember-password. The re-check sets true again, which changes
        // nothing and stops the recursion.
        chkRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkAutoLogin.isChecked())
                    chkRememberPassword.setChecked(true);
            }
        });

        if (pwdEnterKey==null) {
            pwdEnterKey = new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = true;
                    // Only the release of Enter starts a login; every other key event, including
                    // the Enter press, returns false so the field handles typing normally. Unlike
                    // the login button, this path passes the fields to doLogIn without checking
                    // them for emptiness.
                    if (event.getAction() == KeyEvent.ACTION_UP &&
                            keyCode == KeyEvent.KEYCODE_ENTER) {
                        doLogIn(textPhone.getText().toString(),
                                textPassword.getText().toString());
                    } else {
                        ret = false;
                    }
                    return ret;
                }
            };
        }
        textPassword.setOnKeyListener(pwdEnterKey);
        dbOpenHelper = new DBOpenHelper(this, "report.db", null, 1);

        //显示上次登录的账号和密码
        restoreLastLoginInfo();
        // Both fields are non-empty only when restoreLastLoginInfo found remember-password saved
        // as true with stored values, so auto-login alone with remember off never fires a request.
        if (chkAutoLogin.isChecked() && textPhone.length() > 0 && textPassword.length() > 0)
            doLogIn(textPhone.getText().toString(), textPassword.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports screen resume and pause to StatService in matching pairs.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on empty screen area hides the soft keyboard when a focused view with a window
        // token exists. The event is still passed to super either way.
        if ((event.getAction()==MotionEvent.ACTION_DOWN)&&
                getCurrentFocus()!=null) {
            if (getCurrentFocus().getWindowToken()!=null) {
               imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
            {
                Intent it = new Intent(this, RegisterActivity.class);
                // onActivityResult only delegates, so nothing here depends on what
                // RegisterActivity returns.
                startActivityForResult(it, REGISTER_ACTIVITY_REQUEST_CODE);
            }
            break;
            case R.id.btn_login:
            {
                String phoneStr = textPhone.getText().toString();
                String passwordStr = textPassword.getText().toString();
                // Each empty field shows its own toast and aborts before any network call.
                if (phoneStr==null||phoneStr.length()==0) {
                    Toast.makeText(this, R.string.message_input_phone_number, Toast.LENGTH_LONG).show();
                    return;
                }
                if (passwordStr==null||passwordStr.length()==0) {
                    Toast.makeText(this, R.string.message_input_password, Toast.LENGTH_LONG).show();
                    return;
                }

                doLogIn(phoneStr, passwordStr);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Example: back presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each
        // show the toast again.
        if (doubleBackToExitPressedOnce)
            super.onBackPressed();
        else {
            doubleBackToExitPressedOnce = true;
            String msg = getResources().getString(R.string.message_backkey_again);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    public void sendForgetPasswordRequest() {
    }

    public void restoreLastLoginInfo() {
        // The same file is written by backupLastLoginInfo and read for "version" in doLogIn's
        // success path.
        SharedPreferences pref = getSharedPreferences("optioin", MODE_PRIVATE);
        boolean isRemember = pref.getBoolean("remember_password", false);
        boolean isAuto = pref.getBoolean("isAutoIn", false);
        if(isRemember) {
            textPhone.setText(pref.getString("phone", ""));
            textPassword.setText(pref.getString("password", ""));
            chkRememberPassword.setChecked(isRemember);
        }
        else {
            textPhone.setText("");
            textPassword.setText("");
            chkRememberPassword.setChecked(isRemember);
        }
        // This runs last so the auto-login listener has the final say. If isAuto is true,
        // remember-password becomes checked even when isRemember was false, though the fields stay
        // empty in that case.
        chkAutoLogin.setChecked(isAuto);
    }

    public void backupLastLoginInfo() {
        SharedPreferences pref = getSharedPreferences("optioin", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("remember_password", chkRememberPassword.isChecked());
        // When remember-password is unchecked, only the flag is rewritten. Earlier phone and
        // password entries stay in the file, and restoreLastLoginInfo ignores them.
        if(chkRememberPassword.isChecked()) {
            editor.putString("phone", textPhone.getText().toString());
            editor.putString("password", textPassword.getText().toString());
        }
        editor.putBoolean("isAutoIn", chkAutoLogin.isChecked());
        // commit writes synchronously, so the values are on disk before finish runs.
        editor.commit();
    }

    public void doLogIn(String phoneStr, String passwordStr) {
        try {
            // When offline, only a toast is shown: no dialog and no request.
            if (EventReceiver.isNetworkUnavailable()) {
                String msg = getResources().getString(R.string.no_network_available);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            else {
                showWaitDialog();
                AsyncHttpClient httpClient = new AsyncHttpClient();
                Gson json = new Gson();
                // The two trailing fields are sent as empty strings, and Gson serializes the
                // object into the JSON body.
                UserInfo userLoginInfo = new UserInfo(phoneStr, passwordStr, "", "");
                StringEntity se = new StringEntity(json.toJson(userLoginInfo));
                Log.d(tag, "登录请求：https://www.reporter-server.example/terminal/login");
                // only the phone number is logged, never the password
                Log.d(tag, "登录参数：" + phoneStr);
                httpClient.post(this, "https://www.reporter-server.example/terminal/login", se, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        hideWaitDialog();
                        Gson json = new Gson();
                        SessionInfo sessionInfo = json.fromJson(response, SessionInfo.class);
                        // Only a parsed response whose result equals "success" counts as a login.
                        // A success that carries an empty session id does nothing: no toast and no
                        // navigation, so the user stays on this screen.
                        if (sessionInfo != null && sessionInfo.getResult().equals("success")) {
                            if (!TextUtils.isEmpty(sessionInfo.getSessionId())) {
                                Intent it = new Intent();
                                it.putExtra("session_id", sessionInfo.getSessionId());
                                SharedPreferences pref = getSharedPreferences("optioin", MODE_PRIVATE);
                                // A stored "version" that differs from the running one, including
                                // the default 0 when none was stored, routes the user to
                                // GuideActivity.
                                if(application.getCurrentVersion() != pref.getInt("version", 0)) {
                                    //在用户第一次使用或升级后启动时，直接进入引导页面
                                    it.setClass(LoginActivity.this, GuideActivity.class);
                                } else {
                                    it.setClass(LoginActivity.this, MainActivity.class);
                                }
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                // Saved after startActivity but before finish, while the text
                                // fields still hold the values that just succeeded.
                                backupLastLoginInfo();
                                finish();
                            }
                        } else {
                            String msg = getResources().getString(R.string.message_login_fail);
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Transport or server errors hide the dialog and show a generic
                        // server-failure toast, leaving the form intact for a retry.
                        hideWaitDialog();
                        String msg = getResources().getString(R.string.message_server_fail);
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void showWaitDialog() {
        if (mWaitDialog==null) {
            mWaitDialog = new WaitDialog(this);
            // Non-cancelable, so back cannot dismiss the dialog while a request is pending.
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog() {
        if (mWaitDialog!=null) {
            // The field is cleared only when the dialog was actually showing.
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        }
    }

    public void hideKeyboard(View v) {
        // Hides the keyboard for the given view's window only when the input method is active.
        if (imm.isActive())
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
