// Stand-in for the ipaynow payment plugin's PayActivity, which no registry serves: shows nothing,
// hands IpaynowPlugin's answer back as "pay_result" and finishes.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", IpaynowPlugin.ANSWER);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
