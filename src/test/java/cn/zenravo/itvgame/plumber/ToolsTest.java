/*
 * Checks that setNumerics stores digits lowest first and returns the top index, and that getRand
 * stays within and reaches both bounds.
 */
package cn.zenravo.itvgame.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolsTest {
	@Test
	public void setNumericsSplitsTheScoreLeastSignificantFirst() {
		assertEquals(0, Tools.setNumerics(0));
		assertEquals(0, Tools.Numerics[0]);
		// 1205 has four digits, so the top index is 3 and Numerics holds 5, 0, 2, 1.
		assertEquals(3, Tools.setNumerics(1205));
		assertEquals(5, Tools.Numerics[0]);
		assertEquals(0, Tools.Numerics[1]);
		assertEquals(2, Tools.Numerics[2]);
		assertEquals(1, Tools.Numerics[3]);
	}

	@Test
	public void getRandKeepsToItsBoundsAndReachesBoth() {
		boolean[] seen = new boolean[4];
		// 2000 draws make missing either end of the four values very unlikely.
		for (int i = 0; i < 2000; i++) {
			int r = Tools.getRand(2, 5);
			assertTrue(r >= 2 && r <= 5);
			seen[r - 2] = true;
		}
		assertTrue(seen[0] && seen[3]);
	}
}
