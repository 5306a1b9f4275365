/*
 * Checks, under Robolectric, that Utils.screenToIndex maps pixels of each cell back to the row and
 * column that Utils.indexToScreen placed it at, for two board sizes, and that the playable tiles
 * fit a 480 by 720 screen.
 */
package com.sytevio.llk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** Boards as GameUI sizes them: the level's rows and columns plus an empty ring. */
	@Test
	public void screenToIndexInvertsIndexToScreenOnEveryCell() {
		int[][] levels = {{4, 5}, {9, 7}};
		for (int[] level : levels) {
			Const.ROWS = level[0] + 2;
			Const.COLUMNS = level[1] + 2;
			for (int i = 0; i < Const.ROWS; i++) {
				for (int j = 0; j < Const.COLUMNS; j++) {
					Point p = Utils.indexToScreen(i, j);
					// Offsets 0, 30 and 59 probe a cell's corner, middle and far pixel, so each
					// cell must span at least 60 pixels from its screen point.
					for (int d : new int[] {0, 30, 59}) {
						Point cell = Utils.screenToIndex(p.x + d, p.y + d);
						assertEquals(i, cell.x);
						assertEquals(j, cell.y);
					}
				}
			}
			Point first = Utils.indexToScreen(1, 1), last = Utils.indexToScreen(Const.ROWS - 2, Const.COLUMNS - 2);
			assertTrue("tiles on screen", first.x >= 0 && last.x + 60 <= 480 && first.y >= 60 && last.y + 60 <= 720);
		}
		// Resets the shared static board size so later tests start from zero.
		Const.ROWS = 0;
		Const.COLUMNS = 0;
	}
}
