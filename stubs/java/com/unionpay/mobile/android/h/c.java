// Stand-in for the UnionPay Android SDK's com.unionpay.mobile.android.h.c, which no registry
// serves: dp to px, as a_2 and b_2 use it.
package com.unionpay.mobile.android.h;

import android.content.Context;

public class c {

	public static int a(Context context, int dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}
}
