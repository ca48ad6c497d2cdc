/*
 * Checks the main screen's drawer, title and album lists. The drawer entries depend on the backend
 * state: eleven in state 1 and five in state 2. Picking an entry by its one-based position loads
 * that entry's albums and sets it as the action bar title. Other tests cover the update offer, the
 * page dialog under the collected menu item, a recreated activity, the offline toast, and the back
 * key, which leaves entries 10 and 11 for the first list and asks before closing.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	private static ListView drawer(MainActivity main) {
		return (ListView) main.findViewById(R.id.left_drawer);
	}

	private static String title(MainActivity main) {
		return main.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void state1ListsElevenEntriesAndAnEntryShowsItsAlbumsAndTitle() throws Exception {
		MainActivity main = Start.launch();
		assertEquals(Arrays.asList("时尚街拍", "丝袜街拍", "紧身牛仔", "比基尼街拍", "紧身牛仔", "丝袜街拍", "时尚街拍",
				"比基尼街拍", "风韵街拍", "开 通VIP", "更 多"), Start.items(drawer(main)));
		assertEquals("时尚街拍", title(main));
		// The first list's first page holds ten albums, numbered 1 to 10 under its title.
		assertEquals(Robo.titles("街拍", 1, 10), Robo.titles(Robo.albums(main, 10)));
		Robo.pick(main, 2);
		assertEquals(Robo.titles("时尚", 1, 6), Robo.titles(Robo.albums(main, 6)));
		assertEquals("丝袜街拍", title(main));
	}

	@Test
	public void state2ListsFiveEntries() throws Exception {
		Backend.setState(2);
		MainActivity main = Start.launch();
		assertEquals(Arrays.asList("纪实摄影", "风光花草", "人像摄影", "地方影像", "鸟鱼虫兽"), Start.items(drawer(main)));
		assertEquals("纪实摄影", title(main));
	}

	@Test
	public void theUpdateIsOfferedOnlyForAnotherVersion() throws Exception {
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		// Waiting for the screen's threads first makes the missing update dialog meaningful; by
		// default the backend's version matches the app's, so none appears.
		Robo.awaitThreads(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Any other version, here 1.1 against the app's 1.0, is offered on the next launch.
		Backend.setLatestVersion("1.1");
		Start.launch();
		AlertDialog update = Start.await("the update dialog", ShadowAlertDialog::getLatestAlertDialog);
		assertEquals("版本更新", shadowOf(update).getTitle().toString());
		assertEquals("新版本：图集浏览更流畅，修复了已知问题。", shadowOf(update).getMessage().toString());
	}

	@Test
	public void afterARecreationAPickedEntryIsShownAloneAndItsPagesLoad() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Start.launch();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.recreate();
		// recreate replaces the activity instance, so the screen is read only after it.
		MainActivity main = screen.get();
		Robo.pick(main, 2);
		Robo.albums(main, 6);
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
		// Exactly one child of the content frame may be visible, so a newly picked list must hide
		// the one shown before it.
		int shown = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			shown += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		Robo.pick(main, 1);
		Robo.albums(main, 10);
		shadowOf(main).clickMenuItem(R.id.menu_collected);
		ListView pages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fangchanlistview);
		// Idling the main looper lays out the dialog's list so that getChildAt(2) returns the
		// third row.
		shadowOf(Looper.getMainLooper()).idle();
		pages.performItemClick(pages.getChildAt(2), 2, 2);
		// The third page holds albums 21 to 23, three rows.
		assertEquals(Robo.titles("街拍", 21, 23), Robo.titles(Robo.albums(main, 3)));
	}

	@Test
	public void thePageDialogListsTheBackendsPagesAndLoadsTheChosenOne() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		shadowOf(main).clickMenuItem(R.id.menu_collected);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView pages = (ListView) dialog.findViewById(R.id.fangchanlistview);
		// The backend offers three pages of the first list.
		assertEquals(Arrays.asList("第1页", "第2页", "第3页"), Start.items(pages));
		shadowOf(Looper.getMainLooper()).idle();
		pages.performItemClick(pages.getChildAt(2), 2, 2);
		// Choosing a page closes the dialog.
		assertFalse(dialog.isShowing());
		assertEquals(Robo.titles("街拍", 21, 23), Robo.titles(Robo.albums(main, 3)));
	}

	@Test
	public void offlineThePagesCannotBeChosen() throws Exception {
		Robo.offline();
		MainActivity main = Start.launch();
		shadowOf(main).clickMenuItem(R.id.menu_collected);
		// Offline, the collected menu item shows a toast instead of the page dialog.
		assertEquals("暂时不可点击", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeavingAListAndReturnsFromVipOrMoreToTheFirstList() throws Exception {
		MainActivity main = Start.launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Positions 10 and 11 are the VIP and more entries; back from either returns to the first
		// list.
		for (int position : new int[] {10, 11}) {
			Robo.pick(main, position);
			assertEquals(position == 10 ? "开通VIP" : "更多", title(main));
			main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
			assertEquals("时尚街拍", title(main));
		}
		// Back on the first list asks before leaving, and the quxiao_btn button in that dialog
		// finishes the screen.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		Dialog exit = Robo.awaitDialog("亲，您真的要离开吗？");
		exit.findViewById(R.id.quxiao_btn).performClick();
		assertTrue(main.isFinishing());
	}
}
