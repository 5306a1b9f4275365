/*
 * Checks the game's linking, dead-board, level-advance, time-out and prop rules by writing tile
 * flags straight into a live level board. Each test then either calls GameUI.link directly or taps
 * cells and lets the engine run. Each test opens a level, usually empties the board, lays the
 * tiles it needs and reads private state (the link path, level counters, frames) by reflection.
 * Cells are indexed row then column; row and column 0 and the last row and column form the empty
 * outer ring that routes may cross.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.sytevio.llk.bean.Item;
import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;

/** The rules J10-J11 rest on, on a live level 1 board (6 x 7 with its empty ring). */
public class GameRulesTest extends GameBoardBase {

	/**
	 * The page under test, set by openLevel at the start of each test and used by link and path.
	 */
	private GameUI game;

	/**
	 * Sets the flag of each listed cell to flag. Cells come as row, column pairs, so lay(1, 2, 1,
	 * 2, 4) marks (2, 1) and (2, 4); an odd count would read past the array.
	 */
	private void lay(int flag, int... cells) {
		Item[][] items = items();
		for (int k = 0; k < cells.length; k += 2)
			items[cells[k]][cells[k + 1]].flag = flag;
	}

	/**
	 * Asks the game whether the two cells link, passing false as the third argument; a true result
	 * also leaves the route in the game's path field.
	 */
	private boolean link(int i1, int j1, int i2, int j2) {
		return game.link(new Point(i1, j1), new Point(i2, j2), false);
	}

	/**
	 * The route of the last link attempt: its two ends plus each turning point, so a straight link
	 * has 2 points, one turn 3 and two turns 4.
	 */
	private List<Point> path() {
		return field(game, "path");
	}

	@Test
	public void linkStraightAndWithOneTurn() {
		game = openLevel(1);
		emptyBoard();
		lay(1, 2, 1, 2, 4);
		assertTrue(link(2, 1, 2, 4));// along a row over empty cells
		assertEquals(Arrays.asList(new Point(2, 1), new Point(2, 4)), path());
		emptyBoard();
		lay(1, 1, 1, 4, 1);
		assertTrue(link(1, 1, 4, 1));// along a column
		assertEquals(2, path().size());
		lay(2, 2, 1);
		// With a 2 at (2, 1) blocking the column, the route leaves column 1 and rejoins it, two
		// turns, hence 4 points.
		assertTrue(link(1, 1, 4, 1));// a tile between makes them go round it
		assertEquals(4, path().size());
		assertFalse(link(1, 1, 2, 1));// unequal tiles never link
		assertFalse(link(1, 1, 1, 1));// nor a tile with itself

		emptyBoard();
		lay(1, 1, 1, 3, 3);
		assertTrue(link(1, 1, 3, 3));// turning at (1, 3)
		assertEquals(Arrays.asList(new Point(1, 1), new Point(1, 3), new Point(3, 3)), path());
		// Filling (1, 3) with a 5 forces the other one-turn corner.
		lay(5, 1, 3);
		assertTrue(link(1, 1, 3, 3));// or at (3, 1)
		assertEquals(Arrays.asList(new Point(1, 1), new Point(3, 1), new Point(3, 3)), path());
	}

