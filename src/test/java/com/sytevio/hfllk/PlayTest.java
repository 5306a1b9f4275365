/*
 * Plays through level select, a level 1 board with its props and pause, and a full arena game,
 * reading the board, score texts and timers through reflection. Most tests open level 1 with
 * openLevel, change tile flags in the live Item grid, tap cells by index and idle the engine so
 * that drops, clears and timers run before the checks. The arena test needs a saved name and a
 * connected network to reach the game, and it matches its board against the levels in
 * lvl/level_all.xml.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.ui.LevelUI;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.Utils;
import com.sytevio.llk.util.XMLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** One test per job: J9 level select, J10 play, J11 props, J12 pause, J16 the arena game. */
public class PlayTest extends GameBoardBase {

	@Test
	public void seaWorldShowsLevelsAndOnlyThePlayableOneStartsAGame() {
		startAtMainMenu();
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		assertEquals(3, activity.whichPage);
		LevelUI levelUI = ui();
		// The level page's state per level: on a first run level 0 holds 2 (playable), levels 1 to
		// 11 hold 1 (shown, not playable) and the rest 0.
		int[] levels = field(levelUI, "levels");
		int[] firstRun = new int[20];
		Arrays.fill(firstRun, 0, 12, 1);
		firstRun[0] = 2;
		assertTrue(Arrays.equals(firstRun, levels));
		Sprite[] buttons = field(levelUI, "levelButtons");
		// Only the playable level's button carries its number as a child.
		assertEquals(1, buttons[0].getChildCount());// its number shows
		assertEquals(0, buttons[1].getChildCount());
		// The same values are stored as level_N in level_data.
		SharedPreferences sp = activity.getSharedPreferences("level_data", Context.MODE_PRIVATE);
		assertEquals(2, sp.getInt("level_0", 0));
		assertEquals(1, sp.getInt("level_11", 0));
		assertEquals(0, sp.getInt("level_12", 0));

		tap(buttons[1]);// shown, not playable
		idle(1);
		assertEquals(3, activity.whichPage);
		assertNull(ShadowDialog.getLatestDialog());

		tap(buttons[0]);
		idle(1);
		assertEquals(6, activity.whichPage);
		assertTrue(ui() instanceof GameUI);
		// A game started from level select sets Const.isMeinvMode; the arena test sees it false.
		assertTrue(Const.isMeinvMode);
	}

	@Test
	public void level1DropsInAndOnlyLinkedEqualTilesClear() {
		GameUI game = openLevel(1);
		Item[][] items = items();
		assertEquals(6, Const.ROWS);// level_1.xml: 4 x 5 inside an empty ring
		assertEquals(7, Const.COLUMNS);
		// Row 2's five inner tiles read left to right, skipping column 0 of the ring.
		int[] row2 = new int[5];
		for (int j = 0; j < 5; j++)
			row2[j] = items[2][j + 1].flag;
		assertTrue(Arrays.equals(new int[] {13, 6, 6, 5, 5}, row2));
		// A tile has landed when its sprite's y equals its cell's screen y.
		Point cell22 = Utils.indexToScreen(2, 2);
		assertEquals(cell22.y, items[2][2].iconSprite.getY(), 0.5);// landed
		assertTrue(items[2][2].iconSprite.isVisible());

		// Flag 15 marks a stone.
		items[1][5].flag = 15;
		tapCell(1, 5);
		assertTrue("a stone cannot be picked", selected().isEmpty());

		tapCell(3, 1);// 10 and 10 with no path of two turns
		tapCell(4, 2);
		assertEquals(10, items[3][1].flag);
		assertEquals(10, items[4][2].flag);
		// A tap on an equal tile that does not link moves the selection to it instead of clearing.
		assertEquals(Arrays.asList(new Point(4, 2)), selected());
		tapCell(2, 2);
		assertEquals(Arrays.asList(new Point(2, 2)), selected());
		// Moving the selection returns the old tile's sprite to scale 1.
		assertEquals(1f, items[4][2].iconSprite.getScaleX(), 0.001);

		tapCell(2, 3);// the neighbouring 6
		idle(1);
		assertEquals(0, items[2][2].flag);
		assertEquals(0, items[2][3].flag);
		// A plain clear scores 100.
		assertEquals(100, score());

		// the 3s above and below the emptied cell link through it; the lightning crosses it
		tapCell(1, 2);
		// The second tap lands 30 px into cell (3, 2) from its screen corner and is checked at
		// once, before idle lets play go on.
		Point p = Utils.indexToScreen(3, 2);
		touch(android.view.MotionEvent.ACTION_DOWN, p.x + 30, p.y + 30);
		idle(0.05);
		touch(android.view.MotionEvent.ACTION_UP, p.x + 30, p.y + 30);
		// The lightning animation sits at the emptied cell (2, 2) that the route crosses.
		assertTrue(hasAnimationAt((IEntity) field(game, "layer"), cell22));
		idle(1);
		assertEquals(0, items[1][2].flag);
		assertEquals(0, items[3][2].flag);
		assertEquals(200, score());
		Text scoreText = field(game, "scoreText");
		assertEquals("得分 200", scoreText.getText().toString());
		assertTrue(((Sprite) field(game, "timeBarSprite")).getScaleX() < 1);// the timer bar runs
	}

