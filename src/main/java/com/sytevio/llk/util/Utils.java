/*
 * Maps board cells to screen pixels and back for a board of Const.ROWS by Const.COLUMNS cells,
 * each 60 pixels, centred on the background grid. It also fills the board's flags from a level's
 * comma-separated row strings.
 */
package com.sytevio.llk.util;

import android.graphics.Point;

import com.sytevio.llk.bean.Item;

/**
 * 棋盘坐标换算和关卡数据读取
 */
public class Utils {
	// 与GameUI.addBg画的背景格子一致：格子宽高60(bg_frame1.png的高)，
	// 起点(bgStartX, bgStartY) = (-30, 0)，横向countY = 9格
	private static final int ITEM_WH = 60;
	private static final int BG_START_X = -30;
	private static final int BG_START_Y = 0;
	private static final int BG_COLUMNS = 9;
	// 棋盘(含外圈)放在背景的第1..11行(y 60..720)，在顶栏和底部时间条(y 694)之间
	private static final int BOARD_FIRST_ROW = 1;
	private static final int BOARD_ROWS = 11;

	/** 棋盘左上角第0列的x：按整格居中，使图标落在背景格子上 */
	private static int originX() {
		// Integer division centres by whole cells: with COLUMNS 7, (9-7)/2 = 1, so column 0 starts
		// at x = -30 + 60 = 30.
		return BG_START_X + (BG_COLUMNS - Const.COLUMNS) / 2 * ITEM_WH;
	}

	/** 棋盘第0行的y */
	private static int originY() {
		// With ROWS 8, (11-8)/2 = 1, so row 0 starts at y = (1+1)*60 = 120.
		return BG_START_Y + (BOARD_FIRST_ROW + (BOARD_ROWS - Const.ROWS) / 2) * ITEM_WH;
	}

	/**
	 * 第i行第j列格子左上角的屏幕坐标
	 */
	public static Point indexToScreen(int i, int j) {
		return new Point(originX() + j * ITEM_WH, originY() + i * ITEM_WH);
	}

	/**
	 * 屏幕坐标所在的格子，返回Point(行, 列)。棋盘外的点归到最近的外圈格子(外圈总是空的)，
	 * 因为调用处直接用它取items
	 */
	public static Point screenToIndex(int x, int y) {
		// floorDiv rounds down for negative offsets, so a point just left of the board gives
		// column -1, which is clamped to 0; plain division would have truncated it to 0 by chance.
		int row = Math.floorDiv(y - originY(), ITEM_WH);
		int col = Math.floorDiv(x - originX(), ITEM_WH);
		row = Math.max(0, Math.min(Const.ROWS - 1, row));
		col = Math.max(0, Math.min(Const.COLUMNS - 1, col));
		return new Point(row, col);
	}

	/**
	 * 把关卡的行字符串填进items的内圈(第1..ROWS-2行，第1..COLUMNS-2列)。
	 * 每行一个字符串，逗号分隔每列的标记，如"1,1,0,2,2,15"：0空，1-14图标，15石头(只有炸弹能消)
	 */
	public static void StringInfo2Items(Item[][] items, String[] rowsInfo) {
		for (int i = 0; i < rowsInfo.length; i++) {
			String[] flags = rowsInfo[i].trim().split(",");
			for (int j = 0; j < flags.length; j++) {
				// Indices are offset by one to skip the outer ring. rowsInfo must hold at most
				// ROWS-2 rows of at most COLUMNS-2 entries, or the index runs past the array.
				items[i + 1][j + 1].flag = Integer.parseInt(flags[j].trim());
			}
		}
	}
}
