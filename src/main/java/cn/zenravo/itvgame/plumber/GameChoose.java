/*
 * Draws a full-screen menu and moves a cursor over four buttons cut from one sprite sheet.
 * keyPressed either moves the cursor or enters a chosen panel, then repaints. paint reads
 * cursorInd and isChosen to draw either the button column or the help or ranking image. The sheet
 * is split into two columns by four rows, and column 1 gives the highlighted look of each button.
 */
package cn.zenravo.itvgame.plumber;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameChoose extends Canvas{

	Image backGround_menu;

	Image mainMenuImg;
	int menuWidth;
	int menuHeight;
	/**
	 * Four rows by two columns of sheet cells; keyPressed wraps the cursor against its row count.
	 */
	Image[][] menu_button;

	Image helpImg;
	Image rankingImg;

	public static Graphics g = null;
	int cursorInd = 0;//光标所在位置的index

	boolean isChosen = false;//是否处于已经选择的面板

	public GameChoose(){
		setFullScreenMode(true);
		try {
			backGround_menu = Image.createImage("/res/backGround_menu.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			mainMenuImg = Image.createImage("/res/menu_button.png");
			menuWidth = mainMenuImg.getWidth() / 2;
			// Cell size comes from the sheet, so a 200x160 sheet gives 100x40 cells.
			menuHeight = mainMenuImg.getHeight() / 4;
			System.out.println("menuWidth=" + menuWidth + ";menuHeight=" + menuHeight);
			menu_button = new Image[4][2];
			for(int i = 0; i < menu_button.length; i++){
				for(int j = 0; j < menu_button[i].length; j++){
					menu_button[i][j] = Image.createImage(menuWidth, menuHeight);
					g = menu_button[i][j].getGraphics();
					System.out.println("i=" + i + ";j=" + j);
					// Drawing the whole sheet shifted by minus the cell offset puts cell (i, j) at
					// the slice's origin, e.g. row 2, column 1 is drawn at (-menuWidth,
					// -2*menuHeight).
					g.drawImage(mainMenuImg, -j * menuWidth, -i * menuHeight, Graphics.TOP | Graphics.LEFT);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		try {
			helpImg = Image.createImage("/res/help.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			rankingImg = Image.createImage("/res/ranking.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}

		cursorInd = 0;
		isChosen = false;
	}


	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected synchronized void keyPressed(int keyCode) {
		if(isChosen) {//如果已经处于选中模式,忽略一切输入,再次点击时返回菜单
			isChosen = false;
			repaint();
			return ;
		}
		int key_GameCode = getGameAction(keyCode);//获取按键的游戏动作
		switch(key_GameCode){
		case UP:
			System.out.println("up");
			cursorInd--;
			// Wraps from the first button to the last, so UP on index 0 gives 3.
			if(cursorInd < 0){
				cursorInd = menu_button.length - 1;
			}
			break;
		case DOWN:
			System.out.println("down");
			cursorInd++;
			// Wraps past the last button back to 0, so DOWN on index 3 gives 0.
			if(cursorInd > menu_button.length -1){
				cursorInd = 0;
			}
			break;
		case FIRE:
			// Set before the start-game call, so the next key press on this canvas returns to the
			// menu.
			isChosen = true;
			if(cursorInd == 0){
				//开始游戏
				PlumberMidlet.mainMidlet.enterPlayStyleOne();
			}else if(cursorInd == 1){
				//help
			}else if(cursorInd == 2){
				//ranking
			}
			System.out.println("fire");
			break;
		default:
			break;
		}
		repaint();
	}
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected void paint(Graphics g) {
		if(!isChosen){
			//显示主菜单背景
			g.drawImage(backGround_menu, 0, 0, Graphics.TOP | Graphics.LEFT);
			//显示各个游戏菜单按钮
			int menuOffsetX = 250;//按钮显示初始X坐标
			int menuOffsetY = 289;//按钮显示初始Y坐标
			for(int i = 0; i < 4; i++){
				System.out.println("x=" + menuOffsetX + ";y=" + (menuOffsetY + i * menuHeight));
				g.setClip(menuOffsetX, menuOffsetY + i * menuHeight, menuWidth, menuHeight);//设置裁剪区，节省绘制资源。每个按钮都按实际大小显示
				int menuX = 0;int menuY = 0;
				if(i == cursorInd){
					//如果当前按钮处于被选择模式。则按钮外观要发生变化
					menuX = menuOffsetX - menuWidth;
					// The sheet is always drawn at the top of the column, and only the clip picks
					// row i. Shifting left by menuWidth shows column 1 inside the same clip. With
					// menuHeight 40, button 2 shows sheet rows 80 to 120 at y 369 to 409.
					menuY = menuOffsetY;
				}else{
					menuX = menuOffsetX;
					menuY = menuOffsetY;
				}
				System.out.println("menuX=" + menuX + ";menuY=" + menuY);
				g.drawImage(mainMenuImg, menuX, menuY, Graphics.TOP | Graphics.LEFT);
			}
		}else{
			// Indices 0 and 3 draw nothing in this branch.
			if(cursorInd == 1){
				//如果cursorInd == 0,则是开始游戏按钮。不需要显示其他图片
				//显示help图片
				g.drawImage(helpImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			}else if(cursorInd == 2){
				//显示ranking图片
				g.drawImage(rankingImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

}
