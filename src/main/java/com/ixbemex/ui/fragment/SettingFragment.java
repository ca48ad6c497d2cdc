/*
 * Settings screen fragment with rows for about, ad cooperation, update check, feedback and logout.
 * The update check runs a blocking POST on a worker thread and hands the result to `handler` as
 * message 16 (response) or 17 (failure). The handler compares the server's code with the installed
 * version and offers a download. Feedback and logout need `myApp.isLogin()`; without it, the inner
 * `ConfigDialog` sends the user to `LoginActivity`. `dialog` is shown by `getUpdate` and dismissed
 * by the handler, and `updateUrl` is written by the handler and read by the download button.
 */
package com.ixbemex.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.ui.GongGaoActivity;
import com.ixbemex.ui.GuangGaoHeZuoActivity;
import com.ixbemex.ui.LoginActivity;
import com.ixbemex.ui.YiJianFanKuiActivity;
import com.ixbemex.ui.basefragment.BaseFragment;
import com.ixbemex.utils.AppUtils;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.SharedPreferencesUtil;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.utils.TypefaceHelper;
import com.ixbemex.widget.DownloadDialog;
import com.ixbemex.widget.LoginDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

public class SettingFragment extends BaseFragment {

	/**
	 * Progress dialog built in onCreateView; getUpdate shows it and both handler branches (16 and
	 * 17) dismiss it, so it must exist before any update check starts.
	 */
	private LoginDialog dialog;

	/**
	 * Shows the installed version from AppUtils.getVersion, the same string the update check
	 * compares against the server's code.
	 */
	private TextView version;

	// 关于我们
	private RelativeLayout aboutRow;

	// 广告合作
	private RelativeLayout adCooperationRow;

	// 获取更新
	private RelativeLayout checkUpdateRow;

	// 意见反馈
	private RelativeLayout feedbackRow;

	// 退出登录
	private RelativeLayout logoutRow;

	// 更新的url
	String updateUrl = "";

