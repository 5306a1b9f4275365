/*
 * Plays level 1 or level 3 through the UI and checks the in-game menu, saving to and loading from
 * slots, the in-game shop, and losing and reviving. playLevel sets the coin count, opens a level
 * and keeps its GameUI in game; the other helpers read its private fields by name and press its
 * sprites. Save slots are SharedPreferences files file_1 to file_3, holding the slot label under
 * is_save_data and each cell under items[i][j]. Coins and prop counts are kept in game_data_info
 * and Const.EN_MONEY. The idle calls let menu, frame and board animations finish before the next
 * tap.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.sytevio.llk.bean.Item;
import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.util.Const;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** In a level: the in-game menu (J13), lose and revive (J14), the in-game shop (J15). */
public class GameMenuShopTest extends GameTestBase {
	private GameUI game;

	@Before
	public void winnersSeen() {
		// Runs before every test, marking today's winners as seen through the shop test helper.
		ShopChargeTest.winnersSeenToday();
	}

	/** Main menu, 海底世界, then a level button; the board has dropped in. */
	private void playLevel(int coins, int level) {
		// Coins are set before the main menu starts; the tap on playSprite then leads to the level
		// page.
		ShopChargeTest.setCoins(coins);
		startAtMainMenu();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		openLevel(level);
	}

	private void openLevel(int level) {
		tap(((Sprite[]) field(ui(), "levelButtons"))[level - 1]);
		idle(3);
		// Page 6 is the game page, and the three seconds of idle let the board drop in, after
		// which props can be used.
		assertEquals(6, activity.whichPage);
		game = ui();
		assertTrue(game.isCanUseProps);
	}

	private void press(String button) {
		tap((Entity) field(game, button));
	}

	/** In-game menu, save, a slot bar, close the save page. */
	private void saveInto(String bar) {
		press("menuButton");
		idle(1);
		press("menuSaveButton");
		idle(0.5);
		press(bar);
		// Waits past the save-success label, so the slot bar shows its record text again.
		idle(1.2);
		press("frameExit");
		idle(0.5);
	}

	/** In-game menu, load, a slot bar: the fee question comes up. */
	private void loadFrom(String bar) {
		press("menuButton");
		idle(1);
		press("menuLoadButton");
		idle(0.5);
		press(bar);
	}

	private Scene scene() {
		return field(game, "scene");
	}

	private Item item(int i, int j) {
		return ((Item[][]) field(game, "items"))[i][j];
	}

	private String text(String name) {
		return ((Text) field(game, name)).getText().toString();
	}

