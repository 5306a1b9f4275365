package com.sytevio.hfllk;

import android.graphics.Point;

import com.sytevio.llk.bean.Item;
import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

/** Helpers of the level, game and arena tests: into a level as a player goes, tiles by cell. */
public abstract class GameBoardBase extends GameTestBase {

	/** Main menu, 海底世界, then the level select button of big level n (1-based); its board has landed. */
	protected GameUI openLevel(int n) {
		startAtMainMenu();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		Sprite[] buttons = field(ui(), "levelButtons");
		tap(buttons[n - 1]);
		idle(3);
		return ui();
	}

	protected Item[][] items() {
		return field(ui(), "items");
	}

	/** Taps the centre of cell (row i, column j). */
	protected void tapCell(int i, int j) {
		Point p = Utils.indexToScreen(i, j);
		tap(p.x + 30, p.y + 30);
	}

	protected List<Point> selected() {
		return field(ui(), "selected");
	}

	protected int score() {
		return StringUtil.getMoneyInt((String) field(ui(), "toScore"));
	}

	protected static int intField(Object owner, String name) {
		return (Integer) field(owner, name);
	}

	/** Empties the inner board (flags only) so a test can lay its own tiles. */
	protected void emptyBoard() {
		Item[][] items = items();
		for (int i = 1; i < items.length - 1; i++)
			for (int j = 1; j < items[0].length - 1; j++)
				items[i][j].flag = 0;
	}

	protected boolean die(GameUI game) {
		try {
			Method m = GameUI.class.getDeclaredMethod("die", boolean.class);
			m.setAccessible(true);
			return (Boolean) m.invoke(game, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
