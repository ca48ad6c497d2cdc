/*
 * Shows a fixed page from activity_gonggao. BaseActivity's onCreate must run first because it sets
 * the content view, and the back button only finishes the activity.
 */
package com.ixbemex.ui;

import android.os.Bundle;
import android.view.View;

import com.ixbemex.R;
import com.ixbemex.ui.base.BaseActivity;

/**
 * 关于我们
 */
public class GongGaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_gonggao;
	}
}
