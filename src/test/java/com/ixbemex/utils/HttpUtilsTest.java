package com.ixbemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	@Test
	public void postSendsTheFormAndReturnsTheReply() throws Exception {
		String mid = Robo.register(Robo.newPhone());
		String comment = "好看 a+b=100% & more";
		String reply = HttpUtils.sendPostRequestHttpClient(HttpUrls.YIJIAN, HttpUrls.getYiJian(mid, comment));
		assertEquals(0, new JSONObject(reply).getInt("resultcode"));
		assertEquals(Collections.singletonList(comment), Backend.feedbackOf(mid));
	}

	@Test
	public void postReturnsNullOnAnAnswerOtherThan200() {
		assertNull(HttpUtils.sendPostRequestHttpClient("http://api.gallery.example/Home/Nothing/index", null));
	}

	@Test
	public void postReturnsBlankWhenTheConnectionFails() {
		assertEquals("", HttpUtils.sendPostRequestHttpClient("http://nowhere.example/Home/Login/index?", null));
	}

	@Test
	public void toastsShowTheirText() {
		ToastUtils toasts = new ToastUtils(Robo.app());
		toasts.myToast("自定义", Toast.LENGTH_SHORT);
		View view = ShadowToast.getLatestToast().getView();
		assertEquals("自定义", ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
		toasts.systemToast("系统", Toast.LENGTH_SHORT);
		assertEquals("系统", ShadowToast.getTextOfLatestToast());
	}
}
