/*
 * Exercises the login screen by typing a phone and password, pressing the login button and
 * checking the outcome against the backend. A good login saves the reply, marks the app logged in
 * and closes the screen. Bad input or a refusal leaves all of that untouched, and each input check
 * shows its own dialog in a fixed order.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	/**
	 * Fills both fields and clicks without waiting; callers then wait for the toast or dialog that
	 * follows.
	 */
	private static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginSavesTheReplyLogsInAndCloses() throws Exception {
		String phone = Robo.newPhone();
		String mid = Robo.register(phone);
		LoginActivity login = login(phone, "pass1234");
		Robo.awaitToast("登录成功");
		assertTrue(login.isFinishing());
		// The saved login is the backend's reply JSON, whose result object carries the mid and
		// username checked below.
		JSONObject saved = new JSONObject(SharedPreferencesUtil.readLogin(login)).getJSONObject("result");
		assertEquals(mid, saved.getString("mid"));
		assertEquals(phone, saved.getString("username"));
		assertTrue(Robo.app().isLogin());
		assertEquals(mid, Robo.app().getCurrentUser().getMid());
		assertEquals(phone, Robo.app().getCurrentUser().getUsername());
	}

	@Test
	public void eachCheckShowsItsMessageInOrder() {
		// Each dialog is read right after its click with no wait, so these checks finish on the
		// click itself. The phone is checked first, empty and then its format, and the password
		// only once the phone passes: "12345678901" fails the format check while "13812345678"
		// passes it.
		LoginActivity login = login("", "");
		assertEquals("请输入手机号", Robo.dialogText());
		((EditText) login.findViewById(R.id.username)).setText("12345678901");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的手机号", Robo.dialogText());
		((EditText) login.findViewById(R.id.username)).setText("13812345678");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", Robo.dialogText());
	}

	@Test
	public void theBackendsReasonIsShown() throws Exception {
		LoginActivity unknown = login(Robo.newPhone(), "pass1234");
		Robo.awaitDialog("用户不存在");
		String phone = Robo.newPhone();
		Robo.register(phone);
		LoginActivity wrong = login(phone, "wrong123");
		Robo.awaitDialog("密码错误");
		// Neither refused login may close its screen, log the app in or leave a saved login
		// behind.
		assertFalse(unknown.isFinishing() || wrong.isFinishing() || Robo.app().isLogin());
		assertNull(SharedPreferencesUtil.readLogin(wrong));
	}
}
