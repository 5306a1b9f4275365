/*
 * Checks, under Robolectric, how XMLParser reads the server's XML lists into beans and into static
 * fields of Const and ScoreListActivity, and which replies BB.isRight and BB.handleSign act on.
 * Those static fields outlive each call and each test, so a test sets the ones it checks before
 * parsing. The second score parse relies on the current-round order left by the first.
 */
package com.sytevio.llk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.bean.ListBean;
import com.sytevio.llk.bean.NoticeBean;
import com.sytevio.llk.bean.PrizedBean;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the server pages rest on: reading the server's lists, and the signature rejection. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyRulesTest {

	/**
	 * Two rows with no closing tag, so each parse appends its own user fields and the closing
	 * </scores>.
	 */
	private static final String ROWS = "<scores><list><order>1</order><name>虾</name><score>500</score></list>"
			+ "<list><order>2</order><name>鱼</name><score>300</score></list>";

	@Test
	public void scoreListFillsItsRowsAndTheOwnLineOfItsRound() throws Exception {
		// Zeroed first, so the last assertion below shows that the current-round parse (flag true)
		// leaves the all-time order alone.
		Const.USER_ALL_ORDER = 0;
		List<ListBean> round = XMLParser.parseListBean(ROWS + "<user_order>2</user_order><user_score>300</user_score></scores>", true);
		assertEquals(2, round.size());
		assertEquals(1, round.get(0).getOrder());
		assertEquals("鱼", round.get(1).getName());
		assertEquals("300", round.get(1).getScore());
		// With true, user_order and user_score go to Const.USER_CUR_ORDER and
		// ScoreListActivity.userCurScore, here 2 and 300.
		assertEquals(2, Const.USER_CUR_ORDER);
		assertEquals(300, ScoreListActivity.userCurScore);
		assertEquals(0, Const.USER_ALL_ORDER);

		// With false, the same tags go to the all-time order and score (7 and 90), the prize tags
		// fill the userPrize fields, and user_prize_dist 1 becomes userGetPrized 1.
		XMLParser.parseListBean(ROWS + "<user_order>7</user_order><user_score>90</user_score><user_prize>获得5000金币。</user_prize>"
				+ "<user_prize_type>2</user_prize_type><user_prize_size>5000</user_prize_size><user_prize_dist>1</user_prize_dist></scores>", false);
		assertEquals(7, Const.USER_ALL_ORDER);
		assertEquals(90, ScoreListActivity.userAllScore);
		// Still 2 from the first parse: the all-time parse does not touch the current-round order.
		assertEquals(2, Const.USER_CUR_ORDER);
		assertEquals("获得5000金币。", ScoreListActivity.userPrize);
		assertEquals(2, ScoreListActivity.userPrizeType);
		assertEquals(5000, ScoreListActivity.userPrizeSize);
		assertEquals(1, ScoreListActivity.userGetPrized);
	}

	@Test
	public void noticesAndWinnersKeepTheirFields() throws Exception {
		List<NoticeBean> notices = XMLParser.parseNoticeBean("<notices><notice><content>甲</content><times>2</times></notice>"
				+ "<notice><content>乙</content><times>-1</times></notice></notices>");
		assertEquals(2, notices.size());
		assertEquals("甲", notices.get(0).getContent());
		assertEquals(2, notices.get(0).getTimes());
		assertEquals(-1, notices.get(1).getTimes());

		// Preset so the next assertion shows that an empty exit_notice keeps the old text.
		Const.exitNotice = "old";
		List<PrizedBean> winners = XMLParser.parsePrizedBean("<winners><list><order>1</order><name>泡泡</name><prize>话费50元</prize>"
				+ "<phone>137****0000</phone><address>广州</address></list><exit_notice></exit_notice></winners>");
		assertEquals("old", Const.exitNotice);
		assertEquals("泡泡", winners.get(0).getName());
		assertEquals("话费50元", winners.get(0).getPrize());
		assertEquals("137****0000", winners.get(0).getPhone());
		assertEquals("广州", winners.get(0).getAddress());
		// A winners reply with no list rows still sets the exit notice.
		XMLParser.parsePrizedBean("<winners><exit_notice>还有HH小时</exit_notice></winners>");
		assertEquals("还有HH小时", Const.exitNotice);
	}

	@Test
	public void onlyTheSignatureRejectionIsActedOn() {
		assertFalse(BB.isRight(BB.SIGN_ERROR));
		// Every other reply tried counts as right, the empty string included.
		for (String reply : new String[] {"1", "0", "-1", "2", ""}) {
			assertTrue(reply, BB.isRight(reply));
		}
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		BB.handleSign("-1", page);
		BB.handleSign("1", page);
		// Running a second of posted main-looper work shows that neither reply raised a toast or
		// finished the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(page.isFinishing());

		BB.handleSign(BB.SIGN_ERROR, page);
		// Less than the 2 s after which it closes the app (System.exit).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("签名错误，程序即将退出！", ShadowToast.getTextOfLatestToast());
	}
}
