package com.ixbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixbemex.app.MyApplication;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;
import com.ixbemex.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the backend stand-in, waiting on the app's threads, dialogs and toasts. */
public final class Robo {

	private static int phones;

	/** Starts the backend stand-in once; the state and the latest version go back to the defaults. */
	public static void backend() {
		Backend.start();
		Backend.setState(1);
		Backend.setLatestVersion("1.0");
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** A phone number no other test has registered. */
	public static String newPhone() {
		return String.format("1390000%04d", ++phones);
	}

	/**
	 * Registers a new number with the backend and saves its login reply the way LoginActivity does,
	 * so that the splash restores it. Returns the user's mid.
	 */
	public static String savedLogin() throws Exception {
		String phone = newPhone();
		HttpUtils.sendPostRequestHttpClient(HttpUrls.ZHUCE, HttpUrls.getLogin(phone, "pass1234"));
		String reply = HttpUtils.sendPostRequestHttpClient(HttpUrls.LOGIN, HttpUrls.getLogin(phone, "pass1234"));
		SharedPreferencesUtil.saveLogin(app(), reply);
		return new JSONObject(reply).getJSONObject("result").getString("mid");
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the latest dialog's content view (the app's dialogs), or null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.content);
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
		return Start.await("a started activity", () -> shadowOf(from).getNextStartedActivity());
	}
}