	/**
	 * Looks for an AnimatedSprite child of the layer at exactly the given screen point; the
	 * coordinates are compared with ==, so the sprite must sit on the point exactly.
	 */
	private static boolean hasAnimationAt(IEntity layer, Point p) {
		for (int i = 0; i < layer.getChildCount(); i++) {
			IEntity e = layer.getChildByIndex(i);
			if (e instanceof AnimatedSprite && e.getX() == p.x && e.getY() == p.y)
				return true;
		}
		return false;
	}

	@Test
	public void propsClearRefreshAndBombAndTheirCountsAreSavedOnLeaving() {
		GameUI game = openLevel(1);
		Item[][] items = items();
		// Two stones are laid for the bomb to remove later.
		items[1][1].flag = 15;
		items[4][5].flag = 15;

		// The dir prop clears one pair for 150 points, so the 20 filled inner cells, stones
		// included, drop to 18.
		tap((Entity) field(game, "dirButton"));
		idle(1);
		assertEquals(150, score());
		assertEquals(18, tiles(items).size());
		assertEquals("1", ((Text) field(game, "dirCountText")).getText().toString());

		// The tiles and a copy of each row, taken to compare with the board after the refresh.
		List<Integer> before = tiles(items);
		Item[][] old = new Item[items.length][];
		for (int i = 0; i < items.length; i++)
			old[i] = items[i].clone();
		tap((Entity) field(game, "refreshButton"));
		assertEquals(before, tiles(items));// the same tiles
		assertFalse(Arrays.deepEquals(old, items));// in other cells
		// Each tile's sprite is moved to its new cell's x.
		for (int i = 1; i < items.length - 1; i++)
			for (int j = 1; j < items[0].length - 1; j++)
				if (items[i][j].flag > 0)
					assertEquals(Utils.indexToScreen(i, j).x, items[i][j].iconSprite.getX(), 0.5);
		// After the refresh the board still has a pair that links.
		assertFalse(die(game));
		assertEquals("1", ((Text) field(game, "refreshCountText")).getText().toString());

		// One bomb removes both stones: 18 tiles become 16, with no 15 left.
		tap((Entity) field(game, "bombButton"));
		idle(1);
		assertEquals(16, tiles(items).size());
		assertFalse(tiles(items).contains(15));
		assertEquals("0", ((Text) field(game, "bombCountText")).getText().toString());

		// Leaving through the in-game menu returns to level select (page 3) and saves the counts
		// left: dir 1, refresh 1, bomb 0.
		tap((Entity) field(game, "menuButton"));
		idle(1);
		tap((Entity) field(game, "menuExitButton"));
		idle(1);
		assertEquals(3, activity.whichPage);
		SharedPreferences sp = activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
		assertEquals(1, sp.getInt("dirCount2", -1));
		assertEquals(1, sp.getInt("refreshCount2", -1));
		assertEquals(0, sp.getInt("bombCount2", -1));
	}

	/** The flags of the inner cells that hold a tile, sorted. */
	private static List<Integer> tiles(Item[][] items) {
		List<Integer> flags = new ArrayList<>();
		for (int i = 1; i < items.length - 1; i++)
			for (int j = 1; j < items[0].length - 1; j++)
				if (items[i][j].flag > 0)
					flags.add(items[i][j].flag);
		// sort(null) uses the natural order, so the same tiles in other cells give equal lists.
		flags.sort(null);
		return flags;
	}

