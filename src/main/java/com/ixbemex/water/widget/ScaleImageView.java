/*
 * Sizes itself so that its height follows the aspect ratio set through setImageWidth and
 * setImageHeight. Until both values are positive, it measures like a plain ImageView.
 */
package com.ixbemex.water.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按给定的图片宽高比例测量自身高度的ImageView
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		this.imageWidth = w;
	}

	public void setImageHeight(int h) {
		this.imageHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? imageWidth : MeasureSpec.getSize(widthMeasureSpec);
			// With an image of 600 by 400 and a width of 300, the height is 300 * 400 / 600 = 200;
			// multiplying first keeps integer division from losing the ratio.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
