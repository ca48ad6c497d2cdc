/*
 * Lets a logged-in user pick one of six VIP membership terms and pay for it through IpaynowPlugin.
 * Tapping a term row only records an amount and an order name. The pay button then runs a chain: a
 * worker thread asks the server for the user's VIP status, the handler decides whether an order is
 * needed, a second worker thread requests an order, and the handler copies the returned order
 * fields into a pre-sign message. goToPay hands that message to the static GetMessage task, which
 * fetches a signature and launches the plugin. Worker threads reach the UI only through handler
 * messages 16, 17, 19 and 20.
 */
package com.ixbemex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.model.OrderNum;
import com.ixbemex.ui.LoginActivity;
import com.ixbemex.ui.basefragment.BaseFragment;
import com.ixbemex.utils.DebugLog;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtil;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.utils.TypefaceHelper;
import com.ixbemex.widget.ConfigDialog;
import com.ixbemex.widget.LoginDialog;
import com.ixbemex.widget.Shimmer;
import com.ixbemex.widget.ShimmerTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinUsFragment extends BaseFragment {
	private Shimmer shimmer;
	private ShimmerTextView title;
	/**
	 * Static so the static GetMessage task can pass it to IpaynowPlugin.pay. It is assigned in
	 * each onCreateView, so it holds the activity of the most recently created view.
	 */
	private static Activity act;
	/**
	 * Loading dialog shown by getVip and left up through the order request. The handler dismisses
	 * it when the chain stops with an error dialog or a VIP notice, or when it hands off to
	 * prePayMessage.
	 */
	private LoginDialog loDialog;
	private LinearLayout yigeyue_layout;
	private ImageView yigeyue_image;
	private TextView yigeyue_text;
	private LinearLayout sangeyue_layout;
	private ImageView sangeyue_image;
	private TextView sangeyue_text;
	private LinearLayout bannianzhi_layout;
	private ImageView bannianzhi_image;
	private TextView bannianzhi_text;
	private LinearLayout yinianzhi_layout;
	private ImageView yinianzhi_image;
	private TextView yinianzhi_text;
	private LinearLayout liangnianzhi_layout;
	private ImageView liangnianzhi_image;
	private TextView liangnianzhi_text;
	private LinearLayout zhongshenzhi_layout;
	private ImageView zhongshenzhi_image;
	private TextView zhongshenzhi_text;
	private Button zhifu_btn;

	/**
	 * Amount and name of the currently selected term, overwritten by the row click handlers. The
	 * initial pair equals what the bannianzhi row sets. Both go out with the order request, and
	 * the name also fills the pre-sign order name and detail.
	 */
	private String localMhtOrderAmt = "50.00";
	private String localMhtOrderName = "半年制VIP会员";

	/**
	 * Static because GetMessage is a static nested class and cannot read instance fields. goToPay
	 * sets both before starting the task, and onPostExecute dismisses the dialog.
	 */
	private static ProgressDialog progressDialog = null;
	private static String preSignStr = null;
	private PreSignMessageUtil preSign;
	/**
	 * Created once per view. The handler copies each server order field into it only when that key
	 * is present, so a missing key leaves the value from an earlier order made in this view.
	 */
	private OrderNum orderNum;
	/**
	 * Becomes true in GetMessage.onPostExecute just before the plugin is launched; this class
	 * never sets it back to false.
	 */
	public static boolean isZhiFu = false;

	private static final String GETORDERMESSAGE_URL = "http://api.app.example/Home/Test/pay";

	/**
	 * Bound to the Looper of the thread that constructs the fragment, so results posted by the
	 * worker threads in getVip and getOrderNum are handled on that thread, where views and dialogs
	 * may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Order response. Success needs resultcode "0" and a result object. The four order
			// fields are copied into orderNum before prePayMessage reads them, so this order of
			// steps matters.
			case 16: {
				String orderString = (String) msg.obj;
				// A blank response, for example an empty body, is treated like a failed request
				// and shows the generic error dialog.
				if (StringUtil.isBlank(orderString)) {
					loDialog.dismiss();
					ConfigDialog dialogs = new ConfigDialog(getActivity(),
							com.ixbemex.R.style.logindialog, "提示信息",
							"获取数据失败，请稍后再试！", true);
					dialogs.show();
					break;
				}
				DebugLog.i("message", "获取的订单号-------------->>>" + orderString);
				try {
					JSONObject json = new JSONObject(orderString);
					if (json.has("resultcode")) {
						String resultcode = json.getString("resultcode");
						if (resultcode.equals("0")) {
							if (json.has("result")) {
								JSONObject result = json.getJSONObject("result");
								if (result.has("mhtorderStartTime")) {
									String mhtorderStartTime = result
											.getString("mhtorderStartTime");
									orderNum.setMhtorderStartTime(mhtorderStartTime);
								}
								if (result.has("mhtOrderNo")) {
									String mhtOrderNo = result
											.getString("mhtOrderNo");
									orderNum.setMhtOrderNo(mhtOrderNo);
								}
								if (result.has("notifyUrl")) {
									String notifyUrl = result
											.getString("notifyUrl");
									orderNum.setNotifyUrl(notifyUrl);
								}
								if (result.has("mhtOrderAmt")) {
									String mhtOrderAmt = result
											.getString("mhtOrderAmt");
									orderNum.setMhtOrderAmt(mhtOrderAmt);
								}
								// Dismissed here because goToPay shows its own progress dialog for
								// the signing step.
								loDialog.dismiss();
								prePayMessage();
							}
						} else {
							loDialog.dismiss();
							ConfigDialog dialogs = new ConfigDialog(
									getActivity(),
									com.ixbemex.R.style.logindialog, "提示信息",
									"获取数据失败，请稍后再试！", true);
							dialogs.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loDialog.dismiss();
					ConfigDialog dialogs = new ConfigDialog(getActivity(),
							com.ixbemex.R.style.logindialog, "提示信息",
							"获取数据失败，请稍后再试！", true);
					dialogs.show();
				}
				break;
			}
			// getOrderNum's request threw, so no response is parsed.
			case 17: {
				loDialog.dismiss();
				ConfigDialog dialogs = new ConfigDialog(getActivity(),
						com.ixbemex.R.style.logindialog, "提示信息",
						"获取数据失败，请稍后再试！", true);
				dialogs.show();
				break;
			}
			// VIP status response. A vip value of "0" requests an order at the selected amount.
			// Any other value is checked against overduedate: "0" shows an expiry toast and also
			// orders, and anything else marks the user as VIP.
			case 19: {
				String vipStr = (String) msg.obj;
				if (StringUtil.isBlank(vipStr)) {
					loDialog.dismiss();
					ConfigDialog dialog = new ConfigDialog(getActivity(),
							com.ixbemex.R.style.logindialog, "提示信息",
							"获取数据失败，请稍后再试！", true);
					dialog.show();
					break;
				}
				DebugLog.i("message", "获取VIP接口数据----------->>>" + vipStr);
				try {
					JSONObject json = new JSONObject(vipStr);
					if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						if (result.has("vip")) {
							String vip = result.getString("vip");
							if (vip.equals("0")) {
								// loDialog stays on screen here because getOrderNum does not show
								// it again; message 16 or 17 later dismisses it.
								getOrderNum(localMhtOrderAmt, localMhtOrderName);
							} else {
								if (result.has("overduedate")) {
									String time = result
											.getString("overduedate");
									if (time.equals("0")) {
										Toast.makeText(getActivity(), "您的VIP已过期",
												Toast.LENGTH_SHORT).show();
										getOrderNum(localMhtOrderAmt,
												localMhtOrderName);
									} else {
										loDialog.dismiss();
										// Caching VIP on myApp lets later taps of the pay button
										// stop at its local isVIP check without a network call.
										myApp.setVIP(true);
										ConfigDialog dialog = new ConfigDialog(
												getActivity(),
												com.ixbemex.R.style.logindialog,
												"提示信息", "您已经是VIP！", true);
										dialog.show();
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loDialog.dismiss();
					ConfigDialog dialog = new ConfigDialog(getActivity(),
							com.ixbemex.R.style.logindialog, "提示信息",
							"获取数据失败，请稍后再试！", true);
					dialog.show();
				}
				break;
			}
			// getVip's request threw, so no status is parsed.
			case 20: {
				loDialog.dismiss();
				ConfigDialog dialog = new ConfigDialog(getActivity(),
						com.ixbemex.R.style.logindialog, "提示信息", "获取数据失败，请稍后再试！",
						true);
				dialog.show();
				break;
			}
			default:
				break;
			}
		};
	};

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
		// Inflated without a parent. Every view reference and the order holder are rebuilt on each
		// call, so the handlers bound in initClick act on this view's widgets.
		View v = inflater.inflate(R.layout.joinus_fragment, null);
		title = (ShimmerTextView) v.findViewById(com.ixbemex.R.id.title);
		preSign = new PreSignMessageUtil();
		act = getActivity();
		loDialog = new LoginDialog(getActivity(),
				com.ixbemex.R.style.logindialog, "正在请求数据...", false);
		yigeyue_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.yigeyue_layout);
		yigeyue_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.yigeyue_image);
		yigeyue_text = (TextView) v.findViewById(com.ixbemex.R.id.yigeyue_text);

		sangeyue_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.sangeyue_layout);
		sangeyue_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.sangeyue_image);
		sangeyue_text = (TextView) v
				.findViewById(com.ixbemex.R.id.sangeyue_text);

		bannianzhi_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.bannianzhi_layout);
		bannianzhi_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.bannianzhi_image);
		bannianzhi_text = (TextView) v
				.findViewById(com.ixbemex.R.id.bannianzhi_text);

		yinianzhi_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.yinianzhi_layout);
		yinianzhi_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.yinianzhi_image);
		yinianzhi_text = (TextView) v
				.findViewById(com.ixbemex.R.id.yinianzhi_text);

		liangnianzhi_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.liangnianzhi_layout);
		liangnianzhi_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.liangnianzhi_image);
		liangnianzhi_text = (TextView) v
				.findViewById(com.ixbemex.R.id.liangnianzhi_text);

		zhongshenzhi_layout = (LinearLayout) v
				.findViewById(com.ixbemex.R.id.zhongshenzhi_layout);
		zhongshenzhi_image = (ImageView) v
				.findViewById(com.ixbemex.R.id.zhongshenzhi_image);
		zhongshenzhi_text = (TextView) v
				.findViewById(com.ixbemex.R.id.zhongshenzhi_text);

		zhifu_btn = (Button) v.findViewById(com.ixbemex.R.id.zhifu_btn);
		orderNum = new OrderNum();
		TypefaceHelper.typeface(title, MyApplication.myApp.getmKatongTypeface());
		// Trace: the first call finds shimmer null and starts a new animation on title. A later
		// call, while that animation still runs, only cancels it and starts none.
		if (shimmer != null && shimmer.isAnimating()) {
			shimmer.cancel();
		} else {
			shimmer = new Shimmer();
			shimmer.start(title);
		}
		initClick();
		return v;
	}

	/**
	 * Binds the six term rows, which act as a single-choice group, plus the pay button. Each row
	 * handler writes its amount and name, gives its own image and text the selected drawable and
	 * colour #7b68ee, and resets the other five to the unselected drawable and #2f4f4f. In row
	 * order the amounts are 20.00, 30.00, 50.00, 90.00, 150.00 and 300.00.
	 */
	private void initClick() {
		yigeyue_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These values are read only when the pay flow later reaches getOrderNum, so the
				// last row tapped before paying decides the order.
				localMhtOrderAmt = "20.00";
				localMhtOrderName = "一个月制VIP会员";
				yigeyue_image.setImageResource(R.drawable.xuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#7b68ee"));

				sangeyue_image.setImageResource(R.drawable.weixuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				bannianzhi_image.setImageResource(R.drawable.weixuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				yinianzhi_image.setImageResource(R.drawable.weixuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				liangnianzhi_image.setImageResource(R.drawable.weixuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				zhongshenzhi_image.setImageResource(R.drawable.weixuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#2f4f4f"));
			}
		});
		sangeyue_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localMhtOrderAmt = "30.00";
				localMhtOrderName = "三个月制VIP会员";
				yigeyue_image.setImageResource(R.drawable.weixuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				sangeyue_image.setImageResource(R.drawable.xuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#7b68ee"));

				bannianzhi_image.setImageResource(R.drawable.weixuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				yinianzhi_image.setImageResource(R.drawable.weixuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				liangnianzhi_image.setImageResource(R.drawable.weixuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				zhongshenzhi_image.setImageResource(R.drawable.weixuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#2f4f4f"));
			}
		});
		bannianzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localMhtOrderAmt = "50.00";
				localMhtOrderName = "半年制VIP会员";
				yigeyue_image.setImageResource(R.drawable.weixuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				sangeyue_image.setImageResource(R.drawable.weixuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				bannianzhi_image.setImageResource(R.drawable.xuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#7b68ee"));

				yinianzhi_image.setImageResource(R.drawable.weixuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				liangnianzhi_image.setImageResource(R.drawable.weixuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				zhongshenzhi_image.setImageResource(R.drawable.weixuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#2f4f4f"));
			}
		});
		yinianzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localMhtOrderAmt = "90.00";
				localMhtOrderName = "一年制VIP会员";
				yigeyue_image.setImageResource(R.drawable.weixuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				sangeyue_image.setImageResource(R.drawable.weixuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				bannianzhi_image.setImageResource(R.drawable.weixuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				yinianzhi_image.setImageResource(R.drawable.xuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#7b68ee"));

				liangnianzhi_image.setImageResource(R.drawable.weixuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				zhongshenzhi_image.setImageResource(R.drawable.weixuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#2f4f4f"));
			}
		});
		liangnianzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localMhtOrderAmt = "150.00";
				localMhtOrderName = "两年制VIP会员";

				yigeyue_image.setImageResource(R.drawable.weixuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				sangeyue_image.setImageResource(R.drawable.weixuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				bannianzhi_image.setImageResource(R.drawable.weixuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				yinianzhi_image.setImageResource(R.drawable.weixuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				liangnianzhi_image.setImageResource(R.drawable.xuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#7b68ee"));

				zhongshenzhi_image.setImageResource(R.drawable.weixuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#2f4f4f"));
			}
		});
		zhongshenzhi_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localMhtOrderAmt = "300.00";
				localMhtOrderName = "终身制VIP会员";
				yigeyue_image.setImageResource(R.drawable.weixuanzhong);
				yigeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				sangeyue_image.setImageResource(R.drawable.weixuanzhong);
				sangeyue_text.setTextColor(Color.parseColor("#2f4f4f"));

				bannianzhi_image.setImageResource(R.drawable.weixuanzhong);
				bannianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				yinianzhi_image.setImageResource(R.drawable.weixuanzhong);
				yinianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				liangnianzhi_image.setImageResource(R.drawable.weixuanzhong);
				liangnianzhi_text.setTextColor(Color.parseColor("#2f4f4f"));

				zhongshenzhi_image.setImageResource(R.drawable.xuanzhong);
				zhongshenzhi_text.setTextColor(Color.parseColor("#7b68ee"));
			}
		});
		// Checks run in this order. Not logged in shows ISLoginDialog, which leads to
		// LoginActivity. A locally known VIP gets a notice with no request. No connection shows an
		// error. Otherwise getVip starts the status check.
		zhifu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.isLogin()) {
					if (myApp.isVIP()) {
						ConfigDialog dialog = new ConfigDialog(getActivity(),
								com.ixbemex.R.style.logindialog, "提示信息",
								"您已经是VIP！", true);
						dialog.show();
					} else {
						if (netUtils.isConnectInternet()) {
							getVip();
						} else {
							ConfigDialog dialog = new ConfigDialog(
									getActivity(),
									com.ixbemex.R.style.logindialog, "提示信息",
									"网络连接错误，请您先检查网络连接！", true);
							dialog.show();
						}
					}
				} else {
					ISLoginDialog dialogs = new ISLoginDialog(getActivity(),
							com.ixbemex.R.style.logindialog, "提示信息",
							"您尚未登录，请您先登录！", true);
					dialogs.show();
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
	 * Shows the loading dialog on the calling thread before starting the worker, because the
	 * worker cannot touch views. Any exception inside the try, including one while building
	 * parameters from the current user's mid, becomes message 20. The raw response string, even if
	 * blank, becomes message 19.
	 */
	private void getVip() {
		loDialog.show();
		new Thread() {
			public void run() {
				try {
					String response = HttpUtils.sendPostRequestHttpClient(
							"http://api.app.example/Home/Charge/getVip?",
							HttpUrls.getVIP(myApp.getCurrentUser().getMid()));
					Message msg = Message.obtain(handler, 19, response);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain(handler, 20);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The parameters are final so the anonymous thread can capture them. The amount and name
	 * passed at call time are used even if the user taps another row meanwhile. The response goes
	 * to message 16 and any exception to 17. This method does not show loDialog and relies on it
	 * already being shown.
	 */
	private void getOrderNum(final String mhtOrderAmt, final String mhtOrderName) {
		new Thread() {
			public void run() {
				try {
					String response = HttpUtils.sendPostRequestHttpClient(
							"http://api.app.example/Home/Charge/index?", HttpUrls.getOrderNum(
									myApp.getCurrentUser().getMid(), mhtOrderAmt,
									mhtOrderName));
					Message msg = Message.obtain(handler, 16, response);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain(handler, 17);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Runs the signing round trip off the main thread, then launches the plugin on it. As a static
	 * class it reaches the fragment only through the static fields act, progressDialog and
	 * preSignStr, which goToPay must set before execute.
	 */
	public static class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the whole form body built by goToPay: "paydata=" followed by the
			// URL-encoded pre-sign string.
			String msg = params[0];// 得到预签名字符串
			// The returned string is preSignStr, an ampersand, then the server reply verbatim.
			// With preSignStr "a=1&b=2" and a reply "c=3", the plugin receives "a=1&b=2&c=3". The
			// server gets the encoded copy, but the plugin gets the plain static preSignStr as
			// read at run time.
			DebugLog.i("message", "发送给服务器" + msg);
			/**
			 * 将自己平台预签名字符串发送自己签发名平台服务端
			 * 
			 */

			String needcheckmsg = HttpUtil.post(GETORDERMESSAGE_URL, msg);

			/**
			 * 返回值是预签名字符串拼接服务端返回的签名消息
			 * 
			 */
			return preSignStr + "&" + needcheckmsg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground. The spinner from goToPay is closed and
			// isZhiFu is set before pay is called with the saved activity.
			progressDialog.dismiss();
			DebugLog.i("message", "收到的请求信息" + result);
			isZhiFu = true;
			IpaynowPlugin.pay(act, result);
		}
	}

	/**
	 * flag becomes the plugin channel type; prePayMessage passes an empty string. With a connected
	 * network, it shows a non-cancelable spinner, generates the pre-sign string from the fields
	 * prePayMessage filled, and starts GetMessage. Without one, it offers the wireless settings
	 * screen or shows a toast.
	 */
	private void goToPay(String flag) {

		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, which is why the null check
		// comes before isConnected.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("进度提示");

			progressDialog.setMessage("支付安全环境扫描");
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progressDialog.show();

			preSign.payChannelType = flag;
			// Must run after prePayMessage has filled preSign and before execute, because
			// GetMessage reads this static field when its background work runs.
			preSignStr = preSign.generatePreSignMessage();
			DebugLog.i("message", "待签名字符串" + preSignStr);
			GetMessage gM = new GetMessage();

			gM.execute("paydata="
					+ MerchantTools.urlEncode(preSignStr));

		} else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					getActivity());
			builder.setIcon(R.drawable.logo);
			builder.setTitle("网络状态");
			builder.setMessage("没有可用网络,是否进入设置面板");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getActivity(), "联网失败",
									Toast.LENGTH_SHORT).show();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Merges three sources into preSign. The order number, amount, start time and notify URL come
	 * from the server reply held in orderNum. The name and detail come from the local selection.
	 * The consumer id and name come from the current user. The amount sent on is therefore the
	 * server's mhtOrderAmt, not localMhtOrderAmt; the remaining fields are fixed values.
	 */
	private void prePayMessage() {
		preSign.appId = "YOUR_IPAYNOW_APP_ID";
		preSign.mhtOrderNo = orderNum.getMhtOrderNo();
		preSign.mhtOrderName = localMhtOrderName;
		preSign.mhtOrderType = "01";
		preSign.mhtCurrencyType = "156";
		preSign.mhtOrderAmt = orderNum.getMhtOrderAmt();
		preSign.mhtOrderDetail = localMhtOrderName;
		preSign.mhtOrderTimeOut = "3600";
		preSign.mhtOrderStartTime = orderNum.getMhtorderStartTime();
		preSign.notifyUrl = orderNum.getNotifyUrl();
		preSign.mhtCharset = "UTF-8";
		preSign.consumerId = myApp.getCurrentUser().getMid();
		preSign.consumerName = myApp.getCurrentUser().getUsername();
		goToPay("");
	}

	/**
	 * Uses the same layout as ISLoginDialog, but its confirm button closes the dialog and requests
	 * a new order with the currently selected amount and name.
	 */
	private class VIPOverDialog extends Dialog {
		private TextView title_textview;
		private TextView content_textview;
		private Button config_btn;
		private Context context;
		private String content;
		private String title;
		private boolean isTouch = false;

		public VIPOverDialog(Context context, int theme, String title,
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
			// Android requires requestWindowFeature before setContentView, so this order cannot be
			// swapped.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configdialog);
			// isTouch decides whether a touch outside the dialog closes it.
			this.setCanceledOnTouchOutside(isTouch);
			initView();
		}

		private void initView() {
			title_textview = (TextView) this.findViewById(R.id.title);
			content_textview = (TextView) this.findViewById(R.id.content);
			config_btn = (Button) this.findViewById(R.id.config_btn);
			TypefaceHelper.typeface(title_textview, MyApplication.myApp
					.getmKatongTypeface());
			TypefaceHelper.typeface(content_textview, MyApplication.myApp
					.getmKatongTypeface());
			title_textview.setText(title);
			content_textview.setText(content);
			initClick();
		}

		private void initClick() {
			config_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Calls the enclosing fragment's getOrderNum, which this non-static inner
					// class can reach. The response then goes through message 16 or 17.
					getOrderNum(localMhtOrderAmt,localMhtOrderName);
				}
			});

		}
	}

	/**
	 * Title-less dialog on the configdialog layout showing the given title and content in the app
	 * typeface. Its single button leads to the login screen.
	 */
	private class ISLoginDialog extends Dialog {
		private TextView title_textview;
		private TextView content_textview;
		private Button config_btn;
		private Context context;
		private String content;
		private String title;
		private boolean isTouch = false;

		public ISLoginDialog(Context context, int theme, String title,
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
			// As in VIPOverDialog, the window feature must be requested before the content view is
			// set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.configdialog);
			this.setCanceledOnTouchOutside(isTouch);
			initView();
		}

		private void initView() {
			title_textview = (TextView) this.findViewById(R.id.title);
			content_textview = (TextView) this.findViewById(R.id.content);
			config_btn = (Button) this.findViewById(R.id.config_btn);
			TypefaceHelper.typeface(title_textview, MyApplication.myApp
					.getmKatongTypeface());
			TypefaceHelper.typeface(content_textview, MyApplication.myApp
					.getmKatongTypeface());
			title_textview.setText(title);
			content_textview.setText(content);
			initClick();
		}

		private void initClick() {
			config_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes itself first, then starts LoginActivity. Dialog has neither
					// getActivity nor startActivity, so both calls resolve to the enclosing
					// fragment.
					dismiss();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			});

		}
	}

	String detail = "一个月制VIP：20.0元人民币";
}
