package cn.zenravo.itvgame.plumber.down;

import static cn.zenravo.itvgame.plumber.down.Host.awaitScreen;
import static cn.zenravo.itvgame.plumber.down.Host.get;
import static cn.zenravo.itvgame.plumber.down.Host.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The offline game through its canvas in the Headless host. */
public class GameCanvasTest {
	static final int UP = -1, DOWN = -2, SELECT = -5, SOFT_RIGHT = -7, KEY_0 = 48, KEY_3 = 51;
	private GameCanvas canvas;

	@Before
	public void start() throws Exception {
		canvas = Host.start("Is_Offline: Y");
		awaitScreen("1/2");
	}

	@After
	public void stop() throws Exception {
		Host.stop();
	}

	/**
	 * From the main menu's first item: down to the new round and into it, then, while it is paused,
	 * horizontal pieces everywhere (no path, nothing to refill), no score and the cursor top left.
	 */
	static void newRound() throws Exception {
		press(DOWN);
		press(SELECT);
		awaitScreen("2/1");
		press(KEY_3);
		awaitScreen("2/3");
		Arrays.fill(Grids.mainGrids, (byte) 1);
		Host.canvas.grids.changeColor();
		GameCanvas.totalCurrScore = 0;
		GameCanvas.currHighScore = 0;
		GameCanvas.curx = 0;
		GameCanvas.cury = 0;
		press(DOWN);
		awaitScreen("2/1");
	}

	@Test
	public void menuKeysWrapAndUpKeepsTheGameRunning() throws Exception {
		press(UP);
		assertEquals(4, get(canvas, "mainMenuPos"));
		press(UP);
		assertEquals(3, get(canvas, "mainMenuPos"));
		press(DOWN);
		press(DOWN);
		assertEquals(0, get(canvas, "mainMenuPos"));
	}

	@Test
	public void aRoundTurnsBlastsScoresAndEndsInTheRoundOverMenu() throws Exception {
		newRound();
		assertTrue(canvas.isGamePlaying);
		press(SELECT);
		assertEquals(2, Grids.mainGrids[0]);

		for (int y = 0; y < 7; y++) {
			Grids.mainGrids[y * 7 + 3] = 0;
		}
		Host.await(() -> GameCanvas.totalCurrScore == 70);
		// the blasted column clears and the board refills from the left
		Host.await(() -> {
			for (byte b : Grids.mainGrids) {
				if (b < 0) {
					return false;
				}
			}
			return Grids.mainGrids[3] == 1;
		});

		Grids.passWaitTime = Grids.totalWaitTime;
		awaitScreen("2/5/1");
		assertEquals(70, GameCanvas.currHighScore);
		press(SELECT);
		awaitScreen("2/1");
		assertEquals(0, GameCanvas.totalCurrScore);
	}

	@Test
	public void pauseResumeAndBackToTheMenuKeepingTheRound() throws Exception {
		newRound();
		press(KEY_3);
		awaitScreen("2/3");
		press(DOWN);
		awaitScreen("2/1");
		Grids round = canvas.grids;
		press(KEY_0);
		awaitScreen("1/2");
		assertEquals(0, get(canvas, "mainMenuPos"));
		press(SELECT);
		awaitScreen("2/1");
		assertSame(round, canvas.grids);
	}

	@Test
	public void helpShowsItsBackButtonAndGoesBack() throws Exception {
		press(UP);
		press(UP);
		press(UP);
		press(SELECT);
		awaitScreen("5");
		Host.await(() -> get(canvas, "helpImg") != null);
		assertNotNull(canvas.backBtnSprite);
		press(SOFT_RIGHT);
		awaitScreen("1/2");
	}

	@Test
	public void rankingOpensFromTheMenuAndGoesBack() throws Exception {
		press(UP);
		press(UP);
		press(SELECT);
		awaitScreen("3/1");
		press(KEY_0);
		awaitScreen("1/2");
	}

	@Test
	public void quittingMidRoundSavesItAndContinueBringsItBack() throws Exception {
		quitMidRoundAndContinue("Is_Offline: Y");
	}

	/**
	 * Quits from the menu with a round under way, starts the game again with the given properties
	 * and continues: the round's board, score and played time come back from where it was saved.
	 */
	static void quitMidRoundAndContinue(String... properties) throws Exception {
		newRound();
		byte[] board = new byte[49];
		for (int i = 0; i < 49; i++) {
			board[i] = (byte) (i % 2 == 0 ? 1 : 3);
		}
		System.arraycopy(board, 0, Grids.mainGrids, 0, 49);
		GameCanvas.totalCurrScore = 1230;
		GameCanvas.gameStartTimeMillis = System.currentTimeMillis() - 30000;
		press(KEY_0);
		awaitScreen("1/2");
		press(KEY_0);
		Host.await(() -> !Host.canvas.isRunning);
		Thread.sleep(500);

		GameCanvas.totalCurrScore = 0;
		DossierRms.totalScore = 0;
		Arrays.fill(Grids.mainGrids, (byte) 0);
		Arrays.fill(DossierRms.mainGrids, (byte) 0);
		Host.start(properties);
		awaitScreen("1/2");
		press(SELECT);
		awaitScreen("2/1");
		assertEquals(1230, GameCanvas.totalCurrScore);
		assertTrue(Arrays.equals(board, Grids.mainGrids));
		assertTrue(System.currentTimeMillis() - GameCanvas.gameStartTimeMillis >= 30000);
	}
}
