/*
 * Drives the score-list and prize-list screens against GameServer, which ServerTestBase starts and
 * resets before each test. The scores helper seeds uploads for the current round and the previous
 * one. scoreList opens the score screen with a saved name and the network on, and lastRound
 * switches it to the previous round. The tests read rows through the list adapter and check hint
 * lines and toasts. They follow a coin claim into the saved coins and a phone-prize form into the
 * claimed server entry. They also check the no-network and server-fault cases, where a tap on the
 * page reloads a list once the server is back.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The score lists and prize claims (J17) and the prize list (J18) against the server stand-in. */
public class ScoreListTest extends ServerTestBase {
	/**
	 * Fixed once per test so that the seeded rounds and the later entry lookup all derive from the
	 * same instant.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * One hour (3,600,000 ms) before the value that previousRound returns for the current round's
	 * end, which is the same value the phone claim later uses to look up the device's entry.
	 */
	private final long lastRound = GameServer.previousRound(GameServer.roundEnd(now)) - 3600000;

	/** This round: the device second of two; last round: the device at the given rank. */
	private void scores(int lastRank) {
		// The device uploads under the same id and name that the entry lookup and saveName use,
		// and its 300 against b's 500 puts it second this round.
		GameServer.upload("", "鱼", "300", now);
		GameServer.upload("b", "虾", "500", now);
		// Adds lastRank - 1 other players whose scores (999 downward) all beat the device's 100,
		// so the device ranks lastRank. For example, 5 adds o1..o4 at 999..996 and the device is
		// fifth, while 1 adds no one and the device is first.
		for (int i = 1; i < lastRank; i++) {
			GameServer.upload("o" + i, "o" + i, String.valueOf(1000 - i), lastRound);
		}
		GameServer.upload("", "鱼", "100", lastRound);
	}

	/**
	 * Launches the screen directly rather than through the menu; the name must be saved before
	 * setup, and the wait ends once the first load has set an adapter.
	 */
	private ScoreListActivity scoreList() {
		saveName("鱼");
		Launch.connectNetwork();
		ScoreListActivity page = Robolectric.buildActivity(ScoreListActivity.class).setup().get();
		ListView list = page.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return page;
	}

