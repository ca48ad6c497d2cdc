/*
 * Opens the register-or-find-password screen from the login screen by one of two buttons and
 * submits a phone, a password and its repeat. Registration succeeds once per number, the password
 * checks run on the click, and finding a password works only for a registered number. The new
 * password is then verified with a direct login request to the backend.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.host.Start;
import com.ixbemex.utils.HttpUrls;
import com.ixbemex.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterGetPasActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	/**
	 * One screen class serves both flows; the login button clicked picks the flow, zhuce_btn to
	 * register and getpas to find a password, as the title asserts show.
	 */
	private static RegisterGetPasActivity openFromLogin(int button) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		Intent intent = Robo.awaitStarted(login);
		return (RegisterGetPasActivity) Start.open(intent);
	}

	/**
	 * Fills all three fields and clicks zhuce_btn, which is the submit button in both flows,
	 * without waiting.
	 */
	private static void submit(RegisterGetPasActivity screen, String phone, String password, String again) {
		((EditText) screen.findViewById(R.id.username)).setText(phone);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		((EditText) screen.findViewById(R.id.configpassword)).setText(again);
		screen.findViewById(R.id.zhuce_btn).performClick();
	}

	private static String title(RegisterGetPasActivity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void registersFromTheLoginScreenAndANumberRegistersOnce() throws Exception {
		RegisterGetPasActivity register = openFromLogin(R.id.zhuce_btn);
		assertEquals("注册", title(register));
		String phone = Robo.newPhone();
		submit(register, phone, "pass1234", "pass1234");
		// Confirming the success dialog closes the screen.
		Robo.awaitDialog("恭喜您，注册成功了，赶快登录开启我们的快乐之旅吧").findViewById(R.id.config_btn).performClick();
		assertTrue(register.isFinishing());
		// A second registration of the same number, through a fresh screen, is refused.
		submit(openFromLogin(R.id.zhuce_btn), phone, "other123", "other123");
		Robo.awaitDialog("该手机号已注册");
	}

	@Test
	public void eachPasswordCheckShowsItsMessage() throws Exception {
		RegisterGetPasActivity register = openFromLogin(R.id.zhuce_btn);
		String phone = Robo.newPhone();
		// "abc12" has five characters, below the six-to-twelve range; "abc123" and "abc124" pass
		// the length check but do not match; "123456" passes both and is refused as too simple.
		submit(register, phone, "abc12", "abc12");
		assertEquals("请输入一个6-12位字符，不能使用空格", Robo.dialogText());
		submit(register, phone, "abc123", "abc124");
		assertEquals("两次密码输入不一致，请重新输入", Robo.dialogText());
		submit(register, phone, "123456", "123456");
		assertEquals("密码设的太过简单了，请您重新设置", Robo.dialogText());
	}

	@Test
	public void findsThePasswordOfAKnownNumberOnly() throws Exception {
		String phone = Robo.newPhone();
		Robo.register(phone);
		RegisterGetPasActivity find = openFromLogin(R.id.getpas);
		assertEquals("找回密码", title(find));
		submit(find, Robo.newPhone(), "newpass1", "newpass1");
		Robo.awaitDialog("用户不存在");
		submit(find, phone, "newpass1", "newpass1");
		Robo.awaitDialog("恭喜您，密码找回成功了");
		// Logging in directly with the new password must return resultcode "0".
		String reply = HttpUtils.sendPostRequestHttpClient(HttpUrls.LOGIN, HttpUrls.getLogin(phone, "newpass1"));
		assertEquals("0", new JSONObject(reply).getString("resultcode"));
	}
}
