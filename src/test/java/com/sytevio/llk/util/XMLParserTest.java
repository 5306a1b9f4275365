/*
 * Reads the bundled asset lvl/level_1.xml through XMLParser.parseXML. It checks the grids it
 * returns (their count, size and row strings) and the count it stores in Const.LEVEL_GIRL_COUNT.
 */
package com.sytevio.llk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sytevio.llk.bean.LevelInfo;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

	@Test
	public void parsesLevelFileIntoGridsAndGirlCount() throws Exception {
		// Zeroed first, so the 2 asserted below must come from this parse and not from an earlier
		// test.
		Const.LEVEL_GIRL_COUNT = 0;
		List<LevelInfo> grids;
		try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open("lvl/level_1.xml")) {
			grids = XMLParser.parseXML(is);
		}
		assertEquals(2, Const.LEVEL_GIRL_COUNT);
		assertEquals(2, grids.size());
		LevelInfo first = grids.get(0);
		assertEquals(4, first.getRowsCount());
		assertEquals(5, first.getColsCount());
		// Each row comes back as one comma-separated string, one number per column.
		assertArrayEquals(new String[] {"13,3,13,6,13", "13,6,6,5,5", "10,3,6,5,3", "5,10,10,3,10"}, first.getRowsInfo());
		assertEquals("7,7,10,13,5", grids.get(1).getRowsInfo()[0]);
		assertEquals("5,6,13,13,13", grids.get(1).getRowsInfo()[3]);
	}
}
