// Stand-in for the ipaynow payment plugin's IpaynowPlugin, which no registry serves: nothing is
// charged. pay() answers the way the plugin does, through PayActivity's result ("pay_result") to
// the calling activity's onActivityResult; the answer is always "fail" (unpaid).
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {

	static final String EXTRA_PAY_DATA = "pay_data";
	private static final int REQUEST_PAY = 0x1a0;

	static final String ANSWER = "fail";

	public static void pay(Activity activity, String payData) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(EXTRA_PAY_DATA, payData);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
