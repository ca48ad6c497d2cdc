/*
 * Launch screen. onCreate scales the splash view for 2500 ms, records whether this is a first
 * launch, starts the push service, registers a broadcast receiver and stores the screen size on
 * the application. When the animation ends and the device is online, a status request runs on a
 * worker thread, and its handler sets the application state and calls toMain. When offline, the
 * state is set to 1 and run() waits 1500 ms before calling toMain. toMain restores a saved login
 * through jieXiJson and opens MainActivity. Both paths check clickBack, which Back sets, so a
 * dismissed splash does not navigate.
 */
package com.ixbemex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.model.User;
import com.ixbemex.reciver.ExampleUtil;
import com.ixbemex.utils.AppUtils;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.NetConnectUtils;
import com.ixbemex.utils.SharedPreferencesUtil;
import com.ixbemex.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LuanchActivity extends Activity implements Runnable{

	private MyApplication myApplication;
	//是否第一次启动的标识
	private boolean isFirstLaunch = false;
	private boolean clickBack = false;
	
	private NetConnectUtils netUtils;
	private TextView version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luanch);
		initView();
	}
	
	private void initView(){
		LinearLayout rl = (LinearLayout) findViewById(R.id.splash_rl);
		version = (TextView)findViewById(R.id.version);
		// The label uses the same version string that checkFirstLaunch compares with the stored
		// one.
		version.setText("当前版本："+AppUtils.getVersion(this).toString());
		myApplication = (MyApplication)getApplication();
		netUtils = new NetConnectUtils(this);
		// Setup continues synchronously after the animation starts, and its end listener fires
		// only after 2500 ms. So the receiver and the screen size are in place before any
		// navigation.
		startSplashAnimation(rl);
		checkFirstLaunch();
		JPushInterface.init(this);
		registerMessageReceiver();
	    getPhoneWH();
	}
	
	//判断第一次启动APP
	private void checkFirstLaunch(){
		String currentVersion = AppUtils.getVersion(this);
		String lastVersion = SharedPreferencesUtil.readVersion(this);
		// For example, a stored "1.0" with a current "1.1" sets isFirstLaunch, rewrites the stored
		// version and adds the shortcut again. A stored "1.1" with a current "1.1" leaves the flag
		// false and writes nothing.
		if(StringUtil.isBlank(lastVersion)){
			isFirstLaunch = true;
			SharedPreferencesUtil.saveVersion(this, currentVersion);
			AppUtils.addShortCut(getApplicationContext(), R.drawable.logo);
		}else{
			if(!lastVersion.equals(currentVersion)){
				isFirstLaunch = true;
				SharedPreferencesUtil.saveVersion(this, currentVersion);
				AppUtils.addShortCut(getApplicationContext(), R.drawable.logo);
			}
		}
	}
	private void toMain(){
		//判断是否登录计算
		String login = SharedPreferencesUtil.readLogin(this);
		// The string is the raw response LoginActivity saved. It is parsed before the intent is
		// built, so the login flag and User are set before MainActivity starts.
		if(!StringUtil.isBlank(login)){
			jieXiJson(login);
		}
		Intent intent = new Intent();
		// Both branches open MainActivity, so isFirstLaunch does not change the destination.
		if(isFirstLaunch){
			intent.setClass(LuanchActivity.this, MainActivity.class);
		}else{
			intent.setClass(LuanchActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts only to the first key-down of Back. clickBack stops the navigation in run() and
		// in the handler, and the event still reaches super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			clickBack = true;
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void run() {
		try {
			// This runs on the thread started in onAnimationEnd when offline. If Back is pressed
			// during the 1500 ms pause, navigation is skipped, and an interrupt also skips it.
			Thread.sleep(1500);
			if(!clickBack){
				toMain();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//---获取手机宽高
		private void getPhoneWH(){
			//获取屏幕分辨率 
	        DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int screenWidth = dm.widthPixels;//当前分辨率宽度    
	        int screenHeight = dm.heightPixels;//当前分辨率高度    
	        // The values are stored as raw pixels, not dp.
	        myApplication.setScreenWidth(screenWidth);
	        myApplication.setScreenHeight(screenHeight);
	        DebugLog.i(KEY_MESSAGE, "Size:"+ screenWidth+"X"+screenHeight);
		}
		
		private void jieXiJson(String str){
			JSONObject json;
			try {
				json = new JSONObject(str);
				
				// Only a resultcode of "0" with a result object marks the user logged in.
				// Otherwise the application state is untouched, and a parse error is only logged,
				// since nothing on this screen reports it.
				if(json.has("resultcode")){
					if(json.getString("resultcode").equals("0")){
						if(json.has("result")){
							JSONObject result = json.getJSONObject("result");
							User user = new User();
							if(result.has("mid")){
								user.setMid(result.getString("mid"));
							}
							if(result.has("username")){
								user.setUsername(result.getString("username"));
							}
							if(result.has("vip")){
								user.setVip(result.getString("vip"));
							}
							if(result.has("overduedate")){
								user.setOverduedate(result.getString("overduedate"));
							}
							myApplication.setLogin(true);
							myApplication.setUser(user);
						}
					}else{
						json.has("reason");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * This field is static, true between onResume and onPause, and set before the push library's
	 * resume and pause calls.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onResume() {
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This unregisters the receiver registered from initView. The pairing holds because
		// registerMessageReceiver always runs during onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The filter has the highest system priority and a single action, and the receiver stays
		// registered until onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with the matching action are read. The extras line is added only when
			// ExampleUtil.isEmpty reports the extras as non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}

	}
	
	//------启动屏动画
		private void startSplashAnimation(View splashView) {
			// 缩放展示启动屏
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.2f, 1, 1.2f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			// fillAfter keeps the view at 1.2 times its size around its centre after the animation
			// ends, instead of snapping back.
			scaleAnim.setFillAfter(true);
			scaleAnim.setDuration(2500);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The status request starts only once the animation finishes. Offline, the
					// state falls back to 1 without any request, and run() opens the main screen.
					if (netUtils.isConnectInternet()) {
						getCurrentState();
					} else {
						myApplication.setState(1);
						new Thread(LuanchActivity.this).start();
					}
				}
			});
			splashView.startAnimation(scaleAnim);
		}
		
		//获取接口的状态
		private void getCurrentState(){
			Thread thread = new Thread() {
				public void run() {
					try {
						// The request is posted with no parameters. The response text reaches the
						// handler as message 18, and any exception as message 19.
						String str = HttpUtils.sendPostRequestHttpClient("http://api.service.example/Home/Category/index",
								null);
						Message msg = Message.obtain(handler, 18, str);
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = Message.obtain(handler, 19);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
		
		/**
		 * Code 18 carries the status response and code 19 means the request threw. Both end by
		 * setting a state and calling toMain(), unless Back was pressed meanwhile.
		 */
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Returning here keeps a late response from opening MainActivity after Back has
				// finished the splash.
				if (clickBack) {
					return;
				}
				switch (msg.what) {
				case 18:
					String jsonStr = (String) msg.obj;
					DebugLog.i(KEY_MESSAGE, "jsonStr-------->>>"+jsonStr);
					if(!StringUtil.isBlank(jsonStr)){
						try {
							JSONObject json = new JSONObject(jsonStr);
							if(json.has("result")){
								JSONObject result = json.getJSONObject("result");
								if(result.has("status")){
									// A status that is present but cannot be read as an int throws
									// into the catch below, which falls back to state 1.
									int status = result.getInt("status");
									myApplication.setState(status);
									toMain();
									// This break leaves the switch, so a valid status skips the
									// fallthrough into case 19.
									break;
								}
							}	
						} catch (Exception e) {
							myApplication.setState(1);
							toMain();
							break;
						}
					}
					// A blank answer, or one without result.status, goes on as a failed request.
				case 19:
					DebugLog.i(KEY_MESSAGE, "jsonStr-------->>>");
					myApplication.setState(1);
					toMain();
					break;
				}
			}
		};
}
