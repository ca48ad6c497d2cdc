package com.ixbemex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixbemex.R;
import com.ixbemex.backend.Backend;
import com.ixbemex.model.DuitangInfo;
import com.ixbemex.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host here, and this class does the host's part. It starts the
 * backend stand-in, launches the app from its launcher intent, lets the splash go on to the main
 * screen by itself and prints what the main screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		MainActivity main = launch();
		ListView albums = await("the first category's albums", () -> {
			ListView list = (ListView) main.findViewById(R.id.list);
			return list != null && !items(list).isEmpty() ? list : null;
		});
		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		System.out.println("Drawer:");
		for (Object entry : items((ListView) main.findViewById(R.id.left_drawer))) {
			System.out.println("  " + entry);
		}
		System.out.println("Albums:");
		for (Object album : items(albums)) {
			System.out.println("  " + ((DuitangInfo) album).getMsg());
		}
	}

	/** Starts the launcher activity from the launcher intent and follows it to the next screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = await("the splash to open the next screen", () -> shadowOf(splash).getNextStartedActivity());
		return (T) open(next);
	}

	/** Creates, starts and resumes the activity the intent names, as Android would for a started intent. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Runs the main looper while the app's background threads work, until probe answers. */
	public static <T> T await(String what, Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	/** The list's own items, headers and footers left out. */
	public static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		if (adapter != null) {
			for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
				items.add(adapter.getItem(i));
			}
		}
		return items;
	}
}
