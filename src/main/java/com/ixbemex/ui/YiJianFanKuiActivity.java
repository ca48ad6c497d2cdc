/*
 * Collects a feedback message from an edit box, checks it locally, and posts it to a server on a
 * background thread, then reports the outcome in a dialog. The config and send buttons both run
 * the same path: hide the keyboard, validate in configParams, then sendYiJian shows the progress
 * dialog and starts a thread. The thread reports back to the main-thread handler as message 16
 * carrying the response string, or as message 17 on an exception. The handler dismisses the
 * progress dialog and shows either SuccessDialog, whose button also closes the activity, or a
 * ConfigDialog with a failure text.
 */
package com.ixbemex.ui;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.systemstatus.SystemStatusManager;
import com.ixbemex.ui.base.BaseActivity;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.utils.TypefaceHelper;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class YiJianFanKuiActivity extends BaseActivity{

    private Button back_btn,config_btn;
    private EditText edit;
    private LoginDialog progressDialog;
    private RelativeLayout send_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutID() {
        // Sets the translucent status bar as a side effect of supplying the layout, so it runs
        // whenever getLayoutID is called, not from onCreate here.
        this.setTranslucentStatus();//设置标题栏背景颜色
        return R.layout.activity_yijianfankui;
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        config_btn = (Button) findViewById(R.id.config_btn);
        edit = (EditText) findViewById(R.id.edit);
        
        // Built once and reused for every send; sendYiJian shows it and the handler dismisses it
        // in both the 16 and 17 cases.
        progressDialog = new LoginDialog(this,R.style.logindialog,"意见反馈中...",false);
        send_btn = (RelativeLayout) findViewById(R.id.send_btn);

        // Listeners are attached only after every view field is assigned, because initClick
        // dereferences back_btn, config_btn and send_btn.
        initClick();
    }

    private void initClick() {
        back_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YiJianFanKuiActivity.this.finish();
            }
        });

        // Does exactly what send_btn does, so either control submits the feedback.
        config_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YiJianFanKuiActivity.this.hideSoftKeyboard();//隐藏软键盘
                configParams();
            }
        });

        send_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YiJianFanKuiActivity.this.hideSoftKeyboard();//隐藏软键盘
                configParams();
            }
        });
    }

    /**
     * The blank check runs first so an empty box gets the fill-in prompt rather than the length
     * prompt. Length counts Java chars, so each Chinese character counts as one: 5 characters
     * fail, 6 and 120 pass, 121 fails.
     */
    private void configParams() {
        String content = edit.getText().toString();
        if(StringUtil.isBlank(content)){
            ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","亲，请您填写您要对我们说的，我们会尽快改正，谢谢！",true);
            dialog.show();
        }else if(content.length() < 6 || content.length() > 120){
            ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","亲，请您填写一段6-120字之间想和我们说的话！",true);
            dialog.show();
        }else{
            sendYiJian(content);
        }
    }

    private void sendYiJian(String content) {
        // Repeats the blank check so no request starts with nothing to send, even if this is
        // called from somewhere other than configParams.
        if(StringUtil.isBlank(content)){
            return;
        }

        progressDialog.show();

        // Network work runs off the main thread, since Android rejects network calls on the UI
        // thread. The thread touches no views and reports back only through handler.
        new Thread(){
            @Override
            public void run() {
                try {
                    String result = HttpUtils.sendPostRequestHttpClient("http://api.app-host.example/Home/Feedback/index", HttpUrls.getYiJian(myApplication.getCurrentUser().getMid(), content));
                    // Message 16 carries the raw response as obj. It may be null or empty, and the
                    // handler treats those as failure.
                    Message msg = Message.obtain(handler, 16,result);
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from getCurrentUser or from the request itself,
                    // becomes message 17 with no payload.
                    Message msg = Message.obtain(handler,17);
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Created as a field with no Looper argument, so it binds to the thread constructing the
     * activity, the main thread, and handleMessage may touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the user has left with the back button. Returning then
            // avoids showing dialogs on a finishing activity, and the progress dialog is not
            // dismissed.
            if (isFinishing()) {
                return;
            }
            switch (msg.what){
                case 16:
                    progressDialog.dismiss();
                    String result = (String) msg.obj;
                    if(StringUtil.isBlank(result)){
                        ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                        dialog.show();
                    }else{
                        // HttpUtils can return the literal text IOException instead of throwing,
                        // and that is treated like an empty reply.
                        if(result.equals("IOException")){
                            ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                            dialog.show();
                        } else {
                            DebugLog.i("message","意见反馈返回数据---------------->>>"+result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Success needs a resultcode field equal to 0. A missing field,
                                // any other code, or unparseable JSON all lead to the same failure
                                // dialog; for example, {"resultcode":0} succeeds, while
                                // {"resultcode":1} or {} fails.
                                if(jsonObject.has("resultcode")){
                                    int resultcode = jsonObject.getInt("resultcode");
                                    if(resultcode == 0){
                                        // This is the only dialog that ends the activity when its
                                        // button is pressed.
                                        SuccessDialog dialog = new SuccessDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈成功，我们会尽快解决您反馈的问题，谢谢您的支持！",true);
                                        dialog.show();
                                    }else{
                                        ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                                        dialog.show();
                                    }
                                }else{
                                    ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                                    dialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                                dialog.show();
                            }
                        }
                    }
                    break;
                // On the exception path there is no response to inspect, so it only dismisses the
                // progress dialog and reports failure.
                case 17:
                    progressDialog.dismiss();
                    ConfigDialog dialog = new ConfigDialog(YiJianFanKuiActivity.this,R.style.logindialog,"提示信息","反馈意见失败，请稍候再试！",true);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * 隐藏输入法键盘
     *
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the focus and its window token are checked, because hideSoftInputFromWindow needs a
        // token and no view may have focus.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip the flag but
        // still get the tint manager below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);//通知栏所需颜色
    }

    /**
     * Uses the same layout as the failure dialogs, but its button also finishes the activity.
     * Closing it by touching outside, which is allowed when isTouch is true, leaves the activity
     * open.
     */
    private class SuccessDialog extends Dialog{

        private String title;
        private String content;
        private TextView title_textview,content_textview;
        private Context context;
        private Button config_btn;
        private boolean isTouch = false;

        public SuccessDialog(Context context, int theme, String title, String content,boolean isTouch) {
            super(context, theme);
            this.context = context;
            this.content = content;
            this.title = title;
            this.isTouch = isTouch;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since a window rejects feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Dialog的标题
            this.setContentView(R.layout.configdialog);
            this.setCanceledOnTouchOutside(isTouch);
            initView();
        }

        private void initView() {
            title_textview = (TextView) findViewById(R.id.title);
            content_textview = (TextView) findViewById(R.id.content);
            config_btn = (Button) findViewById(R.id.config_btn);

            // Both text views use the application-wide typeface held by MyApplication.myApp.
            TypefaceHelper.typeface(title_textview,MyApplication.myApp.getmKatongTypeface());
            TypefaceHelper.typeface(content_textview,MyApplication.myApp.getmKatongTypeface());

            title_textview.setText(title);
            content_textview.setText(content);
            initClick();
        }

        private void initClick() {
            config_btn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing before finish keeps the dialog from outliving the activity window
                    // it is attached to.
                    SuccessDialog.this.dismiss();
                    YiJianFanKuiActivity.this.finish();
                }
            });
        }
    }
}