	/**
	 * Builds a fresh row view from the adapter, with no view to reuse, and reads the text of the
	 * TextView with the given id.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the jf_button tab and waits for the adapter to hold more than one item before callers
	 * check the previous round's rows.
	 */
	private void lastRound(ScoreListActivity page) {
		page.findViewById(R.id.jf_button).performClick();
		ListView list = page.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 1);
	}

	@Test
	public void scoreListsShowBothRoundsAndTheClaimCreditsCoins() {
		// The device is second this round and fifth last round.
		scores(5);
		mainMenu(true);
		// The score sprite only starts an intent, so the test builds the activity from the intent
		// the main activity started.
		tap((Entity) field(ui(), "scoreSprite"));
		ScoreListActivity page = Robolectric.buildActivity(ScoreListActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = page.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// b and the device, plus the footer.
		assertEquals(2 + 1, list.getAdapter().getCount());// the rows and the footer
		assertEquals("虾", row(list, 0, R.id.listview_text_item1));
		assertEquals("300", row(list, 1, R.id.listview_text_item2));
		assertEquals("您当前排名2位，得分300。", ((TextView) page.findViewById(R.id.hint_tv1)).getText().toString());

		lastRound(page);
		// Four other players and the device, plus the footer, so the device is at position 4.
		assertEquals(5 + 1, list.getAdapter().getCount());
		assertEquals("鱼", row(list, 4, R.id.listview_text_item1));
		assertEquals("您上轮排名5位，获得5000金币。", ((TextView) page.findViewById(R.id.hint_tv)).getText().toString());

		page.findViewById(R.id.gift_button).performClick();
		waitFor(() -> toast() != null);
		assertEquals("领取成功！", toast());
		// The first start's 1500 coins plus the 5000-coin prize for fifth place.
		assertEquals(1500 + 5000, page.getSharedPreferences("game_data_info", 0).getInt("money_count", 0));
		// A second claim is refused at once with a different toast, so there is no wait.
		page.findViewById(R.id.gift_button).performClick();
		assertEquals("您已经领取过奖励！", toast());
	}

	@Test
	public void phonePrizeClaimChecksNameAndPhone() {
		// First place last round, which brings up the name-and-phone form instead of coins.
		scores(1);
		ScoreListActivity page = scoreList();
		lastRound(page);
		page.findViewById(R.id.gift_button).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		EditText name = form.findViewById(R.id.user_name), phone = form.findViewById(R.id.user_no);
		View send = form.findViewById(R.id.sure_ib);
		// Checks run in order: empty name, empty phone, then phone format; a 10-digit number is
		// rejected and the form stays open.
		send.performClick();
		assertEquals("请输入姓名！", toast());
		name.setText("张三");
		send.performClick();
		assertEquals("请输入手机号！", toast());
		phone.setText("1380013800");
		send.performClick();
		assertEquals("请输入正确的手机号！", toast());
		assertTrue(form.isShowing());

		// An 11-digit number passes, and the form closes before the server answers, so the success
		// toast is awaited.
		phone.setText("13800138000");
		send.performClick();
		assertFalse(form.isShowing());
		waitFor(() -> "发送成功！".equals(toast()));
		assertEquals("发送成功！", toast());
		// The claim is recorded on the device's server entry for the previous round, together with
		// the name and the number.
		GameServer.Score claimed = GameServer.entry("", GameServer.previousRound(GameServer.roundEnd(now)));
		assertTrue(claimed.claimed);
		assertEquals("张三", claimed.realName);
		assertEquals("13800138000", claimed.mobile);
	}

	/**
	 * Sends a down and an up at (240, 400) with downTime 0, recycling each event after dispatch;
	 * the list pages reload on such a tap.
	 */
	private static void tapPage(Activity page) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 240, 400, 0);
			page.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void prizeListSaysNoNetworkAndATapReloadsIt() {
		saveName("鱼");
		mainMenu(false);
		// With the network off, the gift button is reached from the page that play1Sprite opens.
		tap((Entity) field(ui(), "play1Sprite"));
		idle(1);
		tap((Entity) field(ui(), "giftSprite"));
		PrizeListActivity page = Robolectric.buildActivity(PrizeListActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = page.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("请先连接网络", toast());
		assertEquals(View.GONE, list.getVisibility());

		Launch.connectNetwork();
		tapPage(page);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Four prize rows plus the footer.
		assertEquals(4 + 1, list.getAdapter().getCount());
		assertEquals("第1名", row(list, 0, R.id.listview_order));
		assertEquals("5000金币", row(list, 2, R.id.listview_text_item1));
		assertEquals("上轮排名第11至50名，直接领取1000金币", row(list, 3, R.id.listview_text_item2));
	}

	@Test
	public void listPagesSayNoNetworkOrNetworkFault() {
		offline();
		Robolectric.buildActivity(ScoreListActivity.class).setup();
		waitFor(() -> toast() != null);
		assertEquals("请先连接网络", toast());

		Launch.connectNetwork();
		// The network is on but the server is down, so the page shows the fault toast and hides
		// its loading row.
		stopServer();
		ScoreListActivity scores = Robolectric.buildActivity(ScoreListActivity.class).setup().get();
		waitFor(() -> "网络故障!".equals(toast()));
		assertEquals("网络故障!", toast());
		assertEquals(View.GONE, scores.findViewById(R.id.load_ll).getVisibility());

		offline();
		Robolectric.buildActivity(PrizeListActivity.class).setup();
		waitFor(() -> "请先连接网络".equals(toast()));
		assertEquals("请先连接网络", toast());
		Launch.connectNetwork();
		// The fault toast has already shown once, so waiting on its text would pass at once; a
		// rise in the toast count marks the new one.
		int shown = ShadowToast.shownToastCount();
		PrizeListActivity prizes = Robolectric.buildActivity(PrizeListActivity.class).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("网络故障!", toast());
		// a tap once the server is back reloads each list
		serverUp();
		tapPage(prizes);
		ListView list = prizes.findViewById(R.id.listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(4 + 1, list.getAdapter().getCount());
		scores(1);
		tapPage(scores);
		ListView ranking = scores.findViewById(R.id.listview);
		waitFor(() -> ranking.getAdapter() != null);
		assertEquals(2 + 1, ranking.getAdapter().getCount());
	}
}
