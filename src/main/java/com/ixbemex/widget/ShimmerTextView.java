/*
 * Draws its text with a linear gradient that is shifted sideways by gradientX, so a white band
 * crosses the text as Shimmer animates that value.
 */
package com.ixbemex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带闪光效果的TextView：一条亮带随gradientX从左向右扫过文字
 */
public class ShimmerTextView extends TextView {

	private float gradientX;
	private LinearGradient shader;
	private final Matrix matrix = new Matrix();

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getGradientX() {
		return gradientX;
	}

	/** 亮带的平移量，0时亮带在文字左边之外，宽度的两倍时在右边之外 */
	public void setGradientX(float gradientX) {
		this.gradientX = gradientX;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int color = getCurrentTextColor();
		// The band runs from -w to 0 with white at -w/2. Shifted by gradientX, the white sits at
		// gradientX - w/2, so for w 200 it crosses the text between 100 and 300. CLAMP paints the
		// text color beyond both ends.
		shader = new LinearGradient(-w, 0, 0, 0, new int[] { color, Color.WHITE, color },
				new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP);
		getPaint().setShader(shader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shader != null) {
			matrix.setTranslate(gradientX, 0);
			shader.setLocalMatrix(matrix);
		}
		super.onDraw(canvas);
	}
}
