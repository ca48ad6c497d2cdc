// Stand-in for the viewSpecialEffects slide-transition library's SkipUtils, which no registry
// serves: starts the activity (with the bundle's extras when given), without the slide effect.
package viewSpecialEffects.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viewSpecialEffects.factory.SlideFactory;

public class SkipUtils {

	public static void gotoActivity(Context context, Class<?> cls, SlideFactory factory) {
		gotoActivity(context, cls, factory, null);
	}

	public static void gotoActivity(Context context, Class<?> cls, SlideFactory factory, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
