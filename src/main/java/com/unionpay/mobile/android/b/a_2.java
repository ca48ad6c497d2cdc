/*
 * Holds shared static integer sizes that a(Context) rewrites in place, once, by passing each
 * through c.a with the context. It also records the screen's rounded density and its shorter and
 * longer pixel sides. It calls b_2.a first, so both tables are prepared together. Callers must
 * call a(Context) before reading these fields, or they get the initial values.
 */
package com.unionpay.mobile.android.b;

import android.content.Context;

import com.unionpay.mobile.android.h.c;

public final class a_2 {

    public static int a = 48;
    public static int b = 8;
    public static int c_2 = 4;
    public static int d = 12;
    public static int e = 8;
    public static int f = 8;
    public static int g = 4;
    public static int h = 8;
    public static int i = 2;
    public static int j = 16;
    public static int k = 52;
    /**
     * Never passed through c.a, unlike the fields around it, so it keeps 320.
     */
    public static int l = 320;
    public static int ct = 32;
    public static int n = 54;
    public static int cu = 45;
    public static int da = 35;
    public static int hF = 40;
    public static int hG = 54;
    public static int hH = 10;
    public static int hI = 0;
    public static int hJ = 28;
    public static int hK = 30;
    public static int w = 22;
    public static int x = 40;
    /**
     * Copies n's initial value of 54 at class load, before any conversion. y is then converted on
     * its own later, so it is not converted twice.
     */
    public static int y = a_2.n;
    public static int z = 46;
    public static int hL = 45;
    public static int hM = 32;
    public static int hN = 6;
    public static int hO = 25;
    public static int hP = 95;
    public static int hQ = 25;
    public static int hR = 25;
    public static int hS = 1;
    public static int hT = 0;
    public static int hU = 5;
    public static int hV = 1;

    /**
     * Set at the end of a; later calls skip the block and only repeat b_2.a, which has its own
     * guard.
     */
    private static boolean hW = false;

    public static int hX = 0;
    public static int M = 0;

    public static void a(Context context) {
        b_2.a(context);

        // the values are converted only once
        if (!hW) {
            a = c.a(context, a);
            b = c.a(context, b);
            c_2 = c.a(context, c_2);
            d = c.a(context, d);
            e = c.a(context, e);
            f = c.a(context, f);
            g = c.a(context, g);
            h = c.a(context, h);
            i = c.a(context, i);
            j = c.a(context, j);
            k = c.a(context, k);
            ct = c.a(context, ct);
            n = c.a(context, n);
            cu = c.a(context, cu);
            da = c.a(context, da);
            hF = c.a(context, hF);
            hG = c.a(context, hG);
            hH = c.a(context, hH);
            hJ = c.a(context, hJ);
            hK = c.a(context, hK);
            w = c.a(context, w);
            z = c.a(context, z);
            x = c.a(context, x);
            hL = c.a(context, hL);
            hM = c.a(context, hM);
            hN = c.a(context, hN);
            y = c.a(context, y);
            hO = c.a(context, hO);
            hP = c.a(context, hP);
            hQ = c.a(context, hQ);
            hR = c.a(context, hR);
            hS = c.a(context, hS);

            // Screen density and dimensions
            hV = (int)(context.getResources().getDisplayMetrics().density + 0.5);
            hT = context.getResources().getDisplayMetrics().widthPixels;
            hI = context.getResources().getDisplayMetrics().heightPixels;

            // swap so that hT holds the shorter side
            if (hT > hI) {
                // Swaps the values without a temporary: width 1920 and height 1080 give hT 3000
                // and hI 1920, then hT becomes 1080.
                hT += hI;
                hI = hT - hI;
                hT -= hI;
            }

            hU = c.a(context, hU);

            hW = true;
        }
    }
}
