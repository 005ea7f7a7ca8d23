/*
 * Integer codes for the game's top-level screen state and, separately, for the sub-state during
 * play; the two sets reuse the same small numbers.
 */
package cn.zenravo.itvgame.plumber.down;

/**
 * 游戏状态
 */
public interface IGameStatus {
	public static final int GAME_STATUS_INIT = 0;
	public static final int GAME_STATUS_MAIN_MENU = 1;
	public static final int GAME_STATUS_PLAYING = 2;
	
	// 子游戏状态
	public static final int GAME_SUB_STATUS_LOADING = 0;
	public static final int GAME_SUB_STATUS_PLAYING = 1;
	public static final int GAME_SUB_STATUS_CONTINUE = 2;	// 连击等待
	public static final int GAME_SUB_STATUS_PAUSED = 3;
	public static final int GAME_SUB_STATUS_WAITING = 4;	// 等待开始
	public static final int GAME_SUB_STATUS_GAMEOVER = 5;

	
	/**
	 * These continue the top-level set, so compare them only against a top-level status value.
	 */
	public static final int GAME_STATUS_RANKING = 3;
	public static final int GAME_STATUS_HELP = 5;
	public static final int GAME_STATUS_QUIT = 6;
	public static final int GAME_STATUS_PURCHASING = 7;//购买道具
}