	private Text barText(String bar) {
		// A slot bar's first child is its label text.
		return (Text) ((TiledSprite) field(game, bar)).getChildByIndex(0);
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void menuContinuesSavesIntoASlotAsksBeforeOverwritingAndExits() {
		playLevel(1500, 1);
		press("menuButton");
		idle(1);
		// The menu both pauses the game and shows itself as a child scene; continue undoes both.
		assertTrue(game.isMenuPaused);
		assertTrue(scene().hasChildScene());
		press("menuContinueButton");
		idle(1);
		assertFalse(game.isMenuPaused);
		assertFalse(scene().hasChildScene());

		press("menuButton");
		idle(1);
		press("menuSaveButton");
		idle(0.5);
		assertEquals("无记录", barText("saveBar1").getText());
		press("saveBar1");
		assertEquals("保存成功", barText("saveBar1").getText());
		idle(1.2);
		String record = prefs("file_1").getString("is_save_data", "");
		// The record label starts with the level name followed by spaces, and the bar shows the
		// same text.
		assertTrue(record, record.startsWith("关卡1-1   "));
		assertEquals(record, barText("saveBar1").getText());
		// Each cell is saved as text with its flag before the colon; here cell (1,1) of level 1
		// holds flag 13.
		assertEquals("13:0", prefs("file_1").getString("items[1][1]", ""));

		// Saving into a used slot asks first; after yes the record is rewritten and the save page
		// stays open.
		press("saveBar1");
		idle(0.5);
		assertEquals(0, ((Sprite) field(game, "menuSaveRecoverHintFrame")).getX(), 0.5);
		press("menuYesButton");
		idle(1.5);
		assertEquals(0, ((Sprite) field(game, "saveFrame")).getX(), 0.5);
		assertEquals(record, barText("saveBar1").getText());

		press("frameExit");
		idle(0.5);
		press("menuExitButton");
		idle(1);
		// a level's exit leads back to the level page
		assertEquals(3, activity.whichPage);
	}

	@Test
	public void loadCostsCoinsTopsUpWhenShortAndRestoresTheSavedBoard() {
		playLevel(1500, 1);
		saveInto("saveBar2");
		press("menuContinueButton");
		idle(1);
		// clear the pair of 6s at (2,2) and (2,3)
		assertEquals(6, item(2, 2).flag);
		tap(item(2, 2).iconSprite);
		tap(item(2, 3).iconSprite);
		idle(1);
		assertEquals(0, item(2, 2).flag);
		// Clearing one pair adds ADD_SCORE, which is 100.
		assertEquals("100", field(game, "toScore"));

		loadFrom("saveBar2");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The load fee, LOAD_HISTORY_MONEY, is 2000, more than the 1500 coins held, so yes leads
		// to the top-up question.
		assertEquals("读取本记录需要2000金币购买，\n是否读取？", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		assertEquals("\n   金币不足，是否充值？   ", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		idle(0.2);
		assertFalse(dialog.isShowing());
		assertTrue(((Sprite) field(game, "chargeFrame")).isVisible());

		// A paid purchase makes the first charge button succeed, raising the coins from 1500 to
		// 11500.
		MainActivity.purchase = new ShopChargeTest.PaidPurchase();
		press("chargeBuyButton1");
		idle(0.5);
		assertEquals(11500, Integer.parseInt(Const.EN_MONEY));
		press("chargeExitButton");
		// Closing the charge frame brings back the load question; yes now pays the fee, 11500 -
		// 2000 = 9500.
		assertTrue(dialog.isShowing());
		ShopChargeTest.press(R.id.yes);
		idle(1.5);
		assertEquals(9500, Integer.parseInt(Const.EN_MONEY));
		assertFalse(game.isMenuPaused);
		assertEquals(6, item(2, 2).flag);
		assertEquals(6, item(2, 3).flag);
		// The board and score come back as they were saved, before the pair was cleared.
		assertEquals("0", field(game, "toScore"));
	}

	@Test
	public void loadingASaveOfAnotherLevelRestoresThatLevel() {
		// Seeds level_data so the level page lets level 3 be opened directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("level_data", Context.MODE_PRIVATE).edit()
				.putInt("is_inited", 1).putInt("level_0", 2).putInt("level_2", 2).commit();
		playLevel(5000, 3);
		assertEquals("关卡 03-01", text("levelText"));// the label names the level from its first board
		saveInto("saveBar1");
		press("menuExitButton");
		idle(4);
		openLevel(1);
		loadFrom("saveBar1");
		ShopChargeTest.press(R.id.yes);
		idle(1.5);
		// level 3's board is 6 x 5, level 1's 4 x 5
		assertEquals(8, Const.ROWS);
		assertEquals(3, (int) field(game, "bigLevel"));
		// Row 6 exists only on level 3's board, and its flag matches the text saved in the slot.
		assertEquals(prefs("file_1").getString("items[6][5]", ""), item(6, 5).flag + ":0");
	}

	@Test
	public void shopInAGamePausesSellsPropsAndResumesOnClose() {
		playLevel(1500, 1);
		press("shopButton");
		idle(1);
		assertTrue(game.isPropsPaused);
		assertTrue(scene().hasChildScene());
		// The shop frame slides to x 0 when open.
		assertEquals(0, ((Sprite) field(game, "buyFrame")).getX(), 0.5);

		// In the shop, saveBar4 and saveBar5 are item rows: the first costs 1000 of the 1500 coins
		// and raises the direction props to 3.
		press("saveBar4");
		ShopChargeTest.press(R.id.buy);
		idle(0.2);
		assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, Integer.parseInt(Const.EN_MONEY));
		assertEquals("金币：500", text("moneyText"));
		assertEquals("3", text("dirCountText"));
		press("saveBar5");
		ShopChargeTest.press(R.id.buy);
		idle(0.2);
		// The refresh prop costs more than the 500 coins left, so its count stays at 2.
		assertEquals("金币不够，请充值！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text("refreshCountText"));
		press("chargeButton");
		assertTrue(((Sprite) field(game, "chargeFrame")).isVisible());
		press("chargeExitButton");
		assertFalse(((Sprite) field(game, "chargeFrame")).isVisible());
		// Closing the charge frame leaves the shop open and the game still paused.
		assertTrue(game.isPropsPaused);

		press("buyExit");
		idle(0.5);
		assertFalse(game.isPropsPaused);
		assertFalse(scene().hasChildScene());
		// leaving the level keeps coins and props
		press("menuButton");
		idle(1);
		press("menuExitButton");
		idle(1);
		// Leaving the level writes the coins and prop counts to game_data_info.
		assertEquals(500, prefs("game_data_info").getInt("money_count", 0));
		assertEquals(3, prefs("game_data_info").getInt("dirCount2", 0));
	}

	/** Level 1 until its 120 s run out: the lose frame. */
	private Sprite timeOut(int coins) {
		playLevel(coins, 1);
		// Level 1 runs for 120 s, so one more second ends the timer; winOrLose 2 marks the loss.
		idle(121);
		assertEquals(2, game.winOrLose);
		return field(game, "frameBg2Sprite");
	}

	/** A tap on the lose frame turns it into the revive question. */
	private void askRevive() {
		tap(240, 100);
		idle(1);
	}

	@Test
	public void timeOutOffersReviveForCoins() {
		Sprite lose = timeOut(2500);
		assertEquals("游戏失败！", ((Text) lose.getChildByTag(10)).getText());
		askRevive();
		assertTrue(((Text) lose.getChildByTag(10)).getText().toString().endsWith("费2000金币。"));
		press("yesSprite");
		idle(1);
		assertEquals(0, game.winOrLose);
		// RELIVE_MONEY, 2000, taken from 2500 leaves 500; the revive also refills the timer and
		// the prop counts.
		assertEquals(500, Integer.parseInt(Const.EN_MONEY));
		assertTrue((int) field(game, "curTime") >= 119);
		assertEquals("4", text("dirCountText"));
		assertEquals("3", text("refreshCountText"));
		assertFalse(lose.isVisible());
		// timing out again shows the lose message, and its revive question one yes and one no
		idle(121);
		assertEquals("游戏失败！", ((Text) lose.getChildByTag(10)).getText());
		askRevive();
		// The frame still has 4 children on the second loss, so asking again adds no extra
		// buttons.
		assertEquals(4, lose.getChildCount());
	}

	@Test
	public void loseWithTooFewCoinsTopsUpOrLeaves() {
		Sprite lose = timeOut(1500);
		askRevive();
		press("yesSprite");
		// 1500 coins are short of the 2000 revive fee.
		assertEquals("\n   金币不足，是否充值？   ", ShopChargeTest.hint());
		ShopChargeTest.press(R.id.yes);
		idle(0.2);
		assertTrue(((Sprite) field(game, "chargeFrame")).isVisible());
		press("chargeExitButton");
		// Here closing the charge frame unpauses the game, unlike in the shop, and the coins stay
		// unchanged.
		assertFalse(game.isPropsPaused);
		assertEquals(1500, Integer.parseInt(Const.EN_MONEY));

		// Declining the revive asks whether to save; a second no leaves for the level page, page
		// 3.
		press("noSprite");
		idle(1);
		assertEquals("是否需要保存当前游戏？", ((Text) lose.getChildByTag(10)).getText());
		press("noSprite");
		idle(1);
		assertEquals(3, activity.whichPage);
	}

	@Test
	public void saveAfterTimeOutKeepsTheReviveTimeAndProps() {
		timeOut(1500);
		askRevive();
		press("noSprite");
		idle(1);
		press("yesSprite");
		idle(0.5);
		press("saveBar3");
		idle(1.2);
		assertTrue(barText("saveBar3").getText().toString().startsWith("关卡1-1"));
		// The save holds the full 120 s and the starting prop counts of 2 and 1, the same values a
		// revive restores.
		assertEquals(120, prefs("file_3").getInt("curTime", 0));
		assertEquals(2, prefs("file_3").getInt("dirCount1", 0));
		assertEquals(1, prefs("file_3").getInt("refreshCount1", 0));
		press("frameExit");// closing the save page leaves to the level page, as a no does
		idle(1);
		assertEquals(3, activity.whichPage);
	}
}
