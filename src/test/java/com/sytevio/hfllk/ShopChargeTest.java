/*
 * Checks the main menu's props shop, coin top-up frame and exit frame by reaching into MenuUI1
 * fields by name and tapping its sprites. Saved state lives in the game_data_info preferences and
 * is set before startAtMainMenu. winnersSeenToday keeps the winners list from covering the menu,
 * and setCoins replaces the first start's coins. PaidPurchase replaces the billing object with one
 * that answers paid; without it the top-up ends in a failure toast, and its stats calls are read
 * from GameServer.calls. setClock moves the device clock so the exit frame's count-down can be
 * checked against fixed times.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.TextView;

import com.sytevio.llk.ui.MenuUI1;
import com.sytevio.llk.util.Const;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu: props shop (J5), coin top-up (J6), exit frame (J7). */
public class ShopChargeTest extends GameTestBase {

	/** A billing answer only a test gives: paid, with an order id. */
	static class PaidPurchase extends Purchase {
		/**
		 * Ignores the pay code and count, and builds a result whose OrderId is "T" plus the order
		 * number. It posts onBillingFinish with code 104, so the answer arrives on a later loop
		 * pass, which the tests' idle lets run.
		 */
		@Override
		public void order(Context context, String paycode, int count, String orderno, boolean flag,
				final OnPurchaseListener listener) {
			final HashMap<String, String> result = new HashMap<String, String>();
			result.put("OrderId", "T" + orderno);
			post(() -> listener.onBillingFinish(104, result));
		}
	}

	/**
	 * A player who has seen today's winners list (J8), so the menu comes up alone even when a test
	 * starts the server.
	 */
	@Before
	public void winnersSeen() {
		// Runs before each test, so it always comes before the game starts.
		winnersSeenToday();
	}

	/**
	 * Writes year, month and day joined with no padding; Time.month counts from 0, so in March the
	 * middle part is 2.
	 */
	static void winnersSeenToday() {
		Context app = RuntimeEnvironment.getApplication();
		Time t = new Time();
		t.setToNow();
		app.getSharedPreferences("game_data_info", Context.MODE_PRIVATE).edit()
				.putString("is_showed_prizedlist_time", t.year + "" + t.month + "" + t.monthDay).commit();
	}

	/** A saved game with these coins and the first start's props. */
	static void setCoins(int coins) {
		// is_inited is set so the start keeps these coins, and the props match the first start's
		// grant of 2, 2 and 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("game_data_info", Context.MODE_PRIVATE).edit()
				.putInt("is_inited", 1).putInt("money_count", coins).putInt("dirCount2", 2)
				.putInt("refreshCount2", 2).putInt("bombCount2", 1).commit();
	}

