/*
 * A dialog with a single confirm button. The constructor only stores the title, the message text
 * and the outside-touch flag. onCreate then builds the window from the configdialog layout,
 * applies the application's shared typeface to both text views, fills them in and makes the button
 * close the dialog. The views exist only after onCreate, so nothing reads them before that.
 */
package com.ixbemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.app.MyApplication;
import com.ixbemex.utils.TypefaceHelper;

/**
 *
 *	 ConfigDialog只有一个确定按钮
 */
public class ConfigDialog extends Dialog{
	
	/** 上下文对象 */
	private Context context = null;
	/** 内容 */
	private String content;
	/** 标题*/
	private String title;
	
	private TextView content_textview,title_textview;
	private Button config_btn;
	
	/**
	 * Passed to setCanceledOnTouchOutside in onCreate; with false, taps outside the dialog leave
	 * it open.
	 */
	private boolean isTouch = false;


	public ConfigDialog(Context context, int theme,String title,String content, boolean isTouch) {
		super(context, theme);
		
		this.context = context;
		this.content = content;
		this.title=title;
		this.isTouch = isTouch;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView and throws
		// otherwise, so this call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.configdialog);
		
		//点击其他地方是否关闭对话框
		setCanceledOnTouchOutside(isTouch);
		
		initView();
	}
	
	/**
	 * 功能：设置元素
	 */
	private void initView() {
		
		title_textview=(TextView)findViewById(R.id.title);
		content_textview = (TextView) findViewById(R.id.content);
		config_btn = (Button) findViewById(R.id.config_btn);
		
		TypefaceHelper.typeface(title_textview, MyApplication.myApp.getmKatongTypeface());
		
		TypefaceHelper.typeface(content_textview, MyApplication.myApp.getmKatongTypeface());
		
		title_textview.setText(title);
		content_textview.setText(content);
		
		initClick();
	}
	
	/**
	 * 功能：点击事件
	 */
	private void initClick() {

		config_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
	}
}
