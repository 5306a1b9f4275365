/*
 * Covers the first start and the move from the title to the main menu, with no server, so the
 * notice bar shows the local notices.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytevio.llk.bean.MyText;
import com.sytevio.llk.ui.MenuUI;
import com.sytevio.llk.ui.MenuUI1;
import com.sytevio.llk.util.Const;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;

/** J1 start, J2 title to main menu. No server runs here: the notice bar falls back to the local notices. */
public class StartTest extends GameTestBase {

	@Test
	public void firstStartGivesCoinsAndPropsAndShowsTitleSecondStartKeepsThem() {
		// The first start grants 1500 coins and props 2, 2 and 1, then opens page 1, the title,
		// with its play button centred on x 240.
		start();
		SharedPreferences sp = activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
		assertEquals(1500, sp.getInt("money_count", 0));
		assertEquals(2, sp.getInt("dirCount2", 0));
		assertEquals(2, sp.getInt("refreshCount2", 0));
		assertEquals(1, sp.getInt("bombCount2", 0));
		assertEquals("1500", Const.EN_MONEY);
		assertEquals(1, activity.whichPage);
		MenuUI title = ui();
		TiledSprite play = field(title, "playSprite");
		assertTrue(play.isVisible());
		assertEquals(240, play.getX() + play.getWidth() / 2, 0.5);

		// what the player spent and bought since stays on the next start
		sp.edit().putInt("money_count", 700).putInt("dirCount2", 5).commit();
		// A second start reads the saved values back, so EN_MONEY becomes "700" rather than the
		// grant.
		activity.finish();
		start();
		assertEquals(700, sp.getInt("money_count", 0));
		assertEquals(5, sp.getInt("dirCount2", 0));
		assertEquals(1, sp.getInt("bombCount2", 0));
		assertEquals("700", Const.EN_MONEY);
	}

	@Test
	public void playButtonOpensMainMenuWithCentredButtonsAndLocalNotices() {
		startAtMainMenu();
		assertEquals(2, activity.whichPage);
		MenuUI1 menu = ui();
		// Each menu button must be centred on x 240, within 0.5.
		for (String name : new String[] {"playSprite", "play1Sprite", "scoreSprite", "readSprite", "musicSprite", "helpSprite"}) {
			TiledSprite button = field(menu, name);
			assertEquals(name, 240, button.getX() + button.getWidth() / 2, 0.5);
		}

		waitFor(() -> notice() != null);
		MyText notice = notice();
		assertTrue(notice.getText().toString().startsWith("初次进入游戏，游戏会赠送您1500金币。"));
		// A smaller x after two seconds shows that the notice scrolls to the left.
		float x = notice.getX();
		idle(2);
		assertTrue("the notice scrolls to the left", notice.getX() < x);
	}

	/**
	 * Returns the first MyText child of noticeLayer, or null until the bar has been built.
	 */
	private MyText notice() {
		for (int i = 0; i < activity.noticeLayer.getChildCount(); i++) {
			IEntity child = activity.noticeLayer.getChildByIndex(i);
			if (child instanceof MyText) {
				return (MyText) child;
			}
		}
		return null;
	}
}
