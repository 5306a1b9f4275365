/*
 * Drives the main menu while the game server runs and checks what reaches the player and what
 * reaches the server. On the player's side: the scrolling notice bar, the daily winners dialog and
 * the version update offer with its download. On the server's side: the stats calls made on a prop
 * purchase, on arena entry and on game start. Server requests are read back through call(name),
 * which gives null while the named page has not been requested, so tests poll it with waitFor.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sytevio.llk.ui.MenuUI1;
import com.sytevio.llk.upgrade.UpdateService;
import com.sytevio.llk.upgrade.UpgradeUtils;
import com.sytevio.llk.util.Const;

import gameserver.GameServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main menu's server parts: notices (J2), winners (J8), update (J19), stats calls (J20). */
public class MenuServerTest extends ServerTestBase {

	/**
	 * Text of the notice at the given child index of the activity's notice layer; tests read from
	 * index 1 on.
	 */
	private String noticeText(int index) {
		return ((Text) activity.noticeLayer.getChildByIndex(index)).getText().toString();
	}

	@Test
	public void noticeBarScrollsServerNoticesFirstThenLocalOnes() {
		mainMenu(true);
		// Index 1 holds the server's notices, joined into one text, once they have arrived.
		waitFor(() -> activity.noticeLayer.getChildCount() > 1);
		String first = noticeText(1);
		assertTrue(first, first.startsWith("赢话费竞技场每天17:00结算，排名靠前即可领奖！"));
		assertTrue(first, first.contains("新关卡“海底世界”已开放，快来挑战吧！"));
		assertFalse(first, first.contains("道具商城"));
		// Waits up to 60 s of play for the local notices to follow; the server text is hidden once
		// they show.
		for (int i = 0; i < 60 && activity.noticeLayer.getChildCount() < 3; i++) {
			idle(1);
		}
		assertFalse(activity.noticeLayer.getChildByIndex(1).isVisible());
		String then = noticeText(2);
		assertTrue(then, then.startsWith("道具商城：指南针、刷新卡、炸弹助你过关。"));
		assertTrue(then, then.contains("初次进入游戏，游戏会赠送您1500金币。"));
	}

	@Test
	public void winnersListShowsOnceADayAndItsCloseRestoresTheMenu() {
		start();
		// The winners list is fetched during start; the test waits for it before tapping through
		// the title at (240, 678).
		waitFor(() -> Const.prizedLists != null);
		tap(240, 678);
		idle(3);
		Dialog gifts = giftDialog();
		assertNotNull(gifts);
		assertEquals(3, ((ListView) gifts.findViewById(R.id.listview)).getAdapter().getCount());
		MenuUI1 menu = ui();
		IEntity play = field(menu, "playSprite");
		// While the dialog shows, the menu's play button is hidden; closing the dialog shows the
		// button and the notice bar again.
		assertFalse(play.isVisible());
		gifts.findViewById(R.id.close).performClick();
		idle(0.5);
		assertFalse(gifts.isShowing());
		assertTrue(play.isVisible());
		assertTrue(activity.noticeLayer.isVisible());

		tap((Entity) play);
		idle(1);
		assertEquals(3, activity.whichPage);
		// Back from the level page returns to the menu after its 3 s slide-in, and the dialog is
		// not shown a second time.
		back();
		idle(3);
		assertEquals(2, activity.whichPage);
		assertNull(giftDialog());
	}

	@Test
	public void newerVersionOffersTheUpdateWhichDownloadsTheServedApk() throws Exception {
		Launch.connectNetwork();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(offer).getTitle().toString());
		// The positive button starts UpdateService; Robolectric records the intent instead of
		// running the service.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0.1);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());

		// The service is therefore run here with that intent and with external storage reported
		// mounted; notification 1001 tells when the download is done.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> "下载完成，点击安装".equals(shadowOf(shadowOf(nm).getNotification(1001)).getContentText()));
		assertEquals("下载完成，点击安装", shadowOf(shadowOf(nm).getNotification(1001)).getContentText());
		// The saved update file must equal, byte for byte, the apk the server serves from its data
		// folder.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(GameServer.DATA, "hfllk.apk")),
				Files.readAllBytes(UpgradeUtils.updateFile.toPath())));
	}

	@Test
	public void deviceAtTheServersVersionIsNotOfferedTheUpdate() {
		// localVersion is static and kept between tests, so it is cleared as a new process would
		// have it; the package's versionCode is set to 2 before start.
		UpgradeUtils.localVersion = 0;// a fresh process
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		Launch.connectNetwork();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// waitFor gives up after 100 polls of 50 ms, so this passes only if no offer appeared in
		// that time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void propPurchaseReachesTheServerAsAStatsCall() throws Exception {
		mainMenu(true);
		MenuUI1 menu = ui();
		tap((Entity) field(menu, "readSprite"));
		idle(0.5);
		tap((Entity) field(menu, "saveBar1"));
		// The server is stopped before the buy, so the purchase's stats call fails.
		stopServer();
		ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
		Thread.sleep(500);
		GameServer.start();
		Thread.sleep(500);
		// Half a second after the restart the call still has not arrived; only 30 s of idle brings
		// the resend.
		assertNull(call("pay_record.htm"));// a failed stats call is sent again 30 s later, not at once
		idle(30);
		waitFor(() -> call("pay_record.htm") != null);
		GameServer.Call props = call("pay_record.htm");
		assertEquals("1", props.params.get("t_props_type"));
		assertEquals("1", props.params.get("t_props_count"));
		assertEquals("1000", props.params.get("t_spend_money"));
		// a purchase attempt's stats calls: ShopChargeTest.chargePackageUnpaidSaysFailedTracesAndGivesNothing
	}

	@Test
	public void arenaEntryAndGameStartReachTheServerAsStatsCalls() {
		// A saved name lets the arena button lead to the rules page (5) rather than to name input.
		saveName("鱼");
		mainMenu(true);
		back();
		tap((Entity) field(ui(), "jjButton"));
		idle(1);
		assertEquals(5, activity.whichPage);
		waitFor(() -> call("continue_game.htm") != null);
		assertEquals("1", call("continue_game.htm").params.get("t_model"));

		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		assertEquals(6, activity.whichPage);
		waitFor(() -> call("card_record.htm") != null);
		GameServer.Call game = call("card_record.htm");
		assertEquals("1", game.params.get("t_model"));
		assertEquals("1", game.params.get("t_big_level"));
		// props_count carries the starting prop counts, 2, 2 and 1, joined by "|".
		assertEquals("2|2|1", game.params.get("props_count"));
		assertEquals("鱼", game.params.get("name"));
	}
}
