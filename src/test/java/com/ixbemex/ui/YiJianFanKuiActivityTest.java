/*
 * Sends feedback from the feedback screen, reached from the settings under the drawer's eleventh
 * entry. The test checks that the backend stores the message under the logged-in member's mid. The
 * blank and length checks run on the click, before anything is sent.
 */
package com.ixbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiJianFanKuiActivityTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	private static void send(YiJianFanKuiActivity screen, String text) {
		((EditText) screen.findViewById(R.id.edit)).setText(text);
		screen.findViewById(R.id.send_btn).performClick();
	}

	@Test
	public void feedbackFromTheSettingsReachesTheBackend() throws Exception {
		String mid = Robo.savedLogin();
		MainActivity main = Start.launch();
		Robo.pick(main, 11);
		// The lambda returns the setting_lang view once the settings show it; clicking it starts
		// the feedback screen.
		Start.await("the settings", () -> main.findViewById(R.id.setting_lang)).performClick();
		Intent intent = Robo.awaitStarted(main);
		YiJianFanKuiActivity screen = (YiJianFanKuiActivity) Start.open(intent);
		send(screen, "图集加载再快一点就好了");
		Robo.awaitDialog("反馈成功，我们会尽快解决您反馈的问题，谢谢您的支持！").findViewById(R.id.config_btn).performClick();
		assertTrue(screen.isFinishing());
		// The backend holds exactly this one message for the member.
		assertEquals(Collections.singletonList("图集加载再快一点就好了"), Backend.feedbackOf(mid));
	}

	@Test
	public void blankAndOutOfLengthMessagesAreRefused() {
		YiJianFanKuiActivity screen = Robolectric.buildActivity(YiJianFanKuiActivity.class).setup().get();
		// Whitespace alone counts as empty and gets its own message, separate from the length
		// message.
		send(screen, "   ");
		assertEquals("亲，请您填写您要对我们说的，我们会尽快改正，谢谢！", Robo.dialogText());
		send(screen, "12345");
		assertEquals("亲，请您填写一段6-120字之间想和我们说的话！", Robo.dialogText());
		// The new char array holds 121 NUL characters, each replaced, giving 121 characters; both
		// 5 and 121 fall just outside 6 to 120 and get the same message.
		send(screen, new String(new char[121]).replace('\0', '好'));
		assertEquals("亲，请您填写一段6-120字之间想和我们说的话！", Robo.dialogText());
	}
}