	@Test
	public void linkWithTwoTurnsAroundTheRingAndBlocked() {
		game = openLevel(1);
		emptyBoard();
		lay(1, 1, 1, 3, 3);
		// With both one-turn corners filled, the link takes two turns through row 2, between the
		// two tiles.
		lay(5, 1, 3, 3, 1);// both corners taken
		assertTrue(link(1, 1, 3, 3));
		assertEquals(Arrays.asList(new Point(1, 1), new Point(2, 1), new Point(2, 3), new Point(3, 3)), path());

		emptyBoard();
		lay(1, 1, 1, 1, 5);// the ends of the top row, walled in below
		// The 2s at (1, 2), (1, 3), (1, 4), (2, 1) and (2, 5) fence the pair in from below and
		// between, leaving only row 0 of the ring.
		lay(2, 1, 2, 1, 3, 1, 4, 2, 1, 2, 5);
		assertTrue(link(1, 1, 1, 5));// over the empty ring above the board
		assertEquals(Arrays.asList(new Point(1, 1), new Point(0, 1), new Point(0, 5), new Point(1, 5)), path());

		emptyBoard();
		lay(1, 1, 1, 4, 1);// the ends of the left column, walled in on the right
		lay(2, 2, 1, 3, 1, 1, 2, 4, 2);
		assertTrue(link(4, 1, 1, 1));// along the ring on the left
		assertEquals(Arrays.asList(new Point(4, 1), new Point(4, 0), new Point(1, 0), new Point(1, 1)), path());

		emptyBoard();
		lay(1, 1, 1, 2, 2);
		lay(2, 1, 2, 2, 1);
		// Each 1 is boxed in by the 2s on the other diagonal, so no route of at most two turns
		// exists, and a failed link leaves path empty.
		assertFalse(link(1, 1, 2, 2));// three turns at least
		assertTrue(path().isEmpty());
		assertFalse(link(1, 2, 2, 1));
	}

	@Test
	public void aDeadBoardIsFoundAndReshuffledAfterAClear() {
		game = openLevel(1);
		emptyBoard();
		lay(1, 1, 1, 2, 2);
		lay(2, 1, 2, 2, 1);
		lay(15, 4, 1, 4, 2);// stones never link
		// die reports a board on which no pair links; here the 1s and 2s block each other and the
		// stones never count.
		assertTrue(die(game));
		lay(3, 4, 4, 4, 5);
		assertFalse(die(game));

		// Clearing the only linkable pair leaves the board dead again, so the game has to
		// reshuffle it within the second of idle.
		tapCell(4, 4);
		tapCell(4, 5);
		idle(1);
		Item[][] items = items();
		// One counter per flag from 0 to 15; the reshuffle must keep the same tiles (two each of
		// 1, 2 and 15, no 3s) and show every tile.
		int[] count = new int[16];
		for (int i = 1; i < items.length - 1; i++)
			for (int j = 1; j < items[0].length - 1; j++) {
				count[items[i][j].flag]++;
				if (items[i][j].flag > 0)
					assertTrue(items[i][j].iconSprite.isVisible());
			}
		assertEquals(2, count[1]);
		assertEquals(2, count[2]);
		assertEquals(2, count[15]);
		assertEquals(0, count[3]);
		assertFalse(die(game));
	}

	@Test
	public void smallLevelsThenTheBigLevelWinPaysCoinsAndOpensLevel2() {
		game = openLevel(1);
		emptyBoard();
		// Level 1's first board is left with one pair; clearing it moves on to the level's second
		// board.
		lay(6, 2, 2, 2, 3);
		lay(15, 1, 1);// a stone left does not hold the level
		tapCell(2, 2);
		tapCell(2, 3);
		idle(2);
		assertEquals(2, intField(game, "curLevel"));
		assertEquals(7, items()[1][1].flag);// level_1.xml's second board
		assertEquals(13, items()[1][4].flag);
		assertEquals("关卡 01-02", ((Text) field(game, "levelText")).getText().toString());

		emptyBoard();
		lay(7, 1, 1, 1, 2);
		// Coins before the win, read so that the reward can be checked as a difference.
		int coins = StringUtil.getMoneyInt(Const.EN_MONEY);
		tapCell(1, 1);
		tapCell(1, 2);
		idle(1);
		// winOrLose 1 marks the win, and the win frame has slid in to x 0.
		assertEquals(1, game.winOrLose);
		Sprite win = field(game, "winFrame");
		assertEquals(0f, win.getX(), 0.5);
		int reward = intField(game, "curTime");// level 1 pays a coin a second left
		assertEquals("+" + reward, ((Text) win.getChildByTag(901)).getText().toString());
		assertEquals(coins + reward, StringUtil.getMoneyInt(Const.EN_MONEY));
		// level_1 stored as 2 marks the next level as playable, the value level_0 holds when it is
		// open.
		assertEquals(2, activity.getSharedPreferences("level_data", Context.MODE_PRIVATE).getInt("level_1", 0));

		// A tap on the win frame goes on to the next level: the frame hides, bigLevel becomes 2
		// and level_2's first board is laid.
		tap(240, 400);
		idle(3);
		assertEquals(0, game.winOrLose);
		assertFalse(win.isVisible());
		assertTrue(((Sprite) field(game, "bgS1")).isVisible());// the next picture
		assertEquals(2, intField(game, "bigLevel"));
		assertEquals(14, items()[1][1].flag);// level_2.xml's first board
		assertEquals(12, items()[2][5].flag);
		assertEquals("关卡 02-01", ((Text) field(game, "levelText")).getText().toString());
	}

