/*
 * Maps Typeface style constants to typefaces. Instances come only from Builder, because the
 * constructor is private. Each set call fills the map, and create hands back that same instance,
 * so set calls made after create still change it.
 */
package com.ixbemex.utils;

import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * 每种字形（Typeface.NORMAL、BOLD...）对应的字体
 */
public class TypefaceCollection {

	private final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

	private TypefaceCollection() {
	}

	public Typeface getTypeface(int style) {
		return typefaces.get(style);
	}

	public static class Builder {

		private final TypefaceCollection collection = new TypefaceCollection();

		public Builder set(int style, Typeface typeface) {
			collection.typefaces.put(style, typeface);
			return this;
		}

		public TypefaceCollection create() {
			return collection;
		}
	}
}
