/*
 * Drives Grids directly on a 7 by 7 board stored row by row in the static mainGrids, so cell (x,
 * y) is index y*7+x. Each test starts from the same board: horizontal pieces with one vertical
 * column from top to bottom, which forms a through path.
 */
package cn.zenravo.itvgame.plumber.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GridsTest {
	/**
	 * Piece codes as the tests use them: 0 a vertical pipe, 1 a horizontal one.
	 */
	private static final byte V = 0, H = 1;
	private Grids grids;

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start();
	}

	/** Horizontal pieces everywhere but a vertical column 3 from top to bottom. */
	@Before
	public void board() {
		// mainGrids and the score are static and shared, so they are reset before every test.
		grids = new Grids();
		Arrays.fill(Grids.mainGrids, H);
		for (int y = 0; y < 7; y++) {
			Grids.mainGrids[y * 7 + 3] = V;
		}
		GameCanvas.totalCurrScore = 0;
	}

	@Test
	public void turnStepsThroughTheFourRotationsOfItsGroup() {
		// Code 7 turns to 4, then 5, so a turn steps within a group of four and wraps; negative
		// cells are left as they are.
		Grids.mainGrids[0] = 7;
		grids.turn(0);
		assertEquals(4, Grids.mainGrids[0]);
		grids.turn(0);
		assertEquals(5, Grids.mainGrids[0]);
		Grids.mainGrids[1] = -1;
		Grids.mainGrids[2] = -2;
		grids.turn(1);
		grids.turn(2);
		assertEquals(-1, Grids.mainGrids[1]);
		assertEquals(-2, Grids.mainGrids[2]);
	}

	@Test
	public void flowMarksTellTopBottomAndThroughPaths() {
		// column 5 open from the top for three rows, column 6 from the bottom for three rows
		for (int y = 0; y < 3; y++) {
			Grids.mainGrids[y * 7 + 5] = V;
			Grids.mainGrids[(6 - y) * 7 + 6] = V;
		}
		// Colour codes checked here: 3 on the through path, 0 reached from the top only, 2 from
		// the bottom only, 1 from neither.
		grids.changeColor();
		for (int y = 0; y < 7; y++) {
			assertEquals(3, Grids.mainGridsColor[y * 7 + 3]);
			assertEquals(1, Grids.mainGridsColor[y * 7]);
			assertEquals(y < 3 ? 0 : 1, Grids.mainGridsColor[y * 7 + 5]);
			assertEquals(y > 3 ? 2 : 1, Grids.mainGridsColor[y * 7 + 6]);
		}
		assertTrue(grids.isHaveConnGrids());
		// Turning the top cell of column 3 breaks the only through path.
		grids.turn(3);
		grids.changeColor();
		assertFalse(grids.isHaveConnGrids());
	}

	@Test
	public void scoreMultiplierGrowsWithThePathLength() {
		grids.changeColor();
		// Seven path cells at 10 points each, multiplier 1.
		assertEquals(7 * 10, grids.getScore());
		assertEquals(1, Grids.SCORE_MULTIPLE_NUM);
		// three more columns of through pipes: 28 cells, multiplier 2
		for (int i = 0; i < 49; i++) {
			if (i % 7 < 3) {
				Grids.mainGrids[i] = V;
			}
		}
		grids.changeColor();
		assertEquals(28 * 10 * 2, grids.getScore());
		assertEquals(2, Grids.SCORE_MULTIPLE_NUM);
	}

	@Test
	public void aHeldPathBlastsScoresAndRefillsFromTheLeft() {
		grids.changeColor();
		// With these timers one cycle blasts the held path: 70 points scored, passWaitTime set to
		// -4 times rate, and the column's cells marked -2.
		Grids.lastConnTime = 0;
		Grids.passWaitTime = 30000;
		grids.cycle();
		assertEquals(70, GameCanvas.totalCurrScore);
		assertEquals(-4 * GameCanvas.rate, Grids.passWaitTime);
		for (int y = 0; y < 7; y++) {
			assertEquals(-2, Grids.mainGrids[y * 7 + 3]);
		}
		byte[] right = Arrays.copyOfRange(Grids.mainGrids, 0, 49);
		// Starting at blast frame 6, five more cycles finish the blast and refill the board.
		grids.curBlastFrame = 6;
		for (int i = 0; i < 5; i++) {
			grids.cycle();
		}
		for (int y = 0; y < 7; y++) {
			byte[] row = Arrays.copyOfRange(Grids.mainGrids, y * 7, y * 7 + 7);
			// the blasted column is gone, the three left of it moved right, new pieces came in
			assertArrayEquals(new byte[] {H, H, H}, Arrays.copyOfRange(row, 1, 4));
			assertArrayEquals(Arrays.copyOfRange(right, y * 7 + 4, y * 7 + 7), Arrays.copyOfRange(row, 4, 7));
			// New pieces entering on the left edge hold codes 2 to 12.
			assertTrue(row[0] >= 2 && row[0] <= 12);
		}
	}
}
