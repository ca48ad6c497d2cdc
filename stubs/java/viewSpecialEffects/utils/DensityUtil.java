// Stand-in for the viewSpecialEffects slide-transition library's DensityUtil, which no registry
// serves: dp to px.
package viewSpecialEffects.utils;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
