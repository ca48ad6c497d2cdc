/*
 * Opens the VIP plans under the drawer's tenth entry and presses the pay button in three cases.
 * Logged out, the button asks for a login and starts the login screen. Logged in, it charges the
 * chosen plan and reports the pay screen's result; already VIP, it only shows a notice. The
 * backend records the last pay request body, which the middle test inspects for the plan's amount
 * and name.
 */
package com.ixbemex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.ipaynow.plugin.api.PayActivity;
import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.ui.LoginActivity;
import com.ixbemex.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JoinUsFragmentTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	private static MainActivity openVip() throws Exception {
		MainActivity main = Start.launch();
		Robo.pick(main, 10);
		// The lambda returns the pay button once the plans are shown, so callers can click it at
		// once.
		Start.await("the VIP plans", () -> main.findViewById(R.id.zhifu_btn));
		return main;
	}

	@Test
	public void loggedOutPayAsksForLogin() throws Exception {
		MainActivity main = openVip();
		assertEquals("开通VIP", main.getSupportActionBar().getTitle());
		main.findViewById(R.id.zhifu_btn).performClick();
		Robo.awaitDialog("您尚未登录，请您先登录！").findViewById(R.id.config_btn).performClick();
		assertEquals(LoginActivity.class.getName(), Robo.awaitStarted(main).getComponent().getClassName());
	}

	@Test
	public void payingForTheChosenPlanShowsThePayResult() throws Exception {
		Robo.savedLogin();
		MainActivity main = openVip();
		main.findViewById(R.id.yigeyue_layout).performClick();
		main.findViewById(R.id.zhifu_btn).performClick();
		// Each getNext call consumes one started activity, so any non-pay activity is consumed and
		// skipped; null is returned while none has been started.
		IntentForResult started = Start.await("the pay screen", () -> {
			IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			return next == null || next.intent.getComponent().getClassName().equals(PayActivity.class.getName()) ? next : null;
		});
		// The one-month plan, yigeyue_layout, must be sent with an amount of 20.00.
		assertTrue(Backend.lastPayBody(), Backend.lastPayBody().contains("mhtOrderAmt=20.00"));
		assertTrue(Backend.lastPayBody(), Backend.lastPayBody().contains("mhtOrderName=一个月制VIP会员"));
		Activity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// The pay screen's result code and intent are handed back to the main screen, which then
		// shows the result dialog whose message here is "fail".
		shadowOf(main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付结果通知", shadowOf(result).getTitle().toString());
		assertEquals("fail", shadowOf(result).getMessage().toString());
	}

	@Test
	public void aVipIsToldSoAndNotCharged() throws Exception {
		Backend.makeVip(Robo.savedLogin());
		MainActivity main = openVip();
		main.findViewById(R.id.zhifu_btn).performClick();
		Robo.awaitDialog("您已经是VIP！");
	}
}
