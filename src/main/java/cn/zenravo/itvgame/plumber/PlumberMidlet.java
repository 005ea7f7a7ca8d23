/*
 * Entry point that copies application properties into GameCanvas's static settings and shows the
 * game canvas as soon as startApp runs. mainMidlet holds the first instance so that screens such
 * as GameChoose can call back into it. enterPlayStyleOne and enterGameChoose each fetch the
 * Display and swap in their own screen. pauseApp sets GameCanvas.playPause and enterPlayStyleOne
 * clears it.
 */
package cn.zenravo.itvgame.plumber;

import cn.zenravo.itvgame.plumber.down.GameCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口
 *
 */
public class PlumberMidlet extends MIDlet implements CommandListener  {
    /**
     * Only the first constructed instance is stored here; later instances leave it unchanged.
     */
    public static PlumberMidlet mainMidlet=null;
    public GameChoose gameChoose;
    public GameCanvas mainCanvas;
    public Display disp=null;
    
    List menu=null;
    Command back=null;
    Player player;
    
    public PlumberMidlet() {
    	if(mainMidlet==null){
			mainMidlet=this;
		}
    	
    }
    
    //设置主菜单
    public void menu(){
    	// The list is built once and reused, so repeat calls only switch the display back to it.
    	if(menu==null) {
    		menu=new List("菜单",List.IMPLICIT);
    		menu.append("玩法一",null);
    		menu.append("玩法二",null);
    		menu.append("退出",null);
    		
    		back=new Command("返回",Command.STOP,1);
    		Command operate=new Command("选择",Command.STOP,2);
    		//把按钮加入MENU
    		menu.addCommand(operate);
    		menu.addCommand(back);
    		//监听命令
    		menu.setCommandListener(this);
    	}
    	// getDisplay is static, so the value held in disp plays no part in this call.
    	disp.getDisplay(this).setCurrent(menu);
    	
    }
    
    
    public void startApp() {
    	// Skips both the GameChoose canvas and the List menu and opens play style one directly.
    	enterPlayStyleOne();
    }
    
    
    
    public void enterGameChoose() {
    	disp=Display.getDisplay(this);
    	if(gameChoose==null){
    		gameChoose=new GameChoose();
		}
    	disp.setCurrent(gameChoose);
    }
    
    //玩法一
    public void enterPlayStyleOne() {
    	// Values come from the application descriptor or manifest, and an absent key yields null.
    	String isOfflineStr=getAppProperty("Is_Offline");
    	String isDebugStr=getAppProperty("Is_Debug");
    	String tryPlayTimeStr=getAppProperty("Try_Play_Time");
    	String tryPlayScoreStr=getAppProperty("Try_Play_Score");
    	String accountIdStr=getAppProperty("Account_Id");
    	String gamePriceStr=getAppProperty("Game_Price");
    	String gamePriceDescStr=getAppProperty("Game_Price_Desc");
    	String productIdStr=getAppProperty("Product_Id");
    	String serviceLoc=getAppProperty("Service_Location");
    	
    	System.out.println("tryRunTimeStr:"+tryPlayTimeStr);
    	try {
    		// Only the exact text "Y" switches these flags on; any other value leaves them as they
    		// were.
    		if("Y".equals(isOfflineStr)){
    			GameCanvas.isOffline=true;
    		}
    		if("Y".equals(isDebugStr)){
    			GameCanvas.isDebuged=true;
    		}
    	}catch (Exception e) {
    	}
    	try {
    		// parseInt throws on null or non-numeric text, so a missing property keeps the current
    		// static value.
    		GameCanvas.TRY_PLAY_TIME=Integer.parseInt(tryPlayTimeStr);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
    		GameCanvas.TRY_PLAY_SCORE=Integer.parseInt(tryPlayScoreStr);          
    	} catch (Exception e) {        
    	}
    	try {
    		// The price texts sit inside this try, so a missing or non-numeric Account_Id also
    		// skips copying both of them.
    		GameCanvas.accountId=Integer.parseInt(accountIdStr);
    		if(gamePriceStr!=null){
    			GameCanvas.gamePriceStr=gamePriceStr;
    		}
    		if(gamePriceDescStr!=null){
    			GameCanvas.gamePriceDescStr=gamePriceDescStr;
    	}
    	} catch (Exception e) {
    	}
    	try {
    		GameCanvas.productId=Integer.parseInt(productIdStr);
    	} catch (Exception e) {
    	}
    	try {
    		// An empty Service_Location is ignored, as is a missing one.
    		if((serviceLoc!=null)&&(serviceLoc.length()>0)){
    			GameCanvas.serviceLocation=serviceLoc;
    		}
    	} catch (Exception e) {
    	}

    	disp=Display.getDisplay(this);
		// The canvas is created once, and later calls reuse it with its state intact.
		if(mainCanvas==null){
			mainCanvas=new GameCanvas();
		}
		disp.setCurrent(mainCanvas);
		// Lets play resume after pauseApp set the flag.
		GameCanvas.playPause=false;
    	// Drops the menu canvas; enterGameChoose builds a fresh one the next time it runs.
    	gameChoose = null;
    }
    
    //玩法二
    public void enterPlayStyleTwo() {
    }
    
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
		GameCanvas.playPause = true;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {

	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable displayable) {
		List list = (List)Display.getDisplay(this).getCurrent();
        // Acts only on commands from the List menu other than back. Entry 0 starts play style one,
        // entry 1 play style two, and entry 2 exits through notifyDestroyed.
        if(list==menu && c!=back){
            int selected = menu.getSelectedIndex();
            switch (selected) {
			case 0:
				enterPlayStyleOne();
				break;
			case 1:
				enterPlayStyleTwo();
				break;
			case 2:
				destroyApp(false);
				notifyDestroyed();
				break;
			default:
				break;
			}
        }

	}
    
    
}
