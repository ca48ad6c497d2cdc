/*
 * Password login screen. The login button runs configParams, which checks the phone field, the
 * password field, the stored login flag and the network, in that order, and shows a ConfigDialog
 * for the first check that fails. When every check passes, getLogin shows a progress dialog and
 * posts the credentials from a worker thread. The handler then receives either message 16 with the
 * response text or 17 when the request threw. jieXiJson turns a resultcode of "0" into a User held
 * by the application, saves the raw response and closes the screen. The other two buttons open
 * RegisterGetPasActivity with the same slide transition, differing only in the "ID" extra.
 */
package com.ixbemex.ui;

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
import android.widget.Toast;

import com.ixbemex.R;
import com.ixbemex.model.User;
import com.ixbemex.systemstatus.SystemStatusManager;
import com.ixbemex.ui.base.BaseActivity;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.PhoneConfig;
import com.ixbemex.utils.SharedPreferencesUtil;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.LoginDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

/**
 * 密码登录页面
 */
public class LoginActivity extends BaseActivity {
	
	private Button back_btn;
	//-----注册按钮
	private Button zhuce_btn;
	//-----获取密码
	private RelativeLayout getpas;
	//-----登录按钮
	private Button login_btn;
	//---用户名密码框
	private EditText username,password;
	//---对话框
	private LoginDialog progressDialog;
	//---参数
	private String uName,uPassWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * Besides returning the layout resource, this applies the translucent status bar, so any
	 * caller that asks for the layout also triggers that window change.
	 */
	@Override
	public int getLayoutID() {
		setTranslucentStatus();
		return R.layout.activity_login;
	}
	