	@Test
	public void aLargerBoardReplacesTheLastOne() {
		// The preferences are seeded as after a level 1 win, so that openLevel(2) can enter level
		// 2.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("level_data", Context.MODE_PRIVATE).edit()
				.putInt("is_inited", 1).putInt("level_0", 2).putInt("level_1", 2).commit();
		game = openLevel(2);
		assertEquals(6, Const.ROWS);// level_2.xml: 4 x 5, then 6 x 5
		emptyBoard();
		lay(6, 2, 2, 2, 3);
		tapCell(2, 2);
		tapCell(2, 3);
		idle(3);
		// Const.ROWS counts the two ring rows, so the second board's 6 inner rows give 8.
		assertEquals(8, Const.ROWS);
		assertEquals(6, items()[1][1].flag);
		assertEquals(12, items()[6][5].flag);
		assertTrue(items()[6][5].iconSprite.isVisible());
		assertTrue(game.isCanUseProps);// landed
	}

	@Test
	public void runningOutOfTimeShowsTheLoseFrame() {
		game = openLevel(1);
		// Level 1's clock ends between 115 and 121 s after opening; winOrLose 2 marks the loss,
		// with the lose frame slid to x 0.
		idle(115);
		assertEquals(0, game.winOrLose);
		idle(6);
		assertEquals(2, game.winOrLose);
		Sprite lose = field(game, "frameBg2Sprite");
		assertEquals(0f, lose.getX(), 0.5);
		assertEquals("游戏失败！", ((Text) lose.getChildByTag(10)).getText().toString());
	}

	@Test
	public void propsWaitForTheBoardAndForACountAndTheCompassBonusIsForOneClear() {
		startAtMainMenu();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		tap(((Sprite[]) field(ui(), "levelButtons"))[0]);
		game = ui();
		Entity dir = field(game, "dirButton"), bomb = field(game, "bombButton");
		// The prop is not used while the tiles are still falling, so its count stays at 2.
		tap(dir);// the tiles are still falling
		assertEquals("2", ((Text) field(game, "dirCountText")).getText().toString());
		idle(3);
		tap(dir);
		idle(1);
		// The dir prop's clear scores 150; the next ordinary clear adds only 100, so its bonus
		// lasts one clear.
		assertEquals(150, score());
		emptyBoard();
		lay(6, 2, 2, 2, 3);
		lay(1, 4, 4, 4, 5);
		tapCell(2, 2);
		tapCell(2, 3);
		idle(1);
		assertEquals(250, score());// a plain clear again

		// The single bomb empties the stone at (4, 1); once the count reads 0, a second bomb
		// leaves the stone at (3, 1).
		lay(15, 4, 1);
		tap(bomb);
		idle(1);
		assertEquals(0, items()[4][1].flag);
		lay(15, 3, 1);
		tap(bomb);// none left
		idle(1);
		assertEquals(15, items()[3][1].flag);
		assertEquals("0", ((Text) field(game, "bombCountText")).getText().toString());
	}
}
