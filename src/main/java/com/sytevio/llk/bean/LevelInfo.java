/*
 * Collects a level's row strings in order; rowsCount must be set and initArray called before
 * putString2Array is used.
 */
package com.sytevio.llk.bean;

import java.util.Arrays;

public class LevelInfo {
	// 保存文件中读取到的关卡信息
	private String[] rowsInfo;
	private int rowsCount;
	private int colsCount;
	// 保存string的index;
	private int index;

	public String[] getRowsInfo() {
		return rowsInfo;
	}

	public void setRowsInfo(String[] rowsInfo) {
		this.rowsInfo = rowsInfo;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public int getColsCount() {
		return colsCount;
	}

	public void setColsCount(int colsCount) {
		this.colsCount = colsCount;
	}

	/**
	 * With a count of zero or less, no array is made, and putString2Array then stores nothing.
	 */
	public void initArray() {
		if (rowsCount > 0) {
			rowsInfo = new String[rowsCount];
		}
	}

	/**
	 * Fills slots in call order; once rowsCount strings are stored, further strings are dropped,
	 * and index is never reset.
	 */
	public void putString2Array(String infoStr) {
		if (index < rowsCount) {
			rowsInfo[index] = infoStr;
			index++;
		}
	}

	@Override
	public String toString() {
		return "LevelInfo [rawsInfo=" + Arrays.toString(rowsInfo)
				+ ", rowsCount=" + rowsCount + ", colsCount=" + colsCount + "]";
	}
}
