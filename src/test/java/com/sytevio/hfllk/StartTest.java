package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.content.Context;

import com.sytevio.llk.ui.MenuUI1;

import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void firstStartGivesCoinsAndPropsAndShowsTitle() {
		start();
		SharedPreferences sp = activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
		assertEquals(1500, sp.getInt("money_count", 0));
		assertEquals(2, sp.getInt("dirCount2", 0));
		assertEquals(2, sp.getInt("refreshCount2", 0));
		assertEquals(1, sp.getInt("bombCount2", 0));
		assertEquals(1, activity.whichPage);
	}

	@Test
	public void playButtonOpensMainMenuWithCentredButtons() {
		startAtMainMenu();
		assertEquals(2, activity.whichPage);
		MenuUI1 menu = ui();
		TiledSprite help = field(menu, "helpSprite");
		assertEquals(240, help.getX() + help.getWidth() / 2, 0.5);
	}
}
