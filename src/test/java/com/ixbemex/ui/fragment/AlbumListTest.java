/*
 * Covers the album list fragments on the main screen: footer paging, pull-to-refresh, the banner
 * gallery, rebuilt fragment views, replies that arrive after the screen is destroyed, and the VIP
 * lists. The free first list pages ten albums at a time up to 23. The footer therefore loads 1 to
 * 10, then 11 to 20, then 21 to 23, and a fourth click reports that there is no more data. VIP
 * lists need a login, a connection and VIP membership, which the backend grants before the lists
 * are picked.
 */
package com.ixbemex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	@Test
	public void theFirstListLoadsPageByPageUntilTheLast() throws Exception {
		MainActivity main = Start.launch();
		assertEquals(Robo.titles("街拍", 1, 10), Robo.titles(Robo.albums(main, 10)));
		View footer = Robo.albums(main, 10).findViewById(R.id.xlistview_footer_content);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		// A click shows the loading hint at once, and the hint returns to its idle text once the
		// second page has arrived.
		assertEquals("正在加载...", hint.getText().toString());
		Robo.albums(main, 20);
		assertEquals("查看更多", hint.getText().toString());
		footer.performClick();
		assertEquals(Robo.titles("街拍", 1, 23), Robo.titles(Robo.albums(main, 23)));
		footer.performClick();
		// With all 23 shown, a click only shows the no-more toast, and the hint returns after 1000
		// ms.
		Robo.awaitToast("没有更多的数据");
		Robo.idleFor(1000);
		assertEquals("查看更多", hint.getText().toString());
	}

	@Test
	public void aFailedPageStopsLoadingAndIsAskedForAgain() throws Exception {
		MainActivity main = Start.launch();
		View footer = Robo.albums(main, 10).findViewById(R.id.xlistview_footer_content);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		Backend.setDown(true);
		footer.performClick();
		// With the backend down the page fails with a toast and the hint resets; the next click
		// after the backend is back asks for that same page, giving 1 to 20 rather than skipping
		// it.
		Robo.awaitToast("请求数据失败");
		assertEquals("查看更多", hint.getText().toString());
		Backend.setDown(false);
		footer.performClick();
		assertEquals(Robo.titles("街拍", 1, 20), Robo.titles(Robo.albums(main, 20)));
	}

	@Test
	public void aListWhoseViewIsMadeAgainShowsItsAlbums() throws Exception {
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment list = fragments.findFragmentByTag(MainActivity.SNAP);
		// Detaching and reattaching keeps the fragment but tears down and rebuilds its view, so
		// the rebuilt view must show the albums again.
		fragments.beginTransaction().detach(list).attach(list).commit();
		fragments.executePendingTransactions();
		assertEquals(Robo.titles("街拍", 1, 10), Robo.titles(Robo.albums(main, 10)));
	}

	@Test
	public void repliesThatComeAfterTheScreenIsGoneAreDropped() throws Exception {
		Backend.makeVip(Robo.savedLogin());
		Start.launch();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		View free = Robo.albums(screen.get(), 10).findViewById(R.id.xlistview_footer_content);
		View vip = streetSnapVip(screen.get()).findViewById(R.id.xlistview_footer_content);
		Backend.setDown(true);
		free.performClick();
		vip.performClick();
		// Both fragments have a failing request pending when the activity is destroyed; the test
		// then requires that their threads end with the screen already gone.
		screen.pause().stop().destroy();
		Robo.awaitThreads(StreetSnapGuestFragment.class);
		Robo.awaitThreads(StreetSnapVipFragment.class);
	}

	@Test
	public void aVipListKeepsItsAlbumsWhenItsViewIsMadeAgainAndPagesOn() throws Exception {
		Backend.makeVip(Robo.savedLogin());
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		streetSnapVip(main);
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment list = fragments.findFragmentByTag("TenTwo");
		fragments.beginTransaction().detach(list).attach(list).commit();
		fragments.executePendingTransactions();
		// After the rebuild, the VIP list still pages on: the second page, a failure, then the
		// retry that reaches 23.
		View footer = Robo.albums(main, 10).findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		Robo.albums(main, 20);
		Backend.setDown(true);
		footer.performClick();
		Robo.awaitToast("请求数据失败");
		Backend.setDown(false);
		footer.performClick();
		assertEquals(Robo.titles("街拍精选", 1, 23), Robo.titles(Robo.albums(main, 23)));
	}

	@Test
	public void pullingDownRefreshesForTwoSeconds() throws Exception {
		ListView list = Robo.albums(Start.launch(), 10);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The moves run y through 50, 90, 130, 170, 210 and 250, dragging 240 pixels below the
		// press at 10; the release at 250 starts the refresh.
		for (int y = 50; y <= 250; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 250, 0));
		assertEquals("正在刷新...", hint.getText().toString());
		// The refresh lasts 2000 ms: it is still running at 1900 and back to the pull hint at
		// 2000, with the same ten albums shown.
		Robo.idleFor(1900);
		assertEquals("正在刷新...", hint.getText().toString());
		Robo.idleFor(100);
		assertEquals("下拉刷新", hint.getText().toString());
		assertEquals(Robo.titles("街拍", 1, 10), Robo.titles(list));
	}

	@Test
	public void theBannerShowsSevenPicturesAndTurnsEveryFiveSeconds() throws Exception {
		ListView list = Robo.albums(Start.launch(), 10);
		View banner = (View) list.findViewById(R.id.adgallery).getParent();
		assertEquals(View.VISIBLE, banner.getVisibility());
		Gallery gallery = (Gallery) banner.findViewById(R.id.adgallery);
		// Collecting the URLs into a set also requires the seven pictures to be distinct.
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			ImageView picture = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			urls.add(ImageLoader.getInstance().getLoadingUriForView(picture));
		}
		assertEquals(7, urls.size());
		for (String url : urls) {
			assertTrue(url, url.matches("http://[a-f]\\.hiphotos\\.baidu\\.com/image/pic/item/\\w{40}\\.jpg_\\d+x\\d+"));
		}
		LinearLayout dots = (LinearLayout) banner.findViewById(R.id.dotlayout);
		assertEquals(7, dots.getChildCount());
		assertEquals(0, focusedDot(dots));
		// The banner turns every 5000 ms: dot 0 at 4900 ms, dot 1 at 5000 ms and dot 2 at 10000
		// ms.
		Robo.idleFor(4900);
		assertEquals(0, focusedDot(dots));
		Robo.idleFor(100);
		assertEquals(1, focusedDot(dots));
		Robo.idleFor(5000);
		assertEquals(2, focusedDot(dots));
	}

	@Test
	public void vipListsAskForALoginAndAConnection() throws Exception {
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		Robo.pick(main, 5);
		Robo.awaitDialog("您尚未登录,请登录查看更多美图");
		Robo.offline();
		Robo.pick(main, 6);
		Robo.awaitDialog("亲，您没有连网");
		// Neither refused pick changes the title away from the first list.
		assertEquals("时尚街拍", main.getSupportActionBar().getTitle());
	}

	@Test
	public void vipListsOpenOnlyForVipMembers() throws Exception {
		String mid = Robo.savedLogin();
		MainActivity main = Start.launch();
		Robo.albums(main, 10);
		Robo.pick(main, 5);
		// Without VIP, confirming the dialog switches to the VIP entry.
		Robo.awaitDialog("请开通VIP查看更多美图").findViewById(R.id.config_btn).performClick();
		assertEquals("开通VIP", main.getSupportActionBar().getTitle());
		Backend.makeVip(mid);
		// The row index is position minus 5, and each row holds the expected title, the album
		// title prefix and the first-page count; position 7, for example, maps to the third row,
		// ten albums under the title 时尚街拍.
		String[][] lists = {{"紧身牛仔", "牛仔精选", "4"}, {"丝袜街拍", "时尚精选", "4"}, {"时尚街拍", "街拍精选", "10"},
				{"比基尼街拍", "比基尼精选", "4"}, {"风韵街拍", "风韵", "6"}};
		for (int position = 5; position <= 9; position++) {
			String[] list = lists[position - 5];
			Robo.pick(main, position);
			int count = Integer.parseInt(list[2]);
			assertEquals(Robo.titles(list[1], 1, count), Robo.titles(Robo.albums(main, count)));
			assertEquals(list[0], main.getSupportActionBar().getTitle());
		}
	}

	/** Opens the VIP list 时尚街拍 (a VIP member's) and waits for its first page. */
	private static ListView streetSnapVip(final MainActivity main) throws InterruptedException {
		Robo.pick(main, 7);
		// Waiting for the fragment tagged "TenTwo" makes the albums read next come from the VIP
		// list rather than from the list shown before.
		Start.await("the VIP list", () -> main.getSupportFragmentManager().findFragmentByTag("TenTwo"));
		return Robo.albums(main, 10);
	}

	/**
	 * Returns the index of the single dot drawn with dot_focused, or -1 if none is; it fails if
	 * two dots are focused or if any other dot is not dot_normal.
	 */
	private static int focusedDot(LinearLayout dots) {
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.dot_focused) {
				assertEquals(-1, focused);
				focused = i;
			} else {
				assertEquals(R.drawable.dot_normal, res);
			}
		}
		return focused;
	}
}
