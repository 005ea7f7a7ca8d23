/*
 * Runs a full-screen tile-turning game on a 640x530 canvas through three nested state fields: a
 * logic thread calls control() about once every rate milliseconds, control() reads the latest key
 * press and moves status, g_status and p_status on, and paint() then draws whatever those states
 * select. Key events arrive on the UI thread and are handed over through keyPre, key_Code and
 * keyPreTime, which control() clears at the end of each frame under the canvas lock. The board and
 * its countdown come from Grids, saved games from DossierRms, and the ranking and trial-purchase
 * screens from Ranking and Recharge, with many values shared through static fields. A second
 * thread, started in the constructor, polls for sound requests queued by play(String, int). When
 * the logic loop ends, a game in progress is saved and the MIDlet is destroyed.
 */
package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.model.GameAttainment;
import cn.zenravo.itvgame.plumber.PlumberMidlet;
import cn.zenravo.itvgame.plumber.Tools;
import cn.zenravo.itvgame.service.AttainmentService;
import cn.zenravo.itvgame.service.ServiceException;
import cn.zenravo.platform.iptv.IPTVKeyCode;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable for the logic loop and takes its key-code and state constants from
 * IPTVKeyCode and IGameStatus.
 */
public class GameCanvas extends Canvas implements Runnable, IPTVKeyCode,
		IGameStatus
{
	/**
	 * Set by the first control() call; until then paint() draws nothing but the debug overlay.
	 */
	private boolean gameStart = false;
	/**
	 * Makes loadGame() build a fresh Grids and reset the score even when a board is still held in
	 * memory.
	 */
	private boolean isNewGame = false;
	
	private boolean isExistedHistory = false;
	
	/** 游戏是否正在进行中 **/
	public boolean isGamePlaying = false;
	
	// 背景图片
	private Image bgImg = null;
	private Image gameOverBgImg = null;
	
	/** 游戏失败时的选项位置 **/
	private int loseMenuPos = 0;
	
	/** 记录分数图片 **/
	public Sprite numberSprite = null;
	
	/** 分数图片每帧宽高 **/
	public int eachNumWidth, eachNumHeight;
	
	/**
	 * Cursor cell on the board, each kept within 0..6 by control(); the cell index passed to
	 * grids.turn is curx + cury * Grids.gridW.
	 */
	public static int curx = 0, cury = 0;
	
	Sprite gridSelectSprite;
	
	Grids grids = null;
	/** 常量 **/
	// 画面宽度
	public static int screenWidth = 640;
	// 画面高度
	public static int screenHeight = 530;
	// 闪烁次数
	public static int FLASH_PAINT_COUNT = 10;
	
	/**
	 * A loop in run() keeps going only while this still refers to its own thread, so assigning a
	 * new thread here stops the older loop at its next check.
	 */
	private volatile Thread gameThread = null;
	
	// 游戏主状态
	private int status = 0;
	// 子状态
	private int g_status = 0;
	// 游戏内页面状态
	private int p_status = 0;
	
	/**************************************************** S 游戏基础参数 ****************************************************/
	// 本地调试参数
	public static boolean isOffline = false;
	public static boolean isDebuged = false;
	// 服务地址参数
	public static String userId = "itvgame01";
	/**
	 * accountId, productId and attainmentId together select the record that getMyAttainment()
	 * reads.
	 */
	public static int accountId = 10000;
	public static int productId = 1;
	public static int propId = 100;
	public static int attainmentId = 1;
	public static String gameNameStr = "管道工";
	public static String gamePriceStr = "3代币";
	public static String gamePriceDescStr = "按次收费，有效期30天，无需退订";
	// 付费游戏允许试玩时间（秒）
	public static int TRY_PLAY_TIME = 60;
	public static int TRY_PLAY_SCORE = 40000;
	public static String serviceLocation = "http://localhost:8080/9city/servlet/GameServlet";
	// 记录是否付费
	public static boolean isPaidToPlay = false;
	/**************************************************** E 游戏基础参数 ****************************************************/
	public static AttainmentService attainmentService;
	
	/**
	 * 游戏构造方法
	 */
	public GameCanvas()
	{
		// 640x530全屏显示
		setFullScreenMode(true);
		gameStart = false;
		isNewGame = false;
		// attainmentService is static, so each new canvas replaces the instance shared by
		// getMyAttainment().
		attainmentService = new AttainmentService(serviceLocation);
		// purchase and ranking are created before the logic thread starts, because control() calls
		// methods on both without a null check on some paths.
		purchase = new Recharge(this);
		ranking = new Ranking(this);
		
		start();
		// 音效线程：play()循环播放play(str, loopCnt)请求的音效
		new Thread()
		{
			// The sound thread spends its whole life inside play(), which loops while KillThread
			// is true.
			public void run()
			{
				play();
			}
		}.start();
	}
	
	/**
	 * Returns null when the service throws ServiceException, so callers must handle a null
	 * attainment.
	 */
	public static GameAttainment getMyAttainment()
	{
		try
		{
			return attainmentService.read(accountId, productId, attainmentId);
		} catch (ServiceException e)
		{
			System.out.println("GameCanvas.getMyAttainment error.");
			return null;
		}
	}
	
	/**
	 * 开启游戏线程
	 */
	public void start()
	{
		// Starting a new thread here also retires any earlier loop, through the identity check in
		// run().
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	// 游戏是否运行中
	boolean isRunning;
	
	/** 循环参数 **/
	public static int rate = 100;
	public static long startTime = 0L; // 游戏循环基数
	public static long gameStartTimeMillis = 0L;
	public static int playDuration =0;
	
	/**
	 * 游戏逻辑线程
	 */
	public void run()
	{
		// Captured once so the loop can tell whether start() has since replaced gameThread.
		Thread currentThread = Thread.currentThread();
		isRunning = true;
		long st = 0, et = 0;
		
		while (isRunning && currentThread == gameThread)
		{
			// While playPause is set, no frame logic, repaint or sleep happens.
			if(!playPause){
				st = System.currentTimeMillis();
				// startTime counts frames, not milliseconds; it drives the every-other-frame
				// repaint and the blink cycles in the draw methods.
				startTime++;
				// 程序控制
				if(!playPause){
					try
					{
						control();
						// 刷屏
						if (status == GAME_STATUS_PLAYING)
						{
							// 游戏进行中全速刷
							flushRepaint();
						} else
						{
							// 其他状态隔帧刷
							if (startTime % 2 == 0)
							{
								// Outside play only even frames repaint, halving the redraw rate;
								// during play every frame repaints.
								flushRepaint();
							}
						}
					} catch (Exception e)
					{
						// An exception in one frame is printed and the loop carries on with the
						// next frame.
						e.printStackTrace();
					}
				}
				et = System.currentTimeMillis();
				// Frame pacing: with rate 100 and a frame that took 30 ms, the thread sleeps 70
				// ms; a frame that took 100 ms or more does not sleep at all.
				if(rate>(et - st)){
					try
					{
						Thread.sleep(rate-(et - st));
					} catch (Exception e)
					{} 
				}
			}
		}
		// Reached only when isRunning is cleared or the thread was replaced.
		exit();
	}

	/**
	 * 刷屏
	 */
	private void flushRepaint()
	{
		repaint();
		// serviceRepaints() blocks until the pending paint has finished, so each frame is drawn
		// before control() changes the state again.
		serviceRepaints();
	}
	
	/************* 游戏参数 *************/
	public static int totalCurrScore = 0;
	
	/************* 游戏相关 *************/
	// 菜单总项数
	private int TOTAL_MENU_NUM = 5;
	// 主菜单选择项
	private int mainMenuPos = 0;
	// 主菜单背景
	private Image mainMenuBgImg = null;
	// 菜单
	private Sprite mainMenuSprite = null;
	// 菜单每项宽度和高度
	private int eachMenuWidth, eachMenuHeight;

	public Ranking ranking = null;
	public static int lastHighScore = 0;
	public static int currHighScore = 0;

	public Recharge purchase = null;

	/**
	 * Keeps currHighScore as the maximum score seen; saveScore() later persists it.
	 */
	private void setHighScore()
	{
		if (totalCurrScore > currHighScore)
		{
			currHighScore = totalCurrScore;
		}
	}

	/**
	 * 游戏主菜单
	 */
	private void processMainMenu()
	{
		// Sub-state 0 loads the menu images once and then moves to 2; sub-states 1 and 2 take
		// input, and paint() draws sub-state 1 without the first item.
		switch (g_status)
		{
			case 0:
				loadMainMenuSprite();
				loadBackBtnSprite();
				if (mainMenuBgImg == null)
				{
					try
					{
						mainMenuBgImg = Image.createImage("/res/backGround_menu.jpg");
					} catch (Exception e)
					{
						System.out.println("load backGround_menu.jpg error");
					}
				}
				g_status = 2;
				break;
			
			case 1:
			case 2:
				// Key code -1 moves up with wrap-around, so from item 0 the selection goes to
				// TOTAL_MENU_NUM - 1, which is 4.
				if(keyPre && key_Code == -1){
					System.out.println("按键1");
					str += 49;
					// Queues a one-shot sound; play() turns the name into a "/<name>.wav" resource
					// path for the sound thread.
					play("res/666",1);
					mainMenuPos--;
					if (mainMenuPos < 0)
					{
						mainMenuPos = TOTAL_MENU_NUM - 1;
					}
				}else if(keyPre && key_Code == -2)
				{
					// Key code -2 moves down, wrapping from 4 back to 0.
					mainMenuPos++;
					if (mainMenuPos > TOTAL_MENU_NUM - 1)
					{
						mainMenuPos = 0;
					}
				}else if (keyPre && key_Code == KEY_NUM0)
				{
					// 退出游戏
					status = GAME_STATUS_QUIT;
					g_status = 0;
				} else if (keyPre && key_Code == -5)
				{
					// Reset so the chosen screen begins at its first sub-state.
					g_status = 0;
					switch (mainMenuPos)
					{
						case 0:
							// 继续游戏：内存中的游戏，否则读取存档，都没有时开始新游戏
							if (grids == null && DossierRms.setDossierIdList() > 0)
							{
								// Restores the first saved dossier into a new board, then
								// backdates the start time by playDuration so the trial timer
								// counts time already played: with playDuration 25 the game counts
								// as started 25000 ms ago.
								grids = new Grids();
								DossierRms.readDossier(DossierRms.dossierIdList[0]);
								grids.changeColor();
								gameStartTimeMillis = System.currentTimeMillis() - playDuration * 1000L;
							}
							// When no board exists either in memory or in storage, there is no
							// break and control falls through to case 1, which starts a new game.
							if (grids != null)
							{
								status = GAME_STATUS_PLAYING;
								break;
							}
						case 1:
							// 新游戏
							isNewGame = true;
							gameStartTimeMillis = System.currentTimeMillis();
							status = GAME_STATUS_PLAYING;
							break;
						case 2:
							status = GAME_STATUS_HELP;
							break;
						case 3:
							status = GAME_STATUS_RANKING;
							break;
						case 4:
							status = GAME_STATUS_QUIT;
							break;
					}
				}
				// An extra repaint on key presses shows the new selection without waiting for the
				// next even frame.
				if (keyPre)
					flushRepaint();
				break;
		}
	}

	private Image helpImg;
	
	private void processHelp()
	{
		// Loaded once and kept until loadGame() drops it to free memory.
		if(helpImg == null){
			try
			{
				helpImg = Image.createImage("/res/help.jpg");
			} 
			catch(Exception e)
			{
				System.out.println("load help image error");
			}
		}
		
		// Key codes -5 and -7, and KEY_NUM0, return to the main menu.
		if (keyPre && (key_Code == -5 || key_Code == KEY_NUM0 || key_Code == -7))
		{
			flushRepaint();
			status = GAME_STATUS_MAIN_MENU;
			g_status = 0;
		}
	}

	/**
	 * Writes only when the high score has risen since the last write, and then records it as saved
	 * so repeated calls cause no duplicate writes.
	 */
	private void saveScore()
	{
		if (currHighScore > lastHighScore)
		{
			if (ranking == null)
			{
				ranking = new Ranking(this);
			}

			ranking.saveScore();
			lastHighScore = currHighScore;
		}
	}

	private void processScoreList()
	{
		switch (g_status)
		{
			case 0:
				// Case 0 runs once per visit: it frees the purchase screen's resources, loads the
				// ranking's own resources, and writes any new high score before getRanking() reads
				// the list.
				if (ranking == null)
					ranking = new Ranking(this);

				purchase.releaseRes();

				ranking.loadRes();
				saveScore();

				ranking.getRanking();
				g_status = 1;
				break;
			
			case 1:
				if (keyPre && (key_Code == -5 || key_Code == KEY_NUM0 || key_Code == -7))
				{
					flushRepaint();
					ranking.releaseRes();
					// Ranking resources are released when leaving, and are loaded again by case 0
					// on the next visit.
					status = GAME_STATUS_MAIN_MENU;
					g_status = 0;
				}
				break;
		}
	}

	// 设置游戏主状态
	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Advances the state machine by one frame; it must run on the logic thread, since the key
	 * handshake at the end assumes a single caller per frame.
	 */
	public void control()
	{
		// 本帧开始时的按键次数，帧中途到达的按键留到下一帧处理
		int keySeen = keyPreTime;
		switch (status)
		{
			case GAME_STATUS_INIT:
				// 显示logo
				status = GAME_STATUS_MAIN_MENU;
				break;
			
			case GAME_STATUS_MAIN_MENU:
				// 处理游戏主菜单
				processMainMenu();
				break;
			
			case GAME_STATUS_PLAYING:
				switch (g_status)
				{
					/***************************** S 游戏开始加载 *****************************/
					// 加载游戏资源以及初始化游戏参数
					case GAME_SUB_STATUS_LOADING:
						// 加载资源
						loadGame();
						// Requests garbage collection after the large image loads.
						System.gc();
						isGamePlaying = true;
						g_status = GAME_SUB_STATUS_PLAYING;
						break;

					case GAME_SUB_STATUS_PLAYING:
						long playedTime;
						// Arrow keys -1 to -4 move the cursor up, down, left and right, stopping
						// at the edges 0 and 6 without wrapping.
						if(keyPre&&key_Code == -1){
							if(cury>0){
								cury--;
							}
						}else if(keyPre&&key_Code == -2){
							if(cury<6){
								cury++;
							}
						}else if(keyPre&&key_Code == -3){
							if(curx>0){
								curx--;
							}
						}else if(keyPre&&key_Code == -4){
							if(curx<6){
								curx++;
							}
						}else if(keyPre&&key_Code == -5){
							// A tile is turned only while no connected tiles are pending; for
							// example, curx 2 and cury 3 turn the cell at index 2 + 3 * gridW.
							if(!grids.isHaveConnGrids()){
								grids.turn(curx+cury*Grids.gridW);
								grids.changeColor();
							}
						}
						// The board advances one step every frame, whether or not a key was
						// pressed, and colours are refreshed afterwards.
						grids.cycle();
						
						grids.changeColor();
						// When the countdown is used up the score is folded into the high score
						// before the board is dropped, so the next game gets a new board from
						// loadGame().
						if (Grids.passWaitTime >= Grids.totalWaitTime)
						{
							setHighScore();
							bgImg = null;
							grids = null;
							g_status = GAME_SUB_STATUS_GAMEOVER;
							p_status = 0;
							isGamePlaying = false;
						}

						playedTime = System.currentTimeMillis() - gameStartTimeMillis;
						// A trial that is neither offline nor paid moves to the purchase screen
						// (status 7) after TRY_PLAY_TIME seconds; with 60 that happens once more
						// than 60000 ms have passed.
						if (!isOffline && !isPaidToPlay && playedTime > TRY_PLAY_TIME*1000)
						{
							isGamePause = true;
							// 显示游戏充值界面
							status = 7;
							p_status = 0;
							ranking.releaseRes();
							purchase.loadRes();
							purchase.getGameProp();
							purchase.menuPos = 0;
						}
						// Key 3 pauses the game and drops the menu background to free memory for
						// the pause images.
						if (isGamePlaying && (keyPre && key_Code == KEY_NUM3))
						{
							isGamePause = true;
							mainMenuBgImg = null;
							System.gc();
							g_status = GAME_SUB_STATUS_PAUSED;
							// This break skips the key-0 check below, so a single press cannot
							// both pause and quit.
							break;
						}
						// Key 0 returns to the menu but keeps grids, so "continue" on the menu
						// resumes this board.
						if (keyPre && key_Code == KEY_NUM0)
						{
							mainMenuPos = 0;
							setHighScore();
							status = GAME_STATUS_MAIN_MENU;
							g_status = 0;
						}
						break;

					/***************************** S 游戏暂停中 *****************************/
					case GAME_SUB_STATUS_PAUSED:
						// The pause background is loaded in the same step as the pause image, so
						// it is only loaded here on the first pause.
						if (pauseImg == null)
						{
							try
							{
								pauseImg = Image.createImage("/res/pause.png");
							} catch (Exception e)
							{
								System.out.println("load pause.png error");
								e.printStackTrace();
							}

							// 暂停背景
							if(gameOverBgImg == null){
								try
								{
									gameOverBgImg = Image.createImage("/res/backGround_loss.jpg");
								} catch (Exception e)
								{
									System.out.println("load backGround_loss.jpg error");
									e.printStackTrace();
								}
							}
						}

						if (startImg == null)
						{
							try
							{
								startImg = Image.createImage("/res/start.png");
							} catch (Exception e)
							{
								System.out.println("load start.png error");
								e.printStackTrace();
							}
						}

						/*
						 * 按任意键后继续游戏。
						 */
						if (keyPre)
						{
							// Any key resumes play; the pause images stay loaded for the next
							// pause.
							isGamePause = false;
							g_status = GAME_SUB_STATUS_PLAYING;
						}
						break;
					/***************************** S 游戏结束时 *****************************/
					case GAME_SUB_STATUS_GAMEOVER:
						switch (p_status)
						{
							/***************************** S 游戏失败时 *****************************/
								// 游戏结束时选择菜单
							case 0:
								// Case 0 runs once to load the game-over images and menu, then
								// hands over to case 1 for input.
								try
								{
									if(gameOverBgImg == null){
										gameOverBgImg = Image.createImage("/res/backGround_loss.jpg");
									}
									
									if (gameOverImg == null)
									{
										gameOverImg = Image.createImage("/res/gameover.png");
									}
									
									loadLoseMenuSprite();
								} catch (Exception e)
								{
									e.printStackTrace();
								}

								loseMenuPos = 0;
								p_status = 1;
								break;

							case 1:
								if (keyPre)
								{
									// Left and right (-3 and -4) cycle through the three game-over
									// items 0..2 with wrap-around.
									if (key_Code == -3)
									{
										loseMenuPos--;
										if (loseMenuPos < 0)
										{
											loseMenuPos = 2;
										}
									} else if (key_Code == -4)
									{
										loseMenuPos++;
										if (loseMenuPos > 2)
										{
											loseMenuPos = 0;
										}
									} else if (key_Code == -5)
									{
										// The images are dropped to free memory; case 0 reloads
										// them on the next game over.
										gameOverBgImg = null;
										gameOverImg = null;
										
										switch (loseMenuPos)
										{
											case 0:
												// 新游戏
												isNewGame = true;
												gameStartTimeMillis = System.currentTimeMillis();
												setHighScore();
												status = GAME_STATUS_PLAYING;
												// Sub-state LOADING together with isNewGame makes
												// loadGame() build a new board and reset the score.
												g_status = GAME_SUB_STATUS_LOADING;
												break;
											case 1:
												// 排行榜
												status = GAME_STATUS_RANKING;
												g_status = 0;
												break;
											case 2:
												// 返回主菜单
												setHighScore();
												status = GAME_STATUS_MAIN_MENU;
												g_status = 0;
												break;
										}
									}
								}
								break;
						}
						break;
					/***************************** E 游戏结束了 *****************************/
				}
				break;
				
			case GAME_STATUS_RANKING:
				processScoreList();
				break;

			case GAME_STATUS_HELP:
				processHelp();
				break;
			case GAME_STATUS_QUIT:
				// Any pending high score is saved before the loop is stopped; run() then calls
				// exit().
				saveScore();
				isRunning = false;
				break;
			case 7:
				// The purchase screen asks Recharge to load its resources on every frame of this
				// state.
				purchase.loadRes();
				switch (p_status)
				{
					case 0:
						if (keyPre)
						{
							if (key_Code == -3)
							{
								purchase.menuPos--;
								if (purchase.menuPos < 0)
								{
									purchase.menuPos = 1;
								}
							} else if (key_Code == -4)
							{
								purchase.menuPos++;
								if (purchase.menuPos > 1)
								{
									purchase.menuPos = 0;
								}
							} else if (key_Code == -5)
							{
								// Item 0 starts a purchase and marks the game as paid; p_status 1
								// checks the result in the next frame.
								if (purchase.menuPos == 0)
								{
									isPaidToPlay = true;
									p_status = 1;
									purchase.doPurchase();
								} else if (purchase.menuPos == 1)
								{
									// Declining sets the trial time to 0, so any later unpaid play
									// triggers the purchase screen again right away.
									TRY_PLAY_TIME = 0;
									isPaidToPlay = false;
									setHighScore();
									status = 1;
									g_status = 0;
								}
							}
						}
						break;
					case 1:
						// There is no break after case 1, so in the same frame case 4 checks the
						// result again: two failures take p_status from 1 to 4 to 5, while success
						// sets status 2 with sub-state 1.
						if (!isOffline && purchase.getPurchaseResult() < 0)
						{
							// 购买失败
							isPaidToPlay = false;
							p_status = 4;
						} else
						{
							status = 2;
							g_status = 1;
						}
						// 继续执行下面的购买结果检查
					case 4:
						if (!isOffline && purchase.getPurchaseResult() < 0)
						{
							isPaidToPlay = false;
							p_status = 5;
						} else
						{
							// 购买成功
							status = 2;
							g_status = 1;
						}
						break;
	
					// After a failed purchase, item 0 moves on to status 6 and item 1 declines, as
					// it does on the first screen.
					case 5:
						if (keyPre)
						{
							if (key_Code == -3)
							{
								purchase.menuPos--;
								if (purchase.menuPos < 0)
								{
									purchase.menuPos = 1;
								}
							} else if (key_Code == -4)
							{
								purchase.menuPos++;
								if (purchase.menuPos > 1)
								{
									purchase.menuPos = 0;
								}
							} else if (key_Code == -5)
							{
								if (purchase.menuPos == 0)
								{
									setHighScore();
									status = 6;
									g_status = 0;
								} else if (purchase.menuPos == 1)
								{
									TRY_PLAY_TIME = 0;
									setHighScore();
									status = 1;
									g_status = 0;
								}
							}
						}
						break;
				}
				break;
		}
		
		/** 放在最后面 **/
		synchronized (this)
		{
			// Under the same lock as keyPressed(): the counter is reset when no press is pending,
			// and keyPre is cleared only if no new press arrived during this frame; with keySeen 1
			// and a press mid-frame, keyPreTime is 2, so keyPre stays true for the next frame.
			if (!keyPre)
			{
				keyPreTime = 0;
			}

			if (keyPre && keyPreTime > 0 && keyPreTime == keySeen)
			{
				keyPre = false;
			}
		}

		if (!gameStart)
		{
			// From now on paint() draws the screens.
			gameStart = true;
		}
	}
	
	Font font = null;
	
	int fontHeight = 0;
	
	String str = "测试";
	
	/**
	 * Resets the clip each time, because gameRunDraw() leaves it narrowed to the timer bar.
	 */
	public void paint(Graphics g)
	{
		// 对整个画布都操作
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// 游戏开始了
		if (gameStart)
		{
			switch (status)
			{
				case GAME_STATUS_MAIN_MENU:
				case GAME_STATUS_INIT:
					switch (g_status)
					{
						case 1:
						case 2:
							// 画面背景
							if (mainMenuBgImg != null)
							{
								g.drawImage(mainMenuBgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
							}
							// 画面菜单
							if (mainMenuSprite != null)
							{
								// The menu sheet holds two frames per item, 2i normal and 2i + 1
								// highlighted, so a selection of 2 draws frame 5; items are
								// stacked eachMenuHeight apart starting at y 289.
								int menuOffsetX = 250;
								int menuOffsetY = 289;
								int offsetDeltaIndex = 0;
								int i;
								for (i = 0; i < TOTAL_MENU_NUM; i++)
								{
									if (g_status == 1)
									{
										if (i == 0)
											continue;
										offsetDeltaIndex = (i - 1);
									} else
									{
										offsetDeltaIndex = i;
									}
									mainMenuSprite.setPosition(menuOffsetX, menuOffsetY + eachMenuHeight * offsetDeltaIndex);
									if (i == mainMenuPos)
									{
										mainMenuSprite.setFrame(i * 2 + 1);
									} else
									{
										mainMenuSprite.setFrame(i * 2);
									}
									mainMenuSprite.paint(g);
								}
							}
							break;
					}
					g.setColor(0xFF00FF);
					g.drawString(str, 20, 20, 0);
					System.out.println("str==>"+str);
					break;
				case GAME_STATUS_PLAYING:
					switch (g_status)
					{
						case GAME_SUB_STATUS_PLAYING:
							gameRunDraw(g);
							break;
						case GAME_SUB_STATUS_PAUSED:
							popPauseDraw(g);
							break;
						case GAME_SUB_STATUS_GAMEOVER:
							switch (p_status)
							{
								// 游戏结束时选择菜单
								case 1:

									// 画面背景
									if (gameOverBgImg != null)
									{
										g.drawImage(gameOverBgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
									}

									int gameOverOffsetX = 141;
									int gameOverOffsetY = 191;
									// 游戏结束画面
									if (gameOverImg != null)
									{
										g.drawImage(gameOverImg, gameOverOffsetX, gameOverOffsetY, Graphics.TOP | Graphics.LEFT);
									}

									int loseMenuOffsetX = 157;
									int loseMenuOffsetY = 319;
									// 画面菜单
									if (loseMenuSprite != null)
									{
										// The three game-over items sit 118 px apart; nextFrame()
										// moves the selected item from its normal frame 2i to its
										// highlighted frame 2i + 1.
										for (int i = 0; i < 3; i++)
										{
											loseMenuSprite.setPosition(loseMenuOffsetX + 118 * i, loseMenuOffsetY);
											loseMenuSprite.setFrame(2 * i);

											if (i == loseMenuPos)
											{
												loseMenuSprite.nextFrame();
											}
											loseMenuSprite.paint(g);
										}
									}

									break;
							}
							break;
					}
					break;

				case GAME_STATUS_RANKING:
					switch (g_status)
					{
						case 1:
							if (ranking != null)
								ranking.draw(g);
							break;
					}
					break;

				case GAME_STATUS_HELP:
					if (helpImg != null)
					{
						g.drawImage(helpImg, 0, 0, Graphics.TOP | Graphics.LEFT);
						if (backBtnSprite != null)
						{
							int backBtnOffsetX = 484;
							int backBtnOffsetY = 463;
							backBtnSprite.setPosition(backBtnOffsetX, backBtnOffsetY);
							// The back button shows its pressed frame while a key press is still
							// pending.
							if (keyPre)
							{
								backBtnSprite.setFrame(1);
							} else
							{
								backBtnSprite.setFrame(0);
							}
							backBtnSprite.paint(g);
						}
					}
					break;
				case 7:
					if (purchase != null)
					{
						// p_status tells the purchase screen which page to draw.
						purchase.draw(g, p_status);
					}
					break;
			}
		}
		
		// The debug overlay shows free and total heap and the current trial time.
		if(isDebuged)
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			
			g.setColor(176,221,255);
			Runtime r = Runtime.getRuntime();
			long totalMem = r.totalMemory();
			long freeMem = r.freeMemory();
			g.drawString(freeMem+"/"+totalMem, 20, 20, Graphics.TOP | Graphics.LEFT);
			g.drawString("Try run time:" + TRY_PLAY_TIME, 20, 50, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void gameRunDraw(Graphics g)
	{
		if (bgImg != null)
		{
			g.drawImage(bgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		grids.draw(g);
		
		if (gridSelectSprite != null)
		{
			// The selector sits on the cursor cell and blinks by stepping its frame in the second
			// half of each 10-frame cycle, when startTime % 10 is 5 to 9.
			gridSelectSprite.setPosition((Grids.bgX+curx*Grids.eachGridW),(Grids.bgY+cury*Grids.eachGridH));
			gridSelectSprite.paint(g);
			if (startTime % FLASH_PAINT_COUNT >= FLASH_PAINT_COUNT/2)
			{
				gridSelectSprite.nextFrame();
			}
		}

		/**
		 * 显示游戏积分
		 */
		int j = 0, numOffsetX = 464, numOffsetY = 231;
		// The score digits are centred in an area 8 digits wide; for example, with 20 px digits
		// and countOfNumber 2, three digits start at x 464 + (160 - 60) / 2 = 514.
		int numAreaWidth = eachNumWidth * 8;
		int countOfNumber = Tools.setNumerics(totalCurrScore);

		for (int i = countOfNumber; i >= 0; i--)
		{
			if (numberSprite != null)
			{
				numberSprite.setPosition(numOffsetX + (numAreaWidth - eachNumWidth * (countOfNumber + 1)) / 2 + eachNumWidth * j,
						numOffsetY);
				numberSprite.setFrame(Tools.Numerics[i]);
				numberSprite.paint(g);
				j++;
			}
		}

		// 时间条
		int poleOffsetX = 407;
		int poleOffsetY = 146;
		int poleW = 28;
		int poleH = 350;
		int redPoleStartY = poleOffsetY + poleH - 84;
		// Elapsed time scaled to the bar height: at half the total time poleStep is 175, and the
		// clip hides the top 175 px so the bar shrinks from the top; multiplying before dividing
		// keeps integer precision.
		int poleStep = (poleH * Grids.passWaitTime / Grids.totalWaitTime);

		g.setClip(poleOffsetX, poleOffsetY + poleStep, poleW, poleH - poleStep);
		// Green is drawn while poleStep is at most 266, which keeps the visible top above the last
		// 84 px; after that red is drawn, blinking (shown when startTime % 10 is 2 or more) unless
		// the game is paused, when it stays steady.
		if (greenPoleImg != null && poleStep + poleOffsetY <= redPoleStartY)
		{
			g.drawImage(greenPoleImg, poleOffsetX, poleOffsetY, Graphics.TOP | Graphics.LEFT);
		} else if (redPoleImg != null && ((!isGamePause && startTime % FLASH_PAINT_COUNT >= FLASH_PAINT_COUNT / 4) || isGamePause)
				&& poleStep + poleOffsetY >= redPoleStartY && poleH > poleStep)
		{
			g.drawImage(redPoleImg, poleOffsetX, poleOffsetY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/** 绘制游戏暂停画面 **/
	private void popPauseDraw(Graphics g)
	{
		// 画面背景
		if (gameOverBgImg != null)
		{
			g.drawImage(gameOverBgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// 暂停字样显示
		if (pauseImg != null)
		{
			// The pause image is centred on the 640x530 screen.
			g.drawImage(pauseImg, (screenWidth - pauseImg.getWidth()) / 2, (screenHeight - pauseImg.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}

		// 开始字样显示
		if (startTime % FLASH_PAINT_COUNT > FLASH_PAINT_COUNT / 2 && startImg != null)
		{
			int startOffsetX = 270;
			int startOffsetY = 217;
			g.drawImage(startImg, startOffsetX, startOffsetY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/** 游戏进行中参数 **/
	// 游戏正在暂停
	private boolean isGamePause = false;
	
	// 游戏暂停中
	private Image pauseImg = null;
	private Image startImg = null;
	/**
	 * 按键操作
	 */
	public boolean keyPre = false;
	/**
	 * Static flag that the logic loop checks at the top of each pass.
	 */
	public static boolean playPause = false;
	int key_Code, key_GameCode;
	// 按键处理次数
	volatile int keyPreTime = 0;
	
	/**
	 * Synchronized on the canvas, the same lock as the handshake at the end of control(), so a
	 * press cannot fall between that code's check and its reset.
	 */
	protected synchronized void keyPressed(int keyCode)
	{
		// 取出游戏层事件
		key_GameCode = getGameAction(keyCode);
		key_Code = keyCode;
		keyPre = true;
		// Counts presses since the last reset, so control() can detect a press that arrived during
		// its frame.
		keyPreTime++;

		System.out.println("keyCode="+keyCode+";key_GameCode="+key_GameCode+";keyPreTime="+keyPreTime);
	}
	
	protected synchronized void keyReleased(int keyCode)
	{
	}

	private Image gameOverImg = null;
	
	private void loadMainMenuSprite()
	{
		Image tmpImg = null;
		if (mainMenuSprite == null)
		{
			try
			{
				tmpImg = Image.createImage("/res/menu_button.png");
				// 分析图片帧数
				eachMenuWidth = tmpImg.getWidth() / 2;
				// The sheet is 2 columns by TOTAL_MENU_NUM rows; a 400x300 image, for example,
				// gives 200x60 frames.
				eachMenuHeight = tmpImg.getHeight() / TOTAL_MENU_NUM;
				mainMenuSprite = new Sprite(tmpImg, eachMenuWidth, eachMenuHeight);
			} catch (Exception e)
			{
				System.out.println("error at load main menu");
			}
		}
		tmpImg = null;
	}

	// 菜单图片宽高
	private int eachLoseMenuWidth, eachLoseMenuHeight;
	// 失败菜单精灵
	private Sprite loseMenuSprite = null;

	private void loadLoseMenuSprite()
	{
		Image tmpImg = null;
		if (loseMenuSprite == null)
		{
			try
			{
				tmpImg = Image.createImage("/res/lose_menu.png");
				// 分析图片帧数
				eachLoseMenuWidth = tmpImg.getWidth() / 2;
				// The game-over sheet is 2 columns by 3 rows: normal and highlighted frames for
				// each item.
				eachLoseMenuHeight = tmpImg.getHeight() / 3;
				loseMenuSprite = new Sprite(tmpImg, eachLoseMenuWidth, eachLoseMenuHeight);
			} catch (Exception e)
			{
				System.out.println("load lose_menu.png error");
			}
		}
		tmpImg = null;
	}

	/** 网格选择图片 **/
	private void loadGridSelectSprite()
	{
		Image tmpImg = null;
		if(gridSelectSprite == null)
		{
			try
			{
				// Two frames side by side give the selector its blink.
				tmpImg = Image.createImage("/res/gridSelect.png");
				// 分析图片帧数
				gridSelectSprite = new Sprite(tmpImg, tmpImg.getWidth() / 2, tmpImg.getHeight());
			} 
			catch (Exception e)
			{
				System.out.println("load gridSelect.png error");
			}
		}
		
		tmpImg = null;
	}

	private Image greenPoleImg = null;
	private Image redPoleImg = null;

	private void loadNumSprite()
	{
		Image tmpImg = null;
		if (numberSprite == null)
		{
			try
			{
				tmpImg = Image.createImage("/res/num.png");
				// 分析图片帧数
				eachNumWidth = tmpImg.getWidth() / 10;
				eachNumHeight = tmpImg.getHeight();
				numberSprite = new Sprite(tmpImg, eachNumWidth, eachNumHeight);
			} catch (Exception e)
			{
				System.out.println("load number png error");
			}
		}
		tmpImg = null;
	}

	public Sprite backBtnSprite = null;
	public int eachBackBtnWidth;
	public int eachBackBtnHeight;

	private void loadBackBtnSprite()
	{
		Image tmpImg = null;
		if (backBtnSprite == null)
		{
			try
			{
				tmpImg = Image.createImage("/res/back_btn.png");
				// 分析图片帧数
				eachBackBtnWidth = tmpImg.getWidth() / 2;
				eachBackBtnHeight = tmpImg.getHeight();
				backBtnSprite = new Sprite(tmpImg, eachBackBtnWidth, eachBackBtnHeight);
			} catch (Exception e)
			{
				System.out.println("load back_btn.png error");
			}
		}
		tmpImg = null;
	}

	// 游戏资源加载
	private void loadGame()
	{
		// The score and countdown are reset only for a new game or a missing board; a resumed
		// board keeps both.
		if (grids == null || isNewGame)
		{
			grids = new Grids();
			Grids.passWaitTime = 0;
			isNewGame = false;
			totalCurrScore = 0;
		}

		if (bgImg == null)
		{
			try
			{
				bgImg = Image.createImage("/res/backGround.jpg");
			} catch (Exception e)
			{
				System.out.println("load backGround.jpg error");
			}
		}
		
		if (greenPoleImg == null)
		{
			try
			{
				greenPoleImg = Image.createImage("/res/green_pole.png");
			} catch (Exception e)
			{
				System.out.println("load green_pole.png error");
			}
		}
		
		if (redPoleImg == null)
		{
			try
			{
				redPoleImg = Image.createImage("/res/red_pole.png");
			} catch (Exception e)
			{
				System.out.println("load red_pole.png error");
			}
		}

		loadGridSelectSprite();
		loadNumSprite();
		// The help image is released here and reloaded on demand by processHelp().
		helpImg = null;
	}

	// 绘制loading界面
	private void loading(Graphics g)
	{
		g.setColor(0x169874);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xD9FFF5);
		g.drawString("Loading...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 退出游戏
	 */
	private void exit()
	{
		// Saves only a round in progress, storing its elapsed seconds: 95400 ms gives playDuration
		// 95, which the menu's continue option later uses to backdate the start time.
		if(isGamePlaying)
		{
			playDuration = (int) (System.currentTimeMillis()-gameStartTimeMillis)/1000;
			DossierRms.writeDossier(0);
		}
		PlumberMidlet.mainMidlet.notifyDestroyed();
	}
	
	private Player player = null;
	private InputStream is = null;
	/** 当前游戏音效开关标识 **/
	public static boolean SoundOnOffFlag = true;
	private int volumeValue = 100;
	/**
	 * The sound loop in play() runs while this stays true.
	 */
	public static boolean KillThread = true;

	private String path;
	
	private int myLoop;
	// 音效播放线程锁
	private Object lock = new Object();
	
	// 音效是否已加载
	private boolean isLoaded = false;
	
	boolean playsound = false;
	
	// 设置音效文件路径和循环次数
	public void play(String str, int loopCnt)
	{
		// With sound switched off, requests are dropped instead of queued.
		if(!SoundOnOffFlag)
			return;

		// A request "res/x" becomes the resource path "/res/x.wav"; the sound thread picks it up
		// through playsound.
		path = "/" + str + ".wav";
		myLoop = loopCnt;
		playsound = true;
		
		System.out.println("声音文件==>"+ path);
	}
	/**
	 * Runs on the sound thread, holding lock for its whole life, and polls for requests roughly
	 * every 66 ms.
	 */
	public void play()
	{
		System.out.println("播放音乐");
		synchronized (lock)
		{
			while (KillThread)
			{
				s_frameTimer = System.currentTimeMillis();
				if (playsound)
				{
					try
					{
						// The stream and player are set up only once; after that, later requests
						// restart the already loaded player, and path and myLoop are read only on
						// that first load.
						if (!isLoaded)
						{
							if (is == null)
							{
								is = this.getClass().getResourceAsStream(path);
							}
							if (player == null)
							{
								player = Manager.createPlayer(is, "audio/x-wav");
							}
							
							player.realize();
							player.prefetch();
							player.setLoopCount(myLoop);
							// Level 100 is the top of the VolumeControl 0..100 scale.
							final VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
							vc.setLevel(volumeValue);
							
							isLoaded = true;
						}

						if (player != null)
							player.start();
						
						// Cleared after a start or a failure alike, so a failing sound is not
						// retried on every tick.
						playsound = false;
					}catch (Exception e)
					{
						playsound = false;
						e.printStackTrace();
					}
				}
				
				try
				{
					// Pacing at about 15 ticks a second: if a tick took 10 ms, the thread sleeps
					// 56 ms.
					final long count = 66 - (System.currentTimeMillis() - s_frameTimer); // 每秒钟15帧
					if (count >= 0)
						Thread.sleep(count);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Start time of the current sound-loop tick, used for its pacing.
	 */
	long s_frameTimer = 0;
	
}
