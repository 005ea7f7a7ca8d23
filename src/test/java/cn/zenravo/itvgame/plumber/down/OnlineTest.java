/*
 * Runs the game against a local GameServer over HTTP, checking the ranking upload, a refused then
 * accepted purchase, a stored best surviving a lower session, and a mid-round save restored from
 * the server. Each test starts the midlet with Service_Location pointed at that server and stops
 * it afterwards; static canvas fields outlive each test, so the purchase test resets them.
 */
package cn.zenravo.itvgame.plumber.down;

import static cn.zenravo.itvgame.plumber.down.Host.awaitScreen;
import static cn.zenravo.itvgame.plumber.down.Host.get;
import static cn.zenravo.itvgame.plumber.down.Host.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zenravo.itvgame.model.GameAttainment;
import cn.zenravo.itvgame.model.GameRanking;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.GameServer;

/** The game's online paths through the game server stand-in on a free localhost port. */
public class OnlineTest {
	/**
	 * Key code used to move to the second option of the failure screen.
	 */
	private static final int RIGHT = -4;
	/** Test code alone makes the stand-in's billing pay. */
	private static volatile boolean paid = false;
	private static HttpServer server;
	private static String location;

	@BeforeClass
	public static void startServer() throws Exception {
		// refuse is overridden so that setting paid lets purchases through; otherwise the server's
		// own refusal stands.
		server = new GameServer() {
			protected String refuse() {
				return paid ? null : super.refuse();
			}
		}.listen(0, "/9city/servlet/GameServlet");
		// Port 0 lets the system pick a free port; the result is a JAD property line for
		// Host.start.
		location = "Service_Location: http://localhost:" + server.getAddress().getPort() + "/9city/servlet/GameServlet";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void stop() throws Exception {
		Host.stop();
	}

	@Test
	public void rankingUploadsTheBestScoreAndShowsTheListAndOwnRank() throws Exception {
		GameCanvas canvas = Host.start(location);
		awaitScreen("1/2");
		// A best of 500 set before opening the ranking screen becomes the uploaded entry.
		GameCanvas.currHighScore = 500;
		press(GameCanvasTest.UP);
		press(GameCanvasTest.UP);
		press(GameCanvasTest.SELECT);
		awaitScreen("3/1");
		GameRanking[] list = (GameRanking[]) get(canvas.ranking, "gameRankingArray");
		assertEquals(500, list[0].getScores());
		assertEquals(GameCanvas.userId, list[0].getUserId());
		assertEquals(1, ((GameAttainment) get(canvas.ranking, "myGameAttainment")).getRanking());
		assertEquals(500, GameCanvas.lastHighScore);
	}

	@Test
	public void purchaseFailsUnpaidAndGoesBackIntoTheRoundOncePaid() throws Exception {
		// A trial time of 0 sends a new round to the purchase prompt, screen 7/1/0.
		GameCanvas canvas = Host.start(location, "Try_Play_Time: 0");
		awaitScreen("1/2");
		press(GameCanvasTest.DOWN);
		press(GameCanvasTest.SELECT);
		awaitScreen("7/1/0");
		press(GameCanvasTest.SELECT);
		awaitScreen("7/1/5");
		assertTrue(!GameCanvas.isPaidToPlay);

		paid = true;
		// RIGHT highlights the second failure option, back to the menu.
		press(RIGHT);
		press(GameCanvasTest.SELECT);
		awaitScreen("1/2");
		assertEquals(0, GameCanvas.TRY_PLAY_TIME);
		press(GameCanvasTest.SELECT);
		awaitScreen("7/1/0");
		press(GameCanvasTest.SELECT);
		awaitScreen("2/1");
		Thread.sleep(500);
		awaitScreen("2/1");
		assertTrue(GameCanvas.isPaidToPlay);
		// Both flags are static, so they are reset for the tests that follow.
		paid = false;
		GameCanvas.isPaidToPlay = false;
	}

	@Test
	public void aLaterSessionsLowerBestLeavesTheStoredBestWhenItQuitsMidRound() throws Exception {
		Host.start(location, "Account_Id: 10001");
		awaitScreen("1/2");
		GameAttainment best = new GameAttainment();
		best.setAttainmentId(GameCanvas.attainmentId);
		best.setScores(200);
		// Stores a best of 200 for this account directly through the service before the round.
		GameCanvas.attainmentService.save(10001, GameCanvas.userId, GameCanvas.productId, best);
		GameCanvasTest.newRound();
		// as a session starts, with a best of its own below the stored one
		GameCanvas.lastHighScore = 0;
		GameCanvas.currHighScore = 100;
		// The first KEY_0 leaves the round for the menu, the second quits the game.
		press(GameCanvasTest.KEY_0);
		awaitScreen("1/2");
		press(GameCanvasTest.KEY_0);
		Host.await(() -> !Host.canvas.isRunning);
		Thread.sleep(500);
		// The session's 100 did not replace the stored 200.
		assertEquals(200, GameCanvas.getMyAttainment().getScores());
	}

	@Test
	public void quittingMidRoundSavesItOnTheServerAndContinueBringsItBack() throws Exception {
		Host.start(location);
		awaitScreen("1/2");
		GameCanvasTest.quitMidRoundAndContinue(location);
	}
}
