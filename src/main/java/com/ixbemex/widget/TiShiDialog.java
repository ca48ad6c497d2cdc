/*
 * A two-button prompt dialog. onCreate builds a title-less window from the tishidialog layout,
 * applies the shared typeface, fills in the title and message, and then attaches the button
 * listeners. The cancel button only dismisses the dialog; the other button opens LoginActivity
 * with a configured slide transition and then dismisses it.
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
import com.ixbemex.ui.LoginActivity;
import com.ixbemex.utils.TypefaceHelper;

import viewSpecialEffects.factory.SlideFactory;
import viewSpecialEffects.utils.DensityUtil;
import viewSpecialEffects.utils.SkipUtils;

/**
 *
 *	 TiShiDialog有两个按钮
 */
public class TiShiDialog extends Dialog{
	
	/** 上下文对象 */
	private Context mContext = null;
	/** 内容 */
	private String content;
	/** 标题*/
	private String title;
	/**
	 * Applied through setCanceledOnTouchOutside in onCreate.
	 */
	private boolean isTouch = false;

	
	private TextView content_textview,title_textview;
	private Button quxiao_btn,denglu_btn;
	

	public TiShiDialog(Context context, int theme,String title,String content, boolean isTouch) {
		super(context, theme);
		
		this.mContext = context;
		this.content = content;
		this.title=title;
		this.isTouch = isTouch;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run before setContentView, because Android rejects feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tishidialog);
		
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
		denglu_btn = (Button) findViewById(R.id.denglu_btn);
		quxiao_btn = (Button) findViewById(R.id.quxiao_btn);

		TypefaceHelper.typeface(title_textview, MyApplication.myApp.getmKatongTypeface());
		
		TypefaceHelper.typeface(content_textview, MyApplication.myApp.getmKatongTypeface());

		
		title_textview.setText(title);
		content_textview.setText(content);
		
		// Listeners are attached only after findViewById has filled the button fields, so this
		// call must stay last.
		initClick();
	}

	/**
	 * 功能：点击事件
	 */
	private void initClick() {
		
		quxiao_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 登陆
		denglu_btn.setOnClickListener(new android.view.View.OnClickListener() {
					
			@Override
			public void onClick(View v) {

				SlideFactory f = new SlideFactory();
				// Each setter returns the factory, so all the settings chain into one expression
				// before the factory is handed to SkipUtils.
				f.setDuration(500).setALPHA_MAX(1f).setIS_DRAG_LEFT(false).setIS_DRAG_RIGHT(true).setMOVE_MODE(101).setBG_MODE(201).setVELOCITY_COE(1500).setSLIDE_COE(DensityUtil.dip2px(mContext, 120f));
				SkipUtils.gotoActivity(mContext, LoginActivity.class, f);

				// Closes the prompt once the login screen has been requested.
				dismiss();
			}
		});
	}
	
	
}
