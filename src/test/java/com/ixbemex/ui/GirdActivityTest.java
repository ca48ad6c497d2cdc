/*
 * Drives the album grid from the launched main screen. A click on the second album row starts the
 * grid screen; its intent extras are checked and then used to build that screen. A picture click
 * then starts the full-screen pager, whose extras are checked the same way before it is opened.
 * Every test starts from the backend set up by the before method, and the later tests vary the
 * backend state, the saved login and the connection before the main screen is launched.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GirdActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	@Test
	public void anAlbumShowsItsPicturesAndOpensOneFullScreen() throws Exception {
		Robo.savedLogin();
		MainActivity main = Start.launch();
		clickSecondAlbum(main);
		Intent album = Robo.awaitStarted(main);
		assertEquals(GirdActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("6", album.getStringExtra("catid"));
		assertEquals("602", album.getStringExtra("id"));
		assertEquals("街拍 2", album.getStringExtra("title"));
		Activity grid = Robolectric.buildActivity(GirdActivity.class, album).setup().get();
		assertEquals("街拍 2", ((TextView) grid.findViewById(R.id.title)).getText().toString());
		// The lambda returns null until the grid has an adapter, so the pictures are read only
		// once they have loaded.
		GridView pictures = Start.await("the pictures", () -> {
			GridView view = (GridView) grid.findViewById(R.id.gridview);
			return view.getAdapter() != null ? view : null;
		});
		assertEquals(4, pictures.getAdapter().getCount());
		// Position 2 is the third of four pictures, so the pager must receive index 2 together
		// with all four URLs, built below with n running 1 to 4 for indices 0 to 3.
		pictures.performItemClick(pictures.getAdapter().getView(2, null, pictures), 2, pictures.getItemIdAtPosition(2));
		Intent pager = Robo.awaitStarted(grid);
		Bundle extras = pager.getExtras();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		String[] images = new String[4];
		for (int n = 1; n <= 4; n++) {
			images[n - 1] = "http://api.gallery.example/img/6/602/" + n + ".png";
		}
		assertArrayEquals(images, extras.getStringArray("images"));
		assertEquals(2, extras.getInt("image_index"));
		assertEquals("街拍 2", extras.getString("title"));
		Activity full = Start.open(pager);
		ViewPager swiper = (ViewPager) full.findViewById(R.id.pager);
		TextView title = (TextView) full.findViewById(R.id.title);
		// The counter in the title is one-based: index 2 shows 3/4, and moving to index 3 shows
		// 4/4.
		assertEquals(2, swiper.getCurrentItem());
		assertEquals("街拍 2 3/4", title.getText().toString());
		swiper.setCurrentItem(3);
		assertEquals("街拍 2 4/4", title.getText().toString());
	}

	@Test
	public void inStateOneAnAlbumAsksALoggedOutUserToLogIn() throws Exception {
		MainActivity main = Start.launch();
		clickSecondAlbum(main);
		// In the default state with no saved login, the album click shows the login dialog
		// instead, and no screen is started.
		Robo.awaitDialog("您尚未登录,请登录查看更多美图");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void inOtherStatesAnAlbumOpensWithoutLoginAndSaysWhenOffline() throws Exception {
		Backend.setState(2);
		MainActivity main = Start.launch();
		clickSecondAlbum(main);
		Intent album = Robo.awaitStarted(main);
		assertEquals("602", album.getStringExtra("id"));
		// Going offline after the click but before the grid is built makes the grid screen itself
		// report the missing connection.
		Robo.offline();
		Robolectric.buildActivity(GirdActivity.class, album).setup();
		Robo.awaitDialog("亲，您没有连网");
	}

	private static void clickSecondAlbum(MainActivity main) throws InterruptedException {
		ListView list = Start.await("the albums", () -> {
			ListView view = (ListView) main.findViewById(R.id.list);
			return view != null && !Start.items(view).isEmpty() ? view : null;
		});
		// Row positions count the list headers, so header count plus one is the second album; the
		// click goes to the row's news_list view rather than through the list's item click.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.news_list).performClick();
	}
}
