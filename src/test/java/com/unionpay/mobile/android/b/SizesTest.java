package com.unionpay.mobile.android.b;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SizesTest {

	@Test
	public void sizesAreConvertedToPixelsOnce() {
		RuntimeEnvironment.setQualifiers("xhdpi");
		Context context = RuntimeEnvironment.getApplication();
		a_2.a(context);
		a_2.a(context);
		assertEquals(96, a_2.a);
		assertEquals(108, a_2.y);
		assertEquals(24, b_2.a);
		assertEquals(108, b_2.n);
		assertEquals(2, a_2.hV);
	}
}
