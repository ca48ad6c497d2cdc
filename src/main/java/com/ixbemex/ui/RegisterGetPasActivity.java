/*
 * Lets the user either recover a password or register a new account with a phone number and a
 * password, and chooses between the two from the "ID" extra of the launching intent. onCreate
 * reads that extra, and initView relabels the form and wires the buttons. The submit button runs
 * configParams, which checks each field in turn. When every check passes, getRegister shows a
 * progress dialog and posts the phone number and password from a background thread. The result
 * comes back as message 16 or 17 to the handler, which dismisses the progress dialog and shows
 * either an error ConfigDialog or a RegisterDialog whose button closes the activity.
 */
package com.ixbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.systemstatus.SystemStatusManager;
import com.ixbemex.ui.base.BaseActivity;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.PhoneConfig;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.utils.TypefaceHelper;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.LoginDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGetPasActivity extends BaseActivity{

    /**
     * Read once in onCreate and checked in initView, getRegister and the handler. It must not be
     * null: every branch calls mode.equals, so an intent without the "ID" extra throws in
     * initView. Any value other than "1" keeps the default labels and is sent down the
     * registration path.
     */
    private String mode;//1是找回密码,2是注册
    private Button back_btn;
    private TextView title;
    private TextView pas_text;
    private EditText password;//密码
    private EditText configpassword;//重复输入密码
    private EditText username;//用户名
    private Button zhuce_btn;//注册
    /**
     * Filled by configParams while it validates the fields, then read by getRegister to build the
     * request parameters, so they always hold the values that passed the last successful check.
     */
    private String uName;
    private String uPassWord;
    /**
     * One progress dialog for each mode, built once in initView; getRegister shows the one that
     * matches mode, and the handler dismisses the same one.
     */
    private LoginDialog recoverDialog;
    private LoginDialog registerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mode must be set before initView, because initView branches on it right away.
        mode=getIntent().getStringExtra("ID");
        initView();
    }

    @Override
    public int getLayoutID() {
        // The status bar is set up here as a side effect of asking for the layout, so it runs
        // whenever the base class requests the layout id.
        setTranslucentStatus();
        return R.layout.activity_registergetpas;
    }

    private void initView(){

        // Built before any click can happen, so getRegister and the handler can call show,
        // isShowing and dismiss on them without null checks.
        recoverDialog = new LoginDialog(this, R.style.logindialog, "正在找回...", false);
        registerDialog = new LoginDialog(this, R.style.logindialog, "正在注册...", false);
        back_btn=(Button) findViewById(R.id.back_btn);
        title=(TextView) findViewById(R.id.title);
        pas_text=(TextView)findViewById(R.id.pas_text);
        password=(EditText) findViewById(R.id.password);
        configpassword=(EditText)findViewById(R.id.configpassword);
        username=(EditText)findViewById(R.id.username);
        zhuce_btn=(Button)findViewById(R.id.zhuce_btn);

        // Only the title, the label and the two hints change between modes; the same fields and
        // the same submit button serve both flows.
        if(mode.equals("1")){

            title.setText("找回密码");
            pas_text.setText("新密码");
            password.setHint("请设置新密码(6-12位字符)");
            configpassword.setHint("请再次输入新密码");

        }else if(mode.equals("2")){

            title.setText("注册");
            pas_text.setText("密码");
            password.setHint("请设置密码(6-12位字符)");
            configpassword.setHint("请再次输入密码");

        }

        initClick();

    }

    private void initClick(){

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zhuce_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configParams();
            }
        });

    }

    /**
     * Checks run in a fixed order, and the first failure shows one dialog and stops, so at most
     * one message appears for each tap. For example, the phone number is never checked against the
     * password if the phone field is blank.
     */
    private void configParams(){

        // Hiding the keyboard first keeps it from covering the dialog that every branch below may
        // open.
        hideSoftKeyboard();
        uName=username.getText().toString();
        if(StringUtil.isBlank(uName)) {
            ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "请输入手机号", true);
            dialog.show();
        }else if(!PhoneConfig.isPhoneNum(uName)){
            ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "请输入正确的手机号", true);
            dialog.show();
        }else {
            uPassWord = password.getText().toString();
            if (StringUtil.isBlank(uPassWord)) {
                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "请输入密码", true);
                dialog.show();
            } else if (!PhoneConfig.isMiMa(uPassWord)) {
                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "请输入一个6-12位字符，不能使用空格", true);
                dialog.show();
            } else {
                String configPass = configpassword.getText().toString();
                if (StringUtil.isBlank(configPass)) {
                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "请输入确认密码", true);
                    dialog.show();
                } else if (!uPassWord.equals(configPass)) {
                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "两次密码输入不一致，请重新输入", true);
                    dialog.show();
                } else if (uPassWord.equals("123456")) {
                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "密码设的太过简单了，请您重新设置", true);
                    dialog.show();
                } else {
                    // netUtils comes from the base class; the request is started only when it
                    // reports a connection, otherwise the no-network dialog is shown and nothing
                    // is sent.
                    if (netUtils.isConnectInternet()) {
                        getRegister();
                    } else {
                        ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "亲，您没有联网", true);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread. It shows the progress dialog and picks the endpoint for the mode,
     * then hands the network call to a new thread so the UI is not blocked; the result always
     * returns through the handler.
     */
    private void getRegister(){

        String path;
        if(mode.equals("1")) {
            recoverDialog.show();
            path = "https://api.app.example/Home/Login/findpwd?";
        }else {

            registerDialog.show();
            path = "https://api.app.example/Home/Register/index?";
        }
        // Both flows send the same parameter map built from the phone number and password; only
        // the URL differs.
        final Map<String, String> params = HttpUrls.getLogin(uName, uPassWord);
        // Copied into a final local so the anonymous Thread can capture it.
        final String url = path;

        // A new thread is started for every submit that passes the checks; nothing here stops a
        // second tap from starting another request.
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = HttpUtils.sendPostRequestHttpClient(url, params);
                    // What 16 and 17 mean is set only by this pair of senders and the switch in
                    // handleMessage. 16 carries the raw response string in obj, even if it is null
                    // or empty.
                    Message msg = Message.obtain(handler, 16, result);
                    msg.sendToTarget();
                } catch (Exception e) {
                    // Any exception from the request becomes message 17 with no payload, so the
                    // handler shows the generic failure for the current mode.
                    Message msg = Message.obtain(handler, 17);
                    msg.sendToTarget();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument while the activity is being built, so messages from the
     * worker thread are handled on that thread, where the dialogs can be touched.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // A response that arrives after the activity has started finishing is dropped, so no
            // dialog is shown on a closing window.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 16://获取数据成功
                    // The two branches below match except for the progress dialog and the message
                    // text. A change to how responses are read must be made in both.
                    if (mode.equals("1")) {
                        if (recoverDialog.isShowing()) {
                            recoverDialog.dismiss();
                        }
                        String response = (String) msg.obj;
                        if (!(StringUtil.isBlank(response))) {
                            // The literal string "IOException" as the whole response is treated as
                            // a failed request, not as JSON.
                            if (response.equals("IOException")) {
                                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                                dialog.show();
                            } else {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Success is only a "resultcode" equal to "0". For example
                                    // {"resultcode":"0"} shows the success dialog.
                                    // {"resultcode":"2","reason":"x"} shows "x".
                                    // {"resultcode":"2","reason":""}, a missing "reason", a
                                    // missing "resultcode" or text that is not JSON all show the
                                    // generic failure message.
                                    if (json.has("resultcode")) {
                                        String resultcode = json.getString("resultcode");
                                        if (resultcode.equals("0")) {
                                            RegisterDialog dialog = new RegisterDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "恭喜您，密码找回成功了", false);
                                            dialog.show();
                                        } else {
                                            if (json.has("reason")) {
                                                String reason = json.getString("reason");
                                                if (!(StringUtil.isBlank(reason))) {
                                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", reason, true);
                                                    dialog.show();
                                                } else {
                                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                                                    dialog.show();
                                                }
                                            } else {
                                                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                                                dialog.show();
                                            }
                                        }
                                    } else {
                                        ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                                    dialog.show();
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                            dialog.show();
                        }
                    } else {
                        // Registration branch, also taken for any mode other than "1". It reads
                        // the response with the same rules as the recovery branch.
                        if (registerDialog.isShowing()) {
                            registerDialog.dismiss();
                        }
                        String response = (String) msg.obj;
                        if (!(StringUtil.isBlank(response))) {
                            if (response.equals("IOException")) {
                                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                                dialog.show();
                            } else {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    if (json.has("resultcode")) {
                                        String resultcode = json.getString("resultcode");
                                        if (resultcode.equals("0")) {
                                            RegisterDialog dialog = new RegisterDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "恭喜您，注册成功了，赶快登录开启我们的快乐之旅吧", false);
                                            dialog.show();
                                        } else {
                                            if (json.has("reason")) {
                                                String reason = json.getString("reason");
                                                if (!(StringUtil.isBlank(reason))) {
                                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", reason, true);
                                                    dialog.show();
                                                } else {
                                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                                                    dialog.show();
                                                }
                                            } else {
                                                ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                                                dialog.show();
                                            }
                                        }
                                    } else {
                                        ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                                        dialog.show();
                                    }
                                } catch (JSONException e) {
                                    ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                                    dialog.show();
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                            dialog.show();
                        }
                    }
                    break;
                // Only the thrown-exception path in getRegister sends 17; failures reported in the
                // response body come through 16.
                case 17://获取数据失败
                    if (mode.equals("1")) {
                        if (recoverDialog.isShowing()) {
                            recoverDialog.dismiss();
                        }
                        ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "找回密码失败，请稍候再试", true);
                        dialog.show();
                    } else {
                        if (registerDialog.isShowing()) {
                            registerDialog.dismiss();
                        }
                        ConfigDialog dialog = new ConfigDialog(RegisterGetPasActivity.this, R.style.logindialog, "提示信息", "注册失败，请稍候再试", true);
                        dialog.show();
                    }
                    break;
            }

        }
    };

    /**
     * Success dialog used only after resultcode "0". Unlike ConfigDialog, its button also closes
     * the activity and sends the user back to the previous screen.
     */
    private class RegisterDialog extends Dialog {

        private boolean isTouch=false;
        private String content;
        private String title;
        private TextView title_textview;
        private TextView content_textview;
        private Button config_btn;
        private Context context;

        public RegisterDialog(Context context, int themeResId, String title, String content, boolean isTouch) {
            super(context, themeResId);
            this.context=context;
            this.content=content;
            this.title=title;
            this.isTouch=isTouch;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.configdialog);
            // Both callers pass false, so a touch outside does not close it and the user has to
            // press the button, which also finishes the activity.
            setCanceledOnTouchOutside(isTouch);
            initView();
        }

        private void initView(){

            title_textview=(TextView) findViewById(R.id.title);
            content_textview=(TextView) findViewById(R.id.content);
            config_btn=(Button) findViewById(R.id.config_btn);
            // MyApplication.myApp is used directly, so this relies on the application object being
            // set up before the dialog is shown.
            TypefaceHelper.typeface(title_textview, MyApplication.myApp.getmKatongTypeface());
            TypefaceHelper.typeface(content_textview, MyApplication.myApp.getmKatongTypeface());
            title_textview.setText(title);
            content_textview.setText(content);

            initClick();
        }

        private void initClick(){

            config_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before finish removes the dialog window before the activity goes
                    // away, so the dialog does not outlive its owner.
                    dismiss();
                    finish();
                }
            });


        }

    }

    /**
     * Does nothing when the input method is not active, when no view has focus, or when the
     * focused view has no window token. getCurrentFocus is called again at each step, not stored.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 设置透明栏
     */
    private void setTranslucentStatus() {
        // The translucent-status flag is OR-ed into the existing window flags, so other flags are
        // kept; below KitKat the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

        // Runs on every SDK level, after the window flag branch, so the status bar tint is always
        // set up even where the translucent flag was not applied.
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(Color.TRANSPARENT);
    }

}