	private void initView() {
		// One dialog is built here and reused by every getLogin call, and both handler cases
		// dismiss it only if it is showing.
		progressDialog = new LoginDialog(this, R.style.logindialog, "登录中...", false);
		back_btn = (Button)findViewById(R.id.back_btn);
		zhuce_btn = (Button)findViewById(R.id.zhuce_btn);
		getpas = (RelativeLayout)findViewById(R.id.getpas);
		login_btn = (Button)findViewById(R.id.login_btn);
		
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		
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
				// The transition lasts 500 ms, allows dragging to the right only, and uses a slide
				// distance of 120 dp converted to pixels for the device density.
				SlideFactory slideFactory = new SlideFactory();
				slideFactory.setDuration(500).setALPHA_MAX(1.0f)
				.setIS_DRAG_LEFT(false)
				.setIS_DRAG_RIGHT(true)
				// 设置向左或者向右移动的模式
				.setMOVE_MODE(101)
				// 设置背景变换模式
				.setBG_MODE(201)
				.setVELOCITY_COE(1500)
				.setSLIDE_COE(DensityUtil.dip2px(LoginActivity.this, 120));
				Bundle bundle = new Bundle();
				// The value "2" here and "1" in the getpas listener are the only difference
				// between the two ways into RegisterGetPasActivity.
				bundle.putString("ID", "2");
				SkipUtils.gotoActivity(LoginActivity.this, RegisterGetPasActivity.class, slideFactory, bundle);
			}
		});
		
		getpas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlideFactory slideFactory = new SlideFactory();
				slideFactory.setDuration(500).setALPHA_MAX(1.0f)
				.setIS_DRAG_LEFT(false)
				.setIS_DRAG_RIGHT(true)
				// 设置向左或者向右移动的模式
				.setMOVE_MODE(101)
				// 设置背景变换模式
				.setBG_MODE(201)
				.setVELOCITY_COE(1500)
				.setSLIDE_COE(DensityUtil.dip2px(LoginActivity.this, 120));
				Bundle bundle = new Bundle();
				bundle.putString("ID", "1");
				SkipUtils.gotoActivity(LoginActivity.this, RegisterGetPasActivity.class, slideFactory, bundle);
			}
		});
		
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configParams();
			}
		});
	}
	
	// -------校验输入并登录
	private void configParams() {
		// The keyboard is hidden before any validation dialog can appear.
		hideSoftKeyboard();
		uName = username.getText().toString();
		if (StringUtil.isBlank(uName))
		{
			ConfigDialog dialog = new ConfigDialog(this, R.style.logindialog,
					"提示信息", "请输入手机号", true);
			dialog.show();
		}
		else if (!PhoneConfig.isPhoneNum(uName))
		{
			ConfigDialog dialog = new ConfigDialog(this, R.style.logindialog,
					"提示信息", "请输入正确的手机号", true);
			dialog.show();
		}
		else
		{
			// The password is read only after the phone number passes both checks, so an empty
			// phone field with a filled password still shows the phone prompt first.
			uPassWord = password.getText().toString(); 
			if (StringUtil.isBlank(uPassWord))
			{
				ConfigDialog dialog = new ConfigDialog(this, R.style.logindialog,
						"提示信息", "请输入密码", true);
				dialog.show();
			}
			else
			{
				// An existing session blocks a second login, and no request is sent while the
				// application reports isLogin as true.
				if(myApplication.isLogin()){
					ConfigDialog dialog = new ConfigDialog(this, R.style.logindialog,
							"提示信息", "亲，您已经登录了", true);
					dialog.show();
				}else{
					if (netUtils.isConnectInternet()) {
						getLogin();
					} else {
						ConfigDialog dialog = new ConfigDialog(this, R.style.logindialog,
								"提示信息", "亲，您没有连网", true);
						dialog.show();
					}
				}
			}
		}
	}
	
	/**
	 * This handler is created with the no-argument constructor while the activity is constructed,
	 * so it is bound to the main looper. That lets handleMessage touch views for results posted
	 * from the worker thread in getLogin.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String str = (String) msg.obj;
				if (!StringUtil.isBlank(str)) {
					// A response body exactly equal to "IOException" is treated as a failure, the
					// same as a blank body, and anything else goes to jieXiJson.
					if (str.equals("IOException")) {
						ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
								"提示信息", "登录失败，请稍候再试", true);
						dialog.show();
					} else {
						jieXiJson(str);
					}
				} else {
					ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
							"提示信息", "登录失败，请稍候再试", true);
					dialog.show();
				}
				break;
			// Code 17 arrives when the request itself threw. The progress dialog is dismissed
			// before the generic failure dialog is shown.
			case 17:
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
						"提示信息", "登录失败，请稍候再试", true);
				dialog.show();
				break;
			}
		}
	};
	
	//登录反馈
	private void getLogin(){
		// The dialog is shown on the UI thread before the worker starts. The params are built here
		// from uName and uPassWord, so the thread uses the values captured at click time.
		progressDialog.show();
		final Map<String, String> params = HttpUrls.getLogin(uName, uPassWord);
		Thread thread = new Thread() {
			public void run() {
				try {
					String str = HttpUtils.sendPostRequestHttpClient("https://api.service.example/Home/Login/index?",
							params);
					// The result goes to the handler via sendToTarget, so it is handled on the
					// main thread and never touches views from the worker.
					Message msg = Message.obtain(handler, 16, str);
					msg.sendToTarget();
				} catch (Exception e) {
					Message msg = Message.obtain(handler, 17);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	private void jieXiJson(String str) {
		JSONObject json;
		try {
			json = new JSONObject(str);

			// A missing resultcode gives the generic failure, and any code other than "0" shows
			// the server's reason or the generic text. Only "0" with a result object counts as a
			// success. A "0" without result shows nothing and leaves the screen open, with the
			// progress dialog already dismissed.
			if (json.has("resultcode")) {
				if (json.getString("resultcode").equals("0")) {
					if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						User user = new User();
						// Each field is copied only when its key is present, so missing keys leave
						// the User's defaults.
						if (result.has("mid")) {
							user.setMid(result.getString("mid"));
						}
						if (result.has("username")) {
							user.setUsername(result.getString("username"));
						}
						if (result.has("vip")) {
							user.setVip(result.getString("vip"));
						}
						if (result.has("overduedate")) {
							user.setOverduedate(result.getString("overduedate"));
						}
						// The whole response string is saved, not the User. LuanchActivity reads
						// it back through readLogin and parses it the same way to restore the
						// session at startup.
						SharedPreferencesUtil.saveLogin(LoginActivity.this, str);
						myApplication.setLogin(true);
						myApplication.setUser(user);
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					if (json.has("reason")) {
						String reason = json.getString("reason");
						ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
								"提示信息", reason, true);
						dialog.show();
					}else{
						ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
								"提示信息", "登录失败，请稍候再试", true);
						dialog.show();
					}
				}
			} else {
				ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
						"提示信息", "登录失败，请稍候再试", true);
				dialog.show();
			}

		} catch (JSONException e) {
			// A malformed response counts as a failed login.
			e.printStackTrace();
			ConfigDialog dialog = new ConfigDialog(LoginActivity.this, R.style.logindialog,
					"提示信息", "登录失败，请稍候再试", true);
			dialog.show();
		}
	}
	
	// 隐藏键盘
		private void hideSoftKeyboard() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method is active and a focused view with
			// a window token exists; otherwise nothing happens. HIDE_NOT_ALWAYS keeps the keyboard
			// if the user opened it explicitly.
			if (imm.isActive() && getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		
		/**
		 * 设置状态栏透明
		 */
		private void setTranslucentStatus() {
			// On KitKat and later, the translucent flag is OR-ed into the existing window flags so
			// the other flags are kept. The tint manager below runs on every version, with
			// resource 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window win = getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				winParams.flags |= bits;
				win.setAttributes(winParams);
			}
			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(0);// 状态栏无背景
		}
}
