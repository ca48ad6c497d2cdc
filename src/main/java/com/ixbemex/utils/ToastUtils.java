/*
 * Shows messages either through a custom toast_layout view or through the system Toast. Both paths
 * skip null or whitespace-only text, so nothing appears for "   ".
 */
package com.ixbemex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.R;

/**
 * toast 工具类
 * 
 */
public class ToastUtils {

	private Context context;

	public ToastUtils(Context context) {
		this.context = context;
	}
 
	/**
	 * 自定义toast
	 */
	public void myToast(String str,int duration) {
		if (str != null && str.trim().length() != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);  
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView message = (TextView) layout.findViewById(R.id.toast_text);  
            message.setText(str);
			// The Toast gets the application context, while the layout was inflated from the
			// context given at construction.
			Toast toast = new Toast (context.getApplicationContext());
			// Anchored at the bottom centre and raised 200 pixels from the bottom edge.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200);
			// duration is passed through unchanged, so callers should pass Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			toast.setDuration(duration);
			toast.setView(layout);
			toast.show() ;
		}
	}
	
	
	/**
	 * 系统自带的toast
	 */
	public void systemToast(String str,int duration) {
		if (str != null && str.trim().length() != 0) {
			Toast.makeText(context, str, duration).show();
		}
	}
}
