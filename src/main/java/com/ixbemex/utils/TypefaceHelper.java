/*
 * Applies a typeface from a TypefaceCollection that matches the TextView's current style. The
 * typeface method works on the collection passed to it; init only keeps one in a static field.
 */
package com.ixbemex.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 给TextView设置自定义字体
 */
public class TypefaceHelper {

	private static TypefaceCollection defaultCollection;

	/** 保存默认字体集合 **/
	public static void init(TypefaceCollection collection) {
		defaultCollection = collection;
	}

	/**
	 * 按TextView当前字形设置集合中的字体，集合中没有该字形时用NORMAL
	 */
	public static void typeface(TextView textView, TypefaceCollection collection) {
		Typeface current = textView.getTypeface();
		// A TextView with no typeface is treated as NORMAL.
		int style = current == null ? Typeface.NORMAL : current.getStyle();
		Typeface typeface = collection.getTypeface(style);
		if (typeface == null) {
			// If NORMAL is missing as well, null is passed on to the TextView.
			typeface = collection.getTypeface(Typeface.NORMAL);
		}
		textView.setTypeface(typeface);
	}
}
