/*
 * Base for the app's activities. onCreate sets the content view from getLayoutID, then fills the
 * application, network helper and ImageLoader fields. Subclasses must call super.onCreate before
 * using findViewById or any of those fields.
 */
package com.ixbemex.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.ixbemex.app.MyApplication;
import com.ixbemex.utils.NetConnectUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import viewSpecialEffects.Interface.OnActivityChangeListener;

/**
 * Activity基类：设置布局，提供Application、网络判断和图片加载
 */
public abstract class BaseActivity extends Activity {

	protected MyApplication myApplication;
	protected NetConnectUtils netUtils;
	protected ImageLoader imageLoader;
	private OnActivityChangeListener onActivityChangeListener;

	/** 布局id，在onCreate中设置 **/
	public abstract int getLayoutID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs first, so a subclass can look up its views as soon as super.onCreate returns.
		setContentView(getLayoutID());
		myApplication = (MyApplication) getApplication();
		netUtils = new NetConnectUtils(this);
		imageLoader = ImageLoader.getInstance();
	}

	public void setOnActivityChangeListener(OnActivityChangeListener listener) {
		this.onActivityChangeListener = listener;
	}
}
