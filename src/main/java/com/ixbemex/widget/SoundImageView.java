/*
 * A plain ImageView subclass with the two standard constructors, so layouts can inflate it; it
 * adds no behavior.
 */
package com.ixbemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表中的图片控件
 */
public class SoundImageView extends ImageView {

	public SoundImageView(Context context) {
		super(context);
	}

	public SoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
