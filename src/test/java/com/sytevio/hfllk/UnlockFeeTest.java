/*
 * Covers spending coins on locked level 13 and on a second arena entry in the same day, each
 * through a yes/no dialog read with ShopChargeTest's helpers. With enough coins, the fee is
 * deducted and play goes on. With too few, the dialog turns into a top-up question that opens the
 * menu's charge frame. The winners list is marked as seen before each test.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.sytevio.llk.util.Const;

import gameserver.GameServer;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coins for a locked level (J9) and for a second arena entry the same day (J16). */
public class UnlockFeeTest extends GameTestBase {

	@Before
	public void winnersSeen() {
		ShopChargeTest.winnersSeenToday();
	}

	/**
	 * Index 12 is level 13; tapping it asks for 2000 coins.
	 */
	private Sprite tapLockedLevel13() {
		startAtMainMenu();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		assertEquals(3, activity.whichPage);
		Sprite button = ((Sprite[]) field(ui(), "levelButtons"))[12];
		tap(button);
		assertEquals("解锁本关卡需要2000金币，是否解\n锁？", ShopChargeTest.hint());
		return button;
	}

	@Test
	public void lockedLevelUnlocksForCoins() {
		// 2500 - 2000 leaves 500. level_12 is saved as 2, and the old button is replaced by a new
		// sprite with one child.
		ShopChargeTest.setCoins(2500);
		Sprite locked = tapLockedLevel13();
		ShopChargeTest.press(R.id.yes);
		idle(0.5);
		assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE).getInt("money_count", 0));
		assertEquals(2, activity.getSharedPreferences("level_data", Context.MODE_PRIVATE).getInt("level_12", 0));
		Sprite button = ((Sprite[]) field(ui(), "levelButtons"))[12];
		assertNotSame(locked, button);
		assertFalse(locked.hasParent());
		assertEquals(1, button.getChildCount());
	}

	@Test
	public void tooFewCoinsTurnsUnlockIntoTopUpAndNoCloses() {
		// The default 1500 coins fall short of 2000, so yes turns the dialog into the top-up
		// question.
		Sprite locked = tapLockedLevel13();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShopChargeTest.press(R.id.yes);
		assertEquals("\n   金币不足，是否充值？   ", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		idle(0.2);
		assertFalse(dialog.isShowing());
		assertTrue((Boolean) field(ui(), "isChargePaused"));
		assertTrue(((Sprite) field(ui(), "chargeFrame")).isVisible());
		// closing the charge frame asks again; no closes
		tap((Entity) field(ui(), "chargeExitButton"));
		// Closing the charge frame brings the question back, and no then closes it without
		// changing the coins, the level or the button.
		assertTrue(dialog.isShowing());
		ShopChargeTest.press(R.id.no);
		assertFalse(dialog.isShowing());
		assertEquals(1500, Integer.parseInt(Const.EN_MONEY));
		assertEquals(0, activity.getSharedPreferences("level_data", Context.MODE_PRIVATE).getInt("level_12", 0));
		assertTrue(locked.hasParent());
	}

	/**
	 * play1Sprite opens page 5, and playSprite there enters the arena, which is page 6.
	 */
	private void enterArena() {
		tap((Entity) field(ui(), "play1Sprite"));
		idle(1);
		assertEquals(5, activity.whichPage);
		tap((Entity) field(ui(), "playSprite"));
		idle(0.5);
	}

	@Test
	public void secondArenaEntryTheSameDayCosts5000() {
		// With 6000 coins, a saved name and a running server, the first entry of the day is free.
		ShopChargeTest.setCoins(6000);
		RuntimeEnvironment.getApplication().getSharedPreferences("username", Context.MODE_PRIVATE).edit()
				.putString("user_name", "tester").commit();
		Launch.connectNetwork();
		GameServer.start();// the game's stats calls
		startAtMainMenu();
		enterArena();
		assertEquals(6, activity.whichPage);
		assertEquals(6000, Integer.parseInt(Const.EN_MONEY));
		idle(3);
		// leave by the in-game menu, then come back
		tap((Entity) field(ui(), "menuButton"));
		idle(1);
		tap((Entity) field(ui(), "menuExitButton"));
		idle(1);
		assertEquals(2, activity.whichPage);
		idle(3);
		enterArena();
		assertEquals(5, activity.whichPage);
		// The second entry asks for 5000 coins, and yes enters it with 6000 - 5000 = 1000 left.
		assertEquals("您已经参加过竞技比赛，是否花50\n00金币再次参加竞技？", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		idle(0.5);
		assertEquals(6, activity.whichPage);
		assertEquals(1000, Integer.parseInt(Const.EN_MONEY));
	}

	@Test
	public void secondArenaEntryWithTooFewCoinsAsksForTopUp() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
		Time t = new Time();
		t.setToNow();
		// entered today already, and today's 17:00 reset is done
		sp.edit().putBoolean("is_today_jj", true).putString("today_is_clear_is_jj", t.year + "" + t.month + t.monthDay).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("username", Context.MODE_PRIVATE).edit()
				.putString("user_name", "tester").commit();
		Launch.connectNetwork();
		startAtMainMenu();
		enterArena();
		ShopChargeTest.press(R.id.yes);
		// 1500 coins fall short of 5000, so the game stays on page 5 and shows the charge frame.
		assertEquals("\n   金币不足，是否充值？   ", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		idle(0.2);
		assertEquals(5, activity.whichPage);
		assertTrue(((Sprite) field(ui(), "chargeFrame")).isVisible());
		assertEquals(1500, Integer.parseInt(Const.EN_MONEY));
	}
}