	@Test
	public void pauseHidesTheBoardAndStopsTheTimerUntilATap() {
		GameUI game = openLevel(1);
		Item[][] items = items();
		tap((Entity) field(game, "pauseButton"));
		idle(1);
		assertTrue(game.isGamePaused);
		// Pausing shrinks each tile's sprite to scale 0, hiding the board.
		assertEquals(0f, items[1][1].iconSprite.getScaleX(), 0.001);
		// curTime and the bar scale are taken so as to check that both stand still through 5 s of
		// pause.
		int time = intField(game, "curTime");
		float bar = ((Sprite) field(game, "timeBarSprite")).getScaleX();
		idle(5);
		assertEquals(time, intField(game, "curTime"));
		assertEquals(bar, ((Sprite) field(game, "timeBarSprite")).getScaleX(), 0.0001);

		// A tap in the middle of the screen resumes: the tiles return to scale 1 and the clock
		// runs again.
		tap(240, 400);
		idle(1);
		assertFalse(game.isGamePaused);
		assertEquals(1f, items[1][1].iconSprite.getScaleX(), 0.001);
		idle(3);
		assertTrue(intField(game, "curTime") < time);
	}

	@Test
	public void arenaPlaysSixMinutesUnderThePlayersNameThenAsksToUpload() throws Exception {
		// a name registered before, as InputUI stores it
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("username", Context.MODE_PRIVATE)
				.edit().putString("user_name", "海豚").commit();
		// The arena needs a network and a name saved under user_name in the username preferences.
		Launch.connectNetwork();
		startAtMainMenu();
		tap((Entity) field(ui(), "play1Sprite"));
		idle(1);
		assertEquals(5, activity.whichPage);
		tap((Entity) field(ui(), "playSprite"));
		idle(1);
		assertEquals(6, activity.whichPage);
		assertFalse(Const.isMeinvMode);
		GameUI game = ui();
		assertEquals("海豚", ((Text) field(game, "levelText")).getText().toString());
		// The arena clock starts above 355 s, and is_today_jj is set to true in game_data_info.
		assertTrue(intField(game, "curTime") > 355);
		assertTrue(activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE).getBoolean("is_today_jj", false));
		// The board must equal one of the boards listed in level_all.xml.
		assertTrue(isGridOf(XMLParser.parseXML(activity.getAssets().open("lvl/level_all.xml")), items()));

		// The clock ends between 355 and 361 s, and the lose state 2 follows.
		idle(355);
		assertEquals(0, game.winOrLose);
		idle(6);
		assertEquals(2, game.winOrLose);
		// A tap near the top, at (240, 60), brings up the frame asking whether to upload the
		// score, with its yes button shown and the game's own whichPage at 4.
		tap(240, 60);
		idle(1);
		Sprite upload = field(game, "frameBg2Sprite");
		assertEquals(0f, upload.getX(), 0.5);
		assertEquals("是否上传积分？", ((Text) upload.getChildByTag(10)).getText().toString());
		assertTrue(((Sprite) field(game, "yesSprite")).isVisible());
		assertEquals(4, intField(game, "whichPage"));
	}

	/**
	 * For each level, builds a grid the size of rowsCount x colsCount plus a ring of empty Items
	 * and fills it from the level's row strings. Returns true at the first grid whose size and
	 * every flag match the live board; an empty list gives false.
	 */
	private static boolean isGridOf(List<LevelInfo> levels, Item[][] items) {
		for (LevelInfo level : levels) {
			Item[][] grid = new Item[level.getRowsCount() + 2][level.getColsCount() + 2];
			for (Item[] row : grid)
				for (int j = 0; j < row.length; j++)
					row[j] = new Item();
			Utils.StringInfo2Items(grid, level.getRowsInfo());
			// A size mismatch skips the flag loop, and a differing row stops it before the next
			// row.
			boolean same = grid.length == items.length && grid[0].length == items[0].length;
			for (int i = 0; same && i < grid.length; i++)
				for (int j = 0; j < grid[0].length; j++)
					same &= grid[i][j].flag == items[i][j].flag;
			if (same)
				return true;
		}
		return false;
	}
}
