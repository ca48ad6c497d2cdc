/*
 * Colors an activity's status bar from a color resource, but only after tinting has been switched
 * on. Calls made before that, calls with resource 0, and calls below Lollipop (where
 * setStatusBarColor is missing) do nothing.
 */
package com.ixbemex.systemstatus;

import android.app.Activity;
import android.os.Build;

/**
 * 状态栏着色
 */
public class SystemStatusManager {

	private final Activity activity;
	private boolean tintEnabled;

	public SystemStatusManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.tintEnabled = enabled;
	}

	/**
	 * 用颜色资源给状态栏着色，0表示不着色
	 */
	public void setStatusBarTintResource(int res) {
		if (tintEnabled && res != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(res));
		}
	}
}
