/*
 * A loading dialog with no title. onCreate sets its text from the constructor's message, and
 * hideAddFrind simply dismisses it.
 */
package com.ixbemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.utils.StringUtil;

public class LoginDialog extends Dialog{
	
	private Context context = null;
	private String message;

	private boolean isTouch = false;
	

	public LoginDialog(Context context, int theme, String message, boolean isTouch) {
		super(context, theme);

		this.context = context;
		this.message = message;
		this.isTouch = isTouch;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login_loading_dialog);

		// When isTouch is false, taps outside the dialog do not close it.
		setCanceledOnTouchOutside(isTouch);
		
		initView();
	}
	
	private void initView() {
	
		TextView text = (TextView) findViewById(R.id.progress_text);
		// If StringUtil judges the message blank, the layout's own text stays in place.
		if (!StringUtil.isBlank(message)) {
			text.setText(message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This only delegates, so all key handling, including back, keeps Dialog's default
		// behaviour.
		return super.onKeyDown(keyCode, event);
	}
	public void hideAddFrind(){
		this.dismiss();
	}
}
