/*
 * Static size values. a(Context) passes seven of them through c.a once, guarded by bW; the -1 ints
 * and all the floats are left unchanged.
 */
package com.unionpay.mobile.android.b;

import android.content.Context;

import com.unionpay.mobile.android.h.c;

public final class b_2 {

    public static int a = 12;
    /**
     * a never touches these, so they keep -1.
     */
    public static int b = -1;
    public static int c_2 = -1;
    public static int d = -1;
    public static int e = 4;
    public static int f = 8;
    public static int g = 12;
    public static int h = 16;
    public static float i = 18.0f;
    public static float hY = 17.0f;
    public static float hZ = 16.0f;
    public static float ia = 16.0f;
    public static float m = 12.0f;
    public static int n = 54;
    public static int cu = 20;
    public static int da = 60;

    /**
     * Becomes true after the first call, so later calls from a_2.a do nothing more.
     */
    private static boolean bW = false;

    public static final void a(Context context) {
        // the values are converted only once
        if (!bW) {
            a = c.a(context, a);
            n = c.a(context, n);
            cu = c.a(context, cu);
            e = c.a(context, e);
            f = c.a(context, f);
            g = c.a(context, g);
            h = c.a(context, h);

            bW = true;
        }
    }
}
