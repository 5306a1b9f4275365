/*
 * Drives arena entry through the UI against GameServer. Tapping play1Sprite opens the name input
 * page (page 4), or goes straight to page 5 when the server already knows the device. Ending an
 * arena run uploads the score. Helpers tap sprites found by field name and advance the engine with
 * idle; sure opens the name dialog, types a name, confirms it and taps the page's sure button.
 * Tests switch the network off and stop or start GameServer to reach the no-network,
 * server-failure and success branches.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.ui.InputUI;

import gameserver.GameServer;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The arena against the server stand-in: name registration and score upload (J16). */
public class ArenaServerTest extends ServerTestBase {

	private void arena() {
		tap((Entity) field(ui(), "play1Sprite"));
		idle(1);
	}

	private void sure(InputUI input, String name) {
		tap((Entity) field(input, "editButton"));
		// The edit button opens a Dialog, so the latest dialog is the name editor.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(name);
		dialog.findViewById(R.id.button).performClick();
		idle(0.5);
		tap((Entity) field(input, "sureButton"));
	}

	private String savedName() {
		return activity.getSharedPreferences("username", Context.MODE_PRIVATE).getString("user_name", "");
	}

	@Test
	public void arenaAsksANameAndRegistersAFreeOne() {
		// Taking this name for another device makes the later attempt to register it fail as a
		// duplicate.
		GameServer.register("another-device", "海底小鱼");
		mainMenu(true);
		arena();
		assertEquals(4, activity.whichPage);
		InputUI input = ui();
		Sprite frame = field(input, "girl");
		waitFor(frame::isVisible);
		assertTrue(frame.isVisible());

		// A name of spaces only is rejected as empty.
		sure(input, "  ");
		assertEquals("用户名不能为空！", toast());
		sure(input, "海底小鱼");
		waitFor(() -> "用户名已存在！".equals(toast()));
		assertEquals("用户名已存在！", toast());
		assertEquals(4, activity.whichPage);

		sure(input, "连连看新手");
		waitFor(() -> activity.whichPage == 5);
		assertEquals(5, activity.whichPage);
		// The name is stored both on the server, under the empty key, and in the local username
		// preferences.
		assertEquals("连连看新手", GameServer.userName(""));
		assertEquals("连连看新手", savedName());
	}

	@Test
	public void nameKnownToTheServerSkipsTheInputPage() {
		// Registering under the empty key makes the arena skip the input page and go straight to
		// page 5.
		GameServer.register("", "老玩家");
		mainMenu(true);
		arena();
		waitFor(() -> activity.whichPage == 5);
		assertEquals(5, activity.whichPage);
		assertEquals("老玩家", savedName());
	}

	@Test
	public void inputPageWithoutNetworkOrServerReturnsToTheMenu() {
		mainMenu(false);
		arena();
		waitFor(() -> activity.whichPage == 2);
		assertEquals("请先连接网络！", toast());
		assertEquals(2, activity.whichPage);

		// Lets the earlier toast and the return to the menu finish before the second attempt.
		idle(3);
		Launch.connectNetwork();
		// With the network up but the server stopped, the page shows a different message from the
		// no-network case.
		stopServer();
		arena();
		waitFor(() -> activity.whichPage == 2);
		assertEquals("网络故障！", toast());
		assertEquals(2, activity.whichPage);
		assertEquals("", savedName());
	}

	/** Taps yes on the upload prompt, then stops the engine once the upload thread has started. */
	private void uploadStarted(GameUI game) {
		tap((Entity) field(game, "yesSprite"));
		Sprite frame = field(game, "frameBg2Sprite");
		// Polls up to 120 frames, about two seconds of engine time, until the prompt shows the
		// uploading text and sits at x 0.
		for (int i = 0; i < 120; i++) {
			if (((Text) frame.getChildByTag(10)).getText().toString().startsWith("正在上传") && frame.getX() == 0) {
				return;
			}
			idle(1 / 60.0);
		}
		throw new AssertionError("upload not started");
	}

	@Test
	public void arenaEndUploadsTheScoreAndShowsSuccessOrFailure() throws Exception {
		saveName("鱼");
		mainMenu(true);
		arena();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		GameUI game = ui();
		waitFor(() -> call("card_record.htm") != null);// no stats call left to retry while the server is down
		idle(361);// the arena's 360 s run out
		tap(240, 400);
		idle(1);
		Sprite prompt = field(game, "frameBg2Sprite");
		Text promptText = (Text) prompt.getChildByTag(10);
		assertEquals("是否上传积分？", promptText.getText().toString());

		// With no network, the tap only shows a toast and the prompt stays, so the question can be
		// answered again.
		offline();
		tap((Entity) field(game, "yesSprite"));
		assertEquals("请先连接网络！", toast());
		assertEquals("是否上传积分？", promptText.getText().toString());

		Launch.connectNetwork();
		stopServer();
		uploadStarted(game);
		// Real time lets the upload thread fail, and the next engine frame shows the failure text.
		Thread.sleep(500);
		idle(1);
		assertEquals("网络故障！", toast());
		assertEquals("上传失败，请检查您的网络。", promptText.getText().toString());

		GameServer.start();
		tap((Entity) field(game, "frameExit"));// the failure frame's close asks again
		idle(1);
		assertEquals("是否上传积分？", promptText.getText().toString());
		uploadStarted(game);
		// The round is keyed by its end time, computed from the current time, which is where the
		// upload is filed.
		long round = GameServer.roundEnd(System.currentTimeMillis());
		waitFor(() -> GameServer.entry("", round) != null);
		assertEquals("鱼", GameServer.entry("", round).name);
		Thread.sleep(2500);// the upload thread shows its text at least 2 s
		Sprite result = field(game, "raceLoseFrame");
		assertTrue(result.getChildByTag(222).isVisible());// the result waits for the engine's update thread
		idle(1);
		// The result frame's second-to-last child holds the result text.
		IEntity last = result.getChildByIndex(result.getChildCount() - 2);
		assertEquals("上传成功，请关注积分榜排名。", ((Text) last).getText().toString());
		assertEquals(0, result.getX(), 0.5);
	}
}
