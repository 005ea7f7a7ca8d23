/*
 * Fetches the game's prop from the prop service, buys one of it through the purchase service and
 * draws the purchase prompt or failure screen. getGameProp has to run before doPurchase, which
 * does nothing while no matching prop is held. The result and failure message that doPurchase
 * stores are what getPurchaseResult and draw later show. menuPos is public and only picks the
 * highlighted option.
 */
package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.model.Prop;
import cn.zenravo.itvgame.service.PropService;
import cn.zenravo.itvgame.service.PurchaseService;
import cn.zenravo.itvgame.service.ServiceException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 购买界面：p_status 0 为购买提示，5 为购买失败
 */
public class Recharge
{
	private Image bgImg = null;
	private Prop gameProp = null;
	/**
	 * Stays -1 until a purchase call returns, so -1 also covers a missing prop or a service
	 * exception.
	 */
	private int purchaseResult = -1;
	private String purchaseMsg = null;
	
	/** 选项位置：提示界面 0购买 1返回，失败界面 0退出 1返回菜单 **/
	public int menuPos = 0;
	
	public Recharge( GameCanvas _gameCanvas )
	{
	}
	
	public void loadRes()
	{
		// Loads the background once; on failure bgImg stays null and draw leaves the background
		// out.
		if( bgImg == null )
		{
			try
			{
				bgImg = Image.createImage( "/res/backGround_purchase.jpg" );
			}
			catch( Exception e )
			{
				System.out.println( "load backGround_purchase.jpg error" );
			}
		}
	}
	
	public void releaseRes()
	{
		bgImg = null;
	}
	
	public void getGameProp()
	{
		// Cleared first so a failed or empty query leaves no prop from an earlier call.
		gameProp = null;
		try
		{
			Prop[] propList = new PropService( GameCanvas.serviceLocation ).queryPropList( GameCanvas.productId );
			for( int i = 0; propList != null && i < propList.length; i ++ )
			{
				// Every match is assigned, so if several share the id the last one is kept.
				if( propList[i].getPropId() == GameCanvas.propId )
				{
					gameProp = propList[i];
				}
			}
		}
		catch( ServiceException e )
		{
			System.out.println( "Recharge.getGameProp error:" + e.getMessage() );
		}
	}
	
	public void doPurchase()
	{
		purchaseResult = -1;
		purchaseMsg = null;
		if( gameProp == null )
		{
			return;
		}
		PurchaseService purchaseService = new PurchaseService( GameCanvas.serviceLocation );
		try
		{
			// Buys a count of 1; a negative result means refusal, and only then is the service
			// message kept for the failure screen.
			purchaseResult = purchaseService.purchaseProp( GameCanvas.accountId , GameCanvas.productId , gameProp.getPropId() , 1 , "购买" + GameCanvas.gameNameStr );
			if( purchaseResult < 0 )
			{
				purchaseMsg = purchaseService.getMessage();
			}
		}
		catch( ServiceException e )
		{
			System.out.println( "Recharge.doPurchase error:" + e.getMessage() );
		}
	}
	
	public int getPurchaseResult()
	{
		return purchaseResult;
	}
	
	public void draw( Graphics g , int p_status )
	{
		if( bgImg != null )
		{
			g.drawImage( bgImg , 0 , 0 , Graphics.TOP|Graphics.LEFT );
		}
		final int centerX = GameCanvas.screenWidth / 2;
		String[] menuStr = null;
		g.setColor( 255 , 255 , 255 );
		if( p_status == 0 )
		{
			g.drawString( GameCanvas.gameNameStr , centerX , 160 , Graphics.TOP|Graphics.HCENTER );
			g.drawString( GameCanvas.gamePriceStr , centerX , 220 , Graphics.TOP|Graphics.HCENTER );
			g.drawString( GameCanvas.gamePriceDescStr , centerX , 260 , Graphics.TOP|Graphics.HCENTER );
			menuStr = new String[]{ "购买" , "返回" };
		}
		else if( p_status == 5 )
		{
			g.drawString( "购买失败" , centerX , 200 , Graphics.TOP|Graphics.HCENTER );
			if( purchaseMsg != null )
			{
				g.drawString( purchaseMsg , centerX , 250 , Graphics.TOP|Graphics.HCENTER );
			}
			menuStr = new String[]{ "退出游戏" , "返回菜单" };
		}
		// For a p_status other than 0 or 5 menuStr stays null and no options are drawn.
		for( int i = 0; menuStr != null && i < menuStr.length; i ++ )
		{
			// 选中的选项用黄色显示
			g.setColor( i == menuPos ? 0xFFFF00 : 0xFFFFFF );
			// The two options sit 200 pixels apart around the centre: i 0 at centerX-100, i 1 at
			// centerX+100.
			g.drawString( menuStr[i] , centerX - 100 + 200 * i , 360 , Graphics.TOP|Graphics.HCENTER );
		}
	}
}
