package com.ixbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.app.MyApplication;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.model.DuitangInfo;
import com.ixbemex.ui.MainActivity;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the backend stand-in, waiting on the app's threads, dialogs and toasts. */
public final class Robo {

	/**
	 * Counts the numbers handed out in this run, so each one is new.
	 */
	private static int phones;

	/** Starts the backend stand-in once; before each test the state, the latest version and being up go back to the defaults. */
	public static void backend() {
		Backend.start();
		Backend.setState(1);
		Backend.setLatestVersion("1.0");
		Backend.setDown(false);
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test has registered. */
	public static String newPhone() {
		// The third call gives 13900000003; four digits keep numbers distinct for up to 9999
		// calls.
		return String.format("1390000%04d", ++phones);
	}

	/**
	 * Registers a new number with the backend and saves its login reply the way LoginActivity does,
	 * so that the splash restores it. Returns the user's mid.
	 */
	public static String savedLogin() throws Exception {
		String phone = newPhone();
		register(phone);
		// Logs in with the same password that register used.
		String reply = HttpUtils.sendPostRequestHttpClient(HttpUrls.LOGIN, HttpUrls.getLogin(phone, "pass1234"));
		SharedPreferencesUtil.saveLogin(app(), reply);
		// The mid is read from the reply's result object.
		return new JSONObject(reply).getJSONObject("result").getString("mid");
	}

	/** Registers the number with the backend, password pass1234, and returns its mid. */
	public static String register(String phone) throws Exception {
		String reply = HttpUtils.sendPostRequestHttpClient(HttpUrls.ZHUCE, HttpUrls.getLogin(phone, "pass1234"));
		return new JSONObject(reply).getJSONObject("result").getString("mid");
	}

	/** Clicks an entry of the main screen's drawer (its header is position 0). */
	public static void pick(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
	}

	/** Waits until the list the main screen shows holds count albums, and returns it. */
	public static ListView albums(final MainActivity main, final int count) throws InterruptedException {
		return Start.await(count + " albums", () -> {
			// Only a visible child whose list holds exactly count items matches; returning null
			// means no match yet.
			ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
			for (int i = 0; i < frame.getChildCount(); i++) {
				View child = frame.getChildAt(i);
				ListView list = (ListView) child.findViewById(R.id.list);
				if (child.getVisibility() == View.VISIBLE && list != null && Start.items(list).size() == count) {
					return list;
				}
			}
			return null;
		});
	}

	/** The album titles the backend's data gives: name 1, name 2, ... */
	public static List<String> titles(String name, int from, int to) {
		List<String> titles = new ArrayList<String>();
		// Both ends are included: titles("a", 1, 3) gives a 1, a 2, a 3.
		for (int n = from; n <= to; n++) {
			titles.add(name + " " + n);
		}
		return titles;
	}

	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (Object album : Start.items(list)) {
			// Every list item is taken to be a DuitangInfo.
			titles.add(((DuitangInfo) album).getMsg());
		}
		return titles;
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, AppUtils.getCurrentNetType reports that there is no
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void idleFor(long millis) {
		// Advances the main looper's clock by millis and runs the tasks that come due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the latest dialog's content view (the app's dialogs), or null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.content);
		// Null when there is no dialog or the dialog has no view with this id.
		return content == null ? null : content.getText().toString();
	}

	/** Waits until the latest dialog shows this text, and returns the dialog. */
	public static Dialog awaitDialog(final String text) throws InterruptedException {
		return Start.await("the dialog " + text, () -> text.equals(dialogText()) ? ShadowDialog.getLatestDialog() : null);
	}

	public static void awaitToast(final String text) throws InterruptedException {
		Start.await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static Intent awaitStarted(final Activity from) throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		return Start.await("a started activity", () -> shadowOf(from).getNextStartedActivity());
	}

	/** Waits until no thread of owner's own Thread classes (its new Thread() {...}) or in owner's code runs, then runs what they posted. */
	public static void awaitThreads(final Class<?> owner) throws InterruptedException {
		// Appending $ to both names matches the owner and its nested classes, such as Owner$1, but
		// not a class like OwnerX whose name merely starts the same way.
		Start.await(owner.getSimpleName() + "'s threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(t -> (t.getKey().getClass().getName() + "$").startsWith(owner.getName() + "$")
						|| Arrays.stream(t.getValue()).anyMatch(e -> (e.getClassName() + "$").startsWith(owner.getName() + "$"))));
		// Runs only after the threads end, so everything they posted to the main looper is already
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
