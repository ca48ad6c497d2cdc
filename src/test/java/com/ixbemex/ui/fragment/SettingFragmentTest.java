package com.ixbemex.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixbemex.R;
import com.ixbemex.Robo;
import com.ixbemex.backend.Backend;
import com.ixbemex.host.Start;
import com.ixbemex.ui.GongGaoActivity;
import com.ixbemex.ui.GuangGaoHeZuoActivity;
import com.ixbemex.ui.LoginActivity;
import com.ixbemex.ui.MainActivity;
import com.ixbemex.ui.YiJianFanKuiActivity;
import com.ixbemex.utils.SharedPreferencesUtil;
import com.ixbemex.utils.StringUtil;
import com.ixbemex.widget.DownloadDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Before
	public void backend() {
		Robo.backend();
	}

	private static MainActivity settings() throws Exception {
		MainActivity main = Start.launch();
		Robo.pick(main, 11);
		Start.await("the settings", () -> main.findViewById(R.id.setting_about));
		return main;
	}

	private static void opensAndGoesBack(MainActivity main, int row, Class<? extends Activity> page) throws Exception {
		main.findViewById(row).performClick();
		Intent intent = Robo.awaitStarted(main);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		Activity opened = Start.open(intent);
		opened.findViewById(R.id.back_btn).performClick();
		assertTrue(opened.isFinishing());
	}

	@Test
	public void aboutAndAdvertisingOpenTheirPages() throws Exception {
		MainActivity main = settings();
		assertEquals("更多", main.getSupportActionBar().getTitle());
		opensAndGoesBack(main, R.id.setting_about, GongGaoActivity.class);
		opensAndGoesBack(main, R.id.setting_update, GuangGaoHeZuoActivity.class);
	}

	@Test
	public void updateCheckSaysLatestOrNoNetwork() throws Exception {
		MainActivity main = settings();
		main.findViewById(R.id.setting_getmessage).performClick();
		Robo.awaitToast("当前已经是最新版本");
		Robo.offline();
		main.findViewById(R.id.setting_getmessage).performClick();
		Robo.awaitDialog("亲，您没有连网");
	}

	@Test
	public void aFailedUpdateCheckSaysSo() throws Exception {
		MainActivity main = settings();
		Backend.setDown(true);
		main.findViewById(R.id.setting_getmessage).performClick();
		Robo.awaitToast("网络异常，请稍候再试");
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Backend.setLatestVersion("1.1");
		MainActivity main = settings();
		AlertDialog atLaunch = Start.await("the launch's update offer", ShadowAlertDialog::getLatestAlertDialog);
		atLaunch.dismiss();
		main.findViewById(R.id.setting_getmessage).performClick();
		AlertDialog offer = Start.await("the update offer",
				() -> ShadowAlertDialog.getLatestAlertDialog() != atLaunch ? ShadowAlertDialog.getLatestAlertDialog() : null);
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		assertEquals("新版本：图集浏览更流畅，修复了已知问题。", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.awaitToast("SDCard不存在或者写保护");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = Robo.awaitStarted(main);
		File apk = new File(Environment.getExternalStorageDirectory(), "com.ixbemex/ixbemex-1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Backend.updateFile(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadCancelledWithBackInstallsNothing() throws Exception {
		Backend.setLatestVersion("1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = settings();
		Start.await("the update offer", ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.await("the download", () -> ShadowDialog.getLatestDialog() instanceof DownloadDialog ? ShadowDialog.getLatestDialog() : null).onBackPressed();
		Robo.awaitThreads(DownloadDialog.class);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void leavingWhileTheUpdateCheckRunsIsNoCrash() throws Exception {
		Start.launch();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		Robo.pick(main, 11);
		Start.await("the settings", () -> main.findViewById(R.id.setting_getmessage)).performClick();
		main.finish();
		screen.pause().stop().destroy();
		Robo.awaitThreads(SettingFragment.class);
	}

	@Test
	public void feedbackAndLogoutAskForLoginWhenLoggedOut() throws Exception {
		MainActivity main = settings();
		main.findViewById(R.id.setting_lang).performClick();
		Dialog feedback = Robo.awaitDialog("您尚未登录，请您先登录！");
		feedback.findViewById(R.id.config_btn).performClick();
		assertEquals(LoginActivity.class.getName(), Robo.awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.setting_xiugai_mima).performClick();
		assertNotSame(feedback, Robo.awaitDialog("您尚未登录，请您先登录！"));
	}

	@Test
	public void loggedInFeedbackOpensAndLogoutForgetsTheLogin() throws Exception {
		Robo.savedLogin();
		MainActivity main = settings();
		main.findViewById(R.id.setting_lang).performClick();
		assertEquals(YiJianFanKuiActivity.class.getName(), Robo.awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.setting_xiugai_mima).performClick();
		Robo.awaitDialog("您确定要退出登录吗？").findViewById(R.id.denglu_btn).performClick();
		assertTrue(StringUtil.isBlank(SharedPreferencesUtil.readLogin(main)));
		assertFalse(Robo.app().isLogin());
		assertEquals(LoginActivity.class.getName(), Robo.awaitStarted(main).getComponent().getClassName());
	}
}