	/** The question of the yes/no dialog showing now. */
	static String hint() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString();
	}

	/** Clicks a button of the dialog showing now. */
	static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private SharedPreferences data() {
		return activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
	}

	/**
	 * readSprite opens the shop, and half a second lets it slide in to x 0.
	 */
	private void openShop() {
		MenuUI1 menu = ui();
		tap((Entity) field(menu, "readSprite"));
		idle(0.5);
	}

	/** Presses plus (times), then buy, in the buy dialog of a shop bar. */
	private void buy(String bar, int plus) {
		// The count starts at 1 and each plus adds one, so plus = 1 buys two.
		tap((Entity) field(ui(), bar));
		for (int i = 0; i < plus; i++) {
			press(R.id.plus);
		}
		press(R.id.buy);
		idle(0.2);
	}

	@Test
	public void shopBuysPropsForCoinsAndCloses() {
		startAtMainMenu();
		openShop();
		MenuUI1 menu = ui();
		Sprite shop = field(menu, "shopFrame");
		assertEquals(0, shop.getX(), 0.5);
		assertFalse(((Entity) field(menu, "playSprite")).isVisible());

		// One direction prop costs 1000: 1500 - 1000 leaves 500, and dirCount2 goes from 2 to 3.
		buy("saveBar1", 0);
		assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, Integer.parseInt(Const.EN_MONEY));
		assertEquals(3, data().getInt("dirCount2", 0));
		assertEquals("金币：500", ((Text) field(menu, "moneyText")).getText());

		// A bomb costs 1500, more than the 500 left, so it is refused and nothing changes.
		buy("saveBar3", 0);
		assertEquals("金币不够，请充值！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, Integer.parseInt(Const.EN_MONEY));
		assertEquals(1, data().getInt("bombCount2", 0));

		tap((Entity) field(menu, "frameExit"));
		idle(0.5);
		assertFalse(shop.isVisible());
		assertFalse(menu.isShopPage);
		assertTrue(((Entity) field(menu, "playSprite")).isVisible());
	}

	@Test
	public void chargePackageUnpaidSaysFailedTracesAndGivesNothing() {
		// Connects the network and starts a cleared server so that the game's stats calls are
		// recorded.
		Launch.connectNetwork();
		GameServer.start();
		GameServer.reset();
		startAtMainMenu();
		openShop();
		MenuUI1 menu = ui();
		tap((Entity) field(menu, "chargeButton"));
		assertTrue(menu.isChargePaused);
		Sprite charge = field(menu, "chargeFrame");
		assertTrue(charge.isVisible());
		// Tag 59 is the frame's coin line.
		assertEquals("当前金币：1500", ((Text) charge.getChildByTag(59)).getText());

		// No PaidPurchase is set here, so the payment fails and the coins stay at 1500.
		tap((Entity) field(menu, "chargeBuyButton2"));
		idle(0.5);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1500, Integer.parseInt(Const.EN_MONEY));
		// the order and its failure: two stats calls with the package's flag
		// (traced on two threads, in either order)
		waitFor(() -> buyFlags().containsAll(Arrays.asList("200|0", "200|2")));
		assertTrue(buyFlags().containsAll(Arrays.asList("200|0", "200|2")));

		tap((Entity) field(menu, "chargeExitButton"));
		assertFalse(menu.isChargePaused);
		assertFalse(charge.isVisible());
	}

	/**
	 * Collects the buy_flag of every buy_record.htm call, in recorded order.
	 */
	private static List<String> buyFlags() {
		List<String> flags = new ArrayList<String>();
		for (GameServer.Call c : GameServer.calls) {
			if (c.path.endsWith("buy_record.htm")) {
				flags.add(c.params.get("buy_flag"));
			}
		}
		return flags;
	}

	@Test
	public void paidPackageAddsItsCoinsAndUpdatesTheCoinLine() {
		startAtMainMenu();
		// Set after the start and before the shop opens, so the top-up uses it.
		MainActivity.purchase = new PaidPurchase();
		openShop();
		MenuUI1 menu = ui();
		tap((Entity) field(menu, "chargeButton"));
		tap((Entity) field(menu, "chargeBuyButton1"));
		idle(0.5);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// 1500 plus the 10000 coins of package 1.
		assertEquals(11500, data().getInt("money_count", 0));
		assertEquals("当前金币：11500", ((Text) ((Sprite) field(menu, "chargeFrame")).getChildByTag(59)).getText());
		tap((Entity) field(menu, "chargeExitButton"));
		assertEquals("金币：11500", ((Text) field(menu, "moneyText")).getText());

		// Coins per package 1 to 6, with startPay called directly; each call adds coins[p - 1], so
		// package 2 adds 22000.
		int[] coins = {10000, 22000, 36000, 52000, 70000, 200000};
		for (int p = 1; p <= 6; p++) {
			int before = Integer.parseInt(Const.EN_MONEY);
			activity.startPay(p, p * 10);
			idle(0.2);
			assertEquals(before + coins[p - 1], Integer.parseInt(Const.EN_MONEY));
		}
	}

	@Test
	public void affordabilityRefusesCountZeroAndOverflowingCounts() {
		startAtMainMenu();
		openShop();
		tap((Entity) field(ui(), "saveBar3"));
		EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.tv4);
		// A count of 0 is refused with the not-enough-coins toast.
		count.setText("0");
		press(R.id.buy);
		idle(0.2);
		assertEquals("金币不够，请充值！", ShadowToast.getTextOfLatestToast());
		// 2000000 x 1500 overflows an int to a negative price
		count.setText("2000000");
		press(R.id.buy);
		idle(0.2);
		assertEquals("金币不够，请充值！", ShadowToast.getTextOfLatestToast());
		// After both refusals, the coins and the bomb count are unchanged.
		assertEquals(1500, Integer.parseInt(Const.EN_MONEY));
		assertEquals(1, data().getInt("bombCount2", 0));
	}

	@Test
	public void eachPropGoesIntoItsOwnSavedCounter() {
		// Two refresh props at 1500 each and one bomb at 1500 leave 10000 - 3000 - 1500 = 5500.
		// The refresh count goes 2 to 4, the bomb count 1 to 2, and the direction count stays 2.
		setCoins(10000);
		startAtMainMenu();
		openShop();
		buy("saveBar2", 1);
		buy("saveBar3", 0);
		assertEquals(10000 - 2 * 1500 - 1500, Integer.parseInt(Const.EN_MONEY));
		assertEquals(2, data().getInt("dirCount2", 0));
		assertEquals(4, data().getInt("refreshCount2", 0));
		assertEquals(2, data().getInt("bombCount2", 0));
	}

	/**
	 * The count-down is the first Text inside the exit frame's last child; if there is none, the
	 * test fails.
	 */
	private String exitNotice() {
		MenuUI1 menu = ui();
		Sprite frame = field(menu, "exitFrame");
		IEntity layer = frame.getChildByIndex(frame.getChildCount() - 1);
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChildByIndex(i) instanceof Text) {
				return ((Text) layer.getChildByIndex(i)).getText().toString();
			}
		}
		throw new AssertionError("no count-down");
	}

	/** Moves the device clock forward to the next hh:mm. */
	private static void setClock(int hour, int minute) {
		// Takes today's date at hour:minute:00, moving it to tomorrow unless it lies ahead, so the
		// clock only goes forward. The winners mark is then rewritten because the date may have
		// changed.
		Time now = new Time();
		now.setToNow();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now.toMillis(false));
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		if (c.getTimeInMillis() <= now.toMillis(false)) {
			c.add(Calendar.DATE, 1);
		}
		// The test fails if the clock cannot be set.
		assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
		winnersSeenToday();
	}

	@Test
	public void backShowsExitFrameWhoseCloseAndSecondBackSlideItOut() {
		// 14:20 leaves 2 h 40 min until the 17:00 round end.
		setClock(14, 20);
		startAtMainMenu();
		back();
		MenuUI1 menu = ui();
		Sprite frame = field(menu, "exitFrame");
		assertTrue(menu.isExitPaused);
		assertEquals(0, frame.getX(), 0.5);
		assertEquals("本轮竞技场还有2小时40分钟结束，\n快去赢取话费吧！", exitNotice());

		// Close hides the frame, a second back shows it again, and a third back slides it out
		// within 0.3 s.
		tap((Entity) field(menu, "exitExitButton"));
		assertFalse(frame.isVisible());
		assertFalse(menu.isExitPaused);
		back();
		assertTrue(frame.isVisible());
		back();
		idle(0.3);
		assertFalse(frame.isVisible());

		// With a saved name, jjButton on the exit frame leads to page 5.
		activity.getSharedPreferences("username", Context.MODE_PRIVATE).edit().putString("user_name", "tester").commit();
		back();
		tap((Entity) field(menu, "jjButton"));
		idle(0.5);
		assertEquals(5, activity.whichPage);
	}

	@Test
	public void countDownFollowsTheClockAcross17() {
		// 16:59 leaves 0 h 1 min; after the clock moves to 17:01, the next 17:00 is 23 h 59 min
		// away.
		setClock(16, 59);
		startAtMainMenu();
		back();
		assertEquals("本轮竞技场还有0小时1分钟结束，\n快去赢取话费吧！", exitNotice());
		// to the level page and back: a new menu builds the frame again
		back();
		// Going to the level page and back builds a new menu, whose frame counts from the new
		// clock.
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		setClock(17, 1);
		back();
		idle(3);
		back();
		assertEquals("本轮竞技场还有23小时59分钟结束，\n快去赢取话费吧！", exitNotice());
	}
}
