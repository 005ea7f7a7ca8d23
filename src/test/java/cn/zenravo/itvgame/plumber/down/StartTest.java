/*
 * Starts the midlet with two JAD properties and checks that the canvas shows and both values reach
 * GameCanvas.
 */
package cn.zenravo.itvgame.plumber.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void hostStartsTheMidletOnTheMainMenu() throws Exception {
		GameCanvas canvas = Host.start("Try_Play_Time: 45", "Is_Debug: Y");
		Host.await(() -> canvas.isShown());
		assertEquals(45, GameCanvas.TRY_PLAY_TIME);
		assertTrue(GameCanvas.isDebuged);
	}
}