	/**
	 * Built without a Looper, so it binds to the thread that creates the fragment; the worker
	 * thread in getUpdate only posts here, and every dialog and toast is shown from this thread.
	 * Message 16 carries the raw response in obj, and 17 means the request threw.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply can arrive after the fragment has left its activity; with no activity there
			// is nowhere to show dialogs or toasts, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 16:
				dialog.dismiss();
				String str = (String) msg.obj;
				// A blank response is reported as a network failure, not as "already up to date".
				if (!StringUtil.isBlank(str)) {
					try {
						JSONObject json = new JSONObject(str);
						if (json.has("resultcode")) {
							String resultcode = json.getString("resultcode");
							// Only resultcode "0" is examined further; any other code, a missing
							// result or a missing code all end in the "already latest" toast.
							if (resultcode.equals("0")) {
								if (json.has("result")) {
									JSONObject result = json
											.getJSONObject("result");
									if (result.has("code")) {
										String codeStr = result
												.getString("code");
										String oldVersion = AppUtils
												.getVersion(getActivity());
										// Plain string inequality, not an ordering: server "2.1"
										// against installed "2.0" prompts, and so would server
										// "1.9" against "2.0"; only an exact match counts as
										// current.
										if (!codeStr.equals(oldVersion)) {
											String detailStr = "";
											if (result.has("content")) {
												detailStr = result
														.getString("content");
											}
											// updateUrl is only overwritten when the reply has a
											// url field; otherwise it keeps whatever it held
											// before.
											if (result.has("url")) {
												updateUrl = result
														.getString("url");
											}

											android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
													getActivity());
											builder.setIcon(R.drawable.logo);
											builder.setTitle("版本更新");
											builder.setMessage(detailStr);
											builder.setPositiveButton(
													"是",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																android.content.DialogInterface dialog,
																int which) {
															// updateUrl is read when the button is tapped, not
															// when the alert was built.
															DownloadDialog downloadDialog = new DownloadDialog(
																	getActivity(),
																	updateUrl);
															downloadDialog.show();
															downloadDialog.setCanceledOnTouchOutside(true);
														}
													});

											builder.setNegativeButton(
													"否",
													new android.content.DialogInterface.OnClickListener() {

														// Declining only closes the alert; nothing is
														// recorded, so the next check prompts again.
														@Override
														public void onClick(
																android.content.DialogInterface dialog,
																int which) {
														}
													});
											builder.create().show();

										} else {
											Toast.makeText(getActivity(),
													"当前已经是最新版本", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getActivity(),
												"当前已经是最新版本", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent by getUpdate when the request, or building its parameters, throws.
			case 17:
				dialog.dismiss();
				Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * The lifecycle overrides here only call super; all setup happens in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
		View view = inflater.inflate(R.layout.setting_fragment, null);

		version = (TextView) view.findViewById(R.id.version);
		// 关于我们
		aboutRow = (RelativeLayout) view.findViewById(R.id.setting_about);

		// 广告合作
		adCooperationRow = (RelativeLayout) view
				.findViewById(R.id.setting_update);

		// 获取更新
		checkUpdateRow = (RelativeLayout) view
				.findViewById(R.id.setting_getmessage);

		// 意见反馈
		feedbackRow = (RelativeLayout) view.findViewById(R.id.setting_lang);

		// 退出登录
		logoutRow = (RelativeLayout) view
				.findViewById(R.id.setting_xiugai_mima);

		dialog = new LoginDialog(getActivity(), R.style.logindialog, "正在请求数据，请稍候...",
				true);

		// Uses the same version string that the handler later compares against the server's code.
		version.setText(AppUtils.getVersion(getActivity()).toString());

		// The listeners need every row field looked up above, so this runs after the lookups.
		initClick();

		return view;
	}

	/**
	 * Each navigating row builds the same SlideFactory settings and passes them to
	 * SkipUtils.gotoActivity with its target activity.
	 */
	private void initClick() {
		// 关于我们
		aboutRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlideFactory slideFactory = new SlideFactory();
				slideFactory.setDuration(500).setALPHA_MAX(1.0f)
						.setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true)
						.setMOVE_MODE(101).setBG_MODE(201)
						.setVELOCITY_COE(1500)
						.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
				SkipUtils.gotoActivity(getActivity(), GongGaoActivity.class,
						slideFactory);
			}
		});

		// 广告合作
		adCooperationRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlideFactory slideFactory = new SlideFactory();
				slideFactory.setDuration(500).setALPHA_MAX(1.0f)
						.setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true)
						.setMOVE_MODE(101).setBG_MODE(201)
						.setVELOCITY_COE(1500)
						.setSLIDE_COE(DensityUtil.dip2px(getActivity(), 120));
				SkipUtils.gotoActivity(getActivity(),
						GuangGaoHeZuoActivity.class, slideFactory);
			}
		});

		// 获取更新
		checkUpdateRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked before the thread starts, so no progress dialog appears
				// offline; the offline notice uses the widget ConfigDialog, not the inner class
				// below that navigates to login.
				if (netUtils.isConnectInternet()) {
					getUpdate();
				} else {
					com.ixbemex.widget.ConfigDialog customDialog = new com.ixbemex.widget.ConfigDialog(getActivity(),
							R.style.logindialog, "提示信息", "亲，您没有连网", true);
					customDialog.show();
				}
			}
		});

		// 意见反馈
		feedbackRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Feedback opens only for a logged-in user; otherwise the inner ConfigDialog leads
				// to LoginActivity.
				if (myApp.isLogin()) {
					SlideFactory slideFactory = new SlideFactory();
					slideFactory
							.setDuration(500)
							.setALPHA_MAX(1.0f)
							.setIS_DRAG_LEFT(false)
							.setIS_DRAG_RIGHT(true)
							.setMOVE_MODE(101)
							.setBG_MODE(201)
							.setVELOCITY_COE(1500)
							.setSLIDE_COE(
									DensityUtil.dip2px(getActivity(), 120));
					SkipUtils.gotoActivity(getActivity(),
							YiJianFanKuiActivity.class, slideFactory);
				} else {
					ConfigDialog customDialog = new ConfigDialog(getActivity(),
							R.style.logindialog, "提示信息", "您尚未登录，请您先登录！", true);
					customDialog.show();
				}
			}
		});

		// 退出登录
		logoutRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout confirmation appears only when logged in; otherwise the same login
				// prompt as feedback is shown.
				if (myApp.isLogin()) {
					ExitDialog customDialog = new ExitDialog(getActivity(),
							R.style.logindialog, "提示信息", "您确定要退出登录吗？", true);
					customDialog.show();
				} else {
					ConfigDialog customDialog = new ConfigDialog(getActivity(),
							R.style.logindialog, "提示信息", "您尚未登录，请您先登录！", true);
					customDialog.show();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Shows the progress dialog first, then runs the blocking POST off the main thread. The result
	 * always returns through handler as message 16 or 17, and that is what dismisses the dialog.
	 */
	private void getUpdate() {
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// 拼出请求的地址
					String strPath = "https://api.example/Home/Version/index?";
					// Request parameters come from HttpUrls.getUpdate and are sent with the POST
					// to strPath.
					Map<String, String> requestContent = HttpUrls.getUpdate();
					String response = HttpUtils.sendPostRequestHttpClient(strPath,
							requestContent);
					// Message.obtain takes a pooled message already targeted at handler, so
					// sendToTarget needs no handler reference.
					Message msg = Message.obtain(handler, 16, response);
					msg.sendToTarget();
				} catch (Exception e) {
					// Catches every exception, including failures inside HttpUtils, so the handler
					// always gets a reply and the dialog is always dismissed.
					Message msg = Message.obtain(handler, 17);
					msg.sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 提示对话框，点击按钮后跳转到登录页
	 */
	private class ConfigDialog extends Dialog {

		private Context context;
		private String title;
		private String content;
		/**
		 * Applied in onCreate through setCanceledOnTouchOutside; every caller in this fragment
		 * passes true.
		 */
		private boolean isTouch = false;

		private TextView title_textview;
		private TextView content_textview;
		private Button config_btn;

		public ConfigDialog(Context context, int theme, String title,
				String content, boolean isTouch) {
			super(context, theme);
			this.context = context;
			this.content = content;
			this.title = title;
			this.isTouch = isTouch;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must come before setContentView, or Android throws; it removes
			// the default dialog title because the layout has its own title view.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configdialog);
			setCanceledOnTouchOutside(isTouch);
			// Runs after setContentView, since findViewById needs the inflated layout.
			initView();
		}

		private void initView() {
			title_textview = (TextView) findViewById(R.id.title);
			content_textview = (TextView) findViewById(R.id.content);
			config_btn = (Button) findViewById(R.id.config_btn);

			// Both text views take the application-wide typeface from MyApplication.myApp.
			TypefaceHelper.typeface(title_textview,
					MyApplication.myApp.getmKatongTypeface());
			TypefaceHelper.typeface(content_textview,
					MyApplication.myApp.getmKatongTypeface());

			title_textview.setText(title);
			content_textview.setText(content);

			initClick();

		}

		private void initClick() {
			config_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissed before navigating so the dialog does not remain over the activity
					// being left.
					ConfigDialog.this.dismiss();
					SlideFactory slideFactory = new SlideFactory();
					slideFactory
							.setDuration(500)
							.setALPHA_MAX(1.0f)
							.setIS_DRAG_LEFT(false)
							.setIS_DRAG_RIGHT(true)
							.setMOVE_MODE(101)
							.setBG_MODE(201)
							.setVELOCITY_COE(1500)
							.setSLIDE_COE(
									DensityUtil.dip2px(getActivity(), 120));
					// Every confirm on this dialog ends on LoginActivity; there is no cancel
					// button, so outside touch or back are the only other ways out.
					SkipUtils.gotoActivity(getActivity(), LoginActivity.class,
							slideFactory);
				}
			});
		}

	}

	/**
	 * Logout confirmation built like ConfigDialog, but with the tishidialog layout and separate
	 * confirm and cancel buttons.
	 */
	private class ExitDialog extends Dialog {

		private Context context;
		private String title;
		private String content;
		private boolean isTouch = false;

		private TextView title_textview;
		private TextView content_textview;
		private Button denglu_btn;
		private Button quxiao_btn;

		public ExitDialog(Context context, int theme, String title,
				String content, boolean isTouch) {
			super(context, theme);
			this.context = context;
			this.content = content;
			this.title = title;
			this.isTouch = isTouch;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.tishidialog);
			setCanceledOnTouchOutside(isTouch);
			initView();
		}

		private void initView() {
			title_textview = (TextView) findViewById(R.id.title);
			content_textview = (TextView) findViewById(R.id.content);
			denglu_btn = (Button) findViewById(R.id.denglu_btn);
			quxiao_btn = (Button) findViewById(R.id.quxiao_btn);

			TypefaceHelper.typeface(title_textview,
					MyApplication.myApp.getmKatongTypeface());
			TypefaceHelper.typeface(content_textview,
					MyApplication.myApp.getmKatongTypeface());

			// Set in code, so it overrides whatever label the layout gives denglu_btn.
			denglu_btn.setText("确定");

			title_textview.setText(title);
			content_textview.setText(content);

			initClick();

		}

		private void initClick() {
			denglu_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logout order: close the dialog, clear cached images in memory and on disk,
					// overwrite the saved login, clear the login and VIP flags in myApp, then open
					// LoginActivity. Afterwards isLogin() is false, so feedback and logout show
					// the login prompt.
					ExitDialog.this.dismiss();
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					SharedPreferencesUtil.saveLogin(getActivity(), "");
					myApp.setLogin(false);
					myApp.setVIP(false);
					SlideFactory slideFactory = new SlideFactory();
					slideFactory
							.setDuration(500)
							.setALPHA_MAX(1.0f)
							.setIS_DRAG_LEFT(false)
							.setIS_DRAG_RIGHT(true)
							.setMOVE_MODE(101)
							.setBG_MODE(201)
							.setVELOCITY_COE(1500)
							.setSLIDE_COE(
									DensityUtil.dip2px(getActivity(), 120));
					SkipUtils.gotoActivity(getActivity(), LoginActivity.class,
							slideFactory);
				}
			});

			quxiao_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog; the login state is left untouched.
					ExitDialog.this.dismiss();
				}
			});
		}

	}
}
