/*
 * Starts the app through its launcher intent and follows the splash screen. The splash shows and
 * stores the version and broadcasts a shortcut install; after its wait it asks the backend for the
 * state and opens the main screen. waiting() detects the splash's background wait by scanning
 * every live thread's stack for LuanchActivity's run method. That lets the back-key tests press
 * back while the wait or the state request is still running and then confirm nothing was started.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.utils.SharedPreferencesUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuanchActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	private static Activity splash() throws Exception {
		Intent launcher = Robo.app().getPackageManager().getLaunchIntentForPackage(Robo.app().getPackageName());
		return Start.open(launcher);
	}

	/**
	 * True while any thread has a LuanchActivity run frame on its stack; callers poll it because
	 * that thread starts and ends on its own schedule.
	 */
	private static boolean waiting() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
				e -> e.getClassName().equals(LuanchActivity.class.getName()) && e.getMethodName().equals("run")));
	}

	@Test
	public void splashShowsTheVersionRestoresTheLoginTakesTheStateAndOpensTheMainScreen() throws Exception {
		String mid = Robo.savedLogin();
		Backend.setState(2);
		Activity splash = splash();
		assertEquals("当前版本：1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		assertEquals("1.0", SharedPreferencesUtil.readVersion(splash));
		assertTrue(shadowOf(Robo.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		// The main screen is looked for only after 2500 ms of idling.
		Robo.idleFor(2500);
		assertEquals(MainActivity.class.getName(), Robo.awaitStarted(splash).getComponent().getClassName());
		assertEquals(2, Robo.app().getState());
		assertTrue(Robo.app().isLogin());
		assertEquals(mid, Robo.app().getCurrentUser().getMid());
	}

	@Test
	public void offlineItOpensTheMainScreenAfterItsWaitInState1() throws Exception {
		Backend.setState(2);
		Robo.offline();
		Activity splash = splash();
		Robo.idleFor(2500);
		long waited = System.nanoTime();
		assertEquals(MainActivity.class.getName(), Robo.awaitStarted(splash).getComponent().getClassName());
		// Offline, the main screen starts more than a second after that idle, measured here in
		// nanoseconds.
		assertTrue(System.nanoTime() - waited > 1_000_000_000L);
		// When offline, the state falls back to 1 even though the backend holds state 2.
		assertEquals(1, Robo.app().getState());
	}

	@Test
	public void backDuringTheWaitStopsIt() throws Exception {
		Robo.offline();
		Activity splash = splash();
		Robo.idleFor(2500);
		// Back is pressed only once the wait thread is seen, so the test covers an interrupted
		// wait rather than one that has not yet begun.
		Start.await("the splash's wait", LuanchActivityTest::waiting);
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		Start.await("the splash's wait to end", () -> !waiting());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aFailedStateAnswerStillOpensTheMainScreenInState1() throws Exception {
		Backend.setDown(true);
		Activity splash = splash();
		Robo.idleFor(2500);
		assertEquals(MainActivity.class.getName(), Robo.awaitStarted(splash).getComponent().getClassName());
		// A backend failure gives the same fallback to state 1 as being offline.
		assertEquals(1, Robo.app().getState());
	}

	@Test
	public void backWhileTheStateIsAskedStopsIt() throws Exception {
		Activity splash = splash();
		Robo.idleFor(2500);
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Here back comes while the state is being asked; once the splash's threads finish,
		// nothing may have been started.
		Robo.awaitThreads(LuanchActivity.class);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
