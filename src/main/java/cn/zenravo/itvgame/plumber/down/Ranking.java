/*
 * Loads the ranking screen's background image, saves the player's best score through the shared
 * attainment service, fetches the top ten ranking rows, and paints them with the player's own
 * rank. It reads and writes static fields of GameCanvas (ids, the service, and the current and
 * last high scores) and uses the canvas instance's back button sprite and key state. Service
 * failures are appended to debugInfo, which draw shows only when GameCanvas.isDebuged is true. The
 * table appears only after getRanking has filled gameRankingArray, and the own-rank box only after
 * saveScore, getMyRanking or getRanking has set myGameAttainment.
 */
package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.model.GameAttainment;
import cn.zenravo.itvgame.model.GameRanking;
import cn.zenravo.itvgame.plumber.Tools;
import cn.zenravo.itvgame.service.ServiceException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ranking
{
	/**
	 * Owning canvas; draw reads its backBtnSprite and keyPre.
	 */
	private GameCanvas gameCanvas = null;
	private GameAttainment myGameAttainment = null;
	private GameRanking[] gameRankingArray = null;
	
	private Image highScoreImg = null;
	
	/**
	 * Grows by one message per failed service call; nothing in this class resets it.
	 */
	private String debugInfo = "";
	
	public Ranking( GameCanvas _gameCanvas )
	{
		this.gameCanvas = _gameCanvas;
	}
	
	/**
	 * Loads the image only on the first call; a load failure leaves it null, so draw skips the
	 * background.
	 */
	public void loadRes()
	{
		if( this.highScoreImg == null )
		{
			try
			{
				this.highScoreImg = Image.createImage( "/res/ranking.jpg" );
			}
			catch( Exception err )
			{
				err.printStackTrace();
			}			
		}
	}
	
	/**
	 * Dropping the reference lets a later loadRes load the image again.
	 */
	public void releaseRes()
	{
		this.highScoreImg = null;
	}
	
	public void saveScore()
	{
		myGameAttainment = GameCanvas.getMyAttainment();
		
		// With no stored attainment a new record is saved. Otherwise the existing record is
		// updated only when the current high score beats its stored score.
		if( myGameAttainment == null )
		{
			myGameAttainment = new GameAttainment();
			myGameAttainment.setAttainmentId( GameCanvas.attainmentId );
			myGameAttainment.setScores( GameCanvas.currHighScore );
			
			try
			{
				// Even if this save throws, myGameAttainment already holds the new score for
				// drawing.
				GameCanvas.attainmentService.save( GameCanvas.accountId , GameCanvas.userId , GameCanvas.productId, myGameAttainment );
			}
			catch( Exception e )
			{
				debugInfo += "saveScore:" + e.getMessage();
			}
		}
		else if( GameCanvas.currHighScore > myGameAttainment.getScores() )
		{
			// The score is set before the update call, so the local record shows it even when the
			// update fails.
			myGameAttainment.setScores( GameCanvas.currHighScore );
			
			try
			{
				GameCanvas.attainmentService.update( GameCanvas.accountId , GameCanvas.userId , GameCanvas.productId , myGameAttainment );	
			}
			catch( Exception e )
			{
				debugInfo += "update:" + e.getMessage();
			}
		}
	}	
	
	public void getMyRanking()
	{
		// Copies the stored score into lastHighScore, or 0 when there is no stored attainment.
		myGameAttainment = GameCanvas.getMyAttainment();
		
		if( myGameAttainment != null )
		{
			GameCanvas.lastHighScore = myGameAttainment.getScores();
		}
		else
		{
			GameCanvas.lastHighScore = 0;
		}
	}
	
	public void getRanking()
	{
		getMyRanking();
		
		// Cleared first so a failed query leaves no stale rows; draw then skips the table.
		gameRankingArray = null;
		
		final int offset = 0;
		final int length = 10;
		
		try
		{
			gameRankingArray = GameCanvas.attainmentService.queryRankingList( GameCanvas.productId , offset , length );
		}
		catch( ServiceException e)
		{
			debugInfo += "Ranking:" + e.getMessage();
		}

	}
	
	public void draw( Graphics g )
	{
		if( highScoreImg != null )
		{
			g.drawImage( highScoreImg , 0 , 0 , Graphics.TOP|Graphics.LEFT );
		}
		
        // The back button is drawn at a fixed position, with frame 1 while a key is held and frame
        // 0 otherwise.
        if( gameCanvas.backBtnSprite != null )
        {
        	final int backBtnOffsetX = 484;
        	final int backBtnOffsetY = 463;
        	gameCanvas.backBtnSprite.setPosition( backBtnOffsetX , backBtnOffsetY );
        	
        	if( gameCanvas.keyPre == true )
        	{
        		gameCanvas.backBtnSprite.setFrame( 1 );
        	}
        	else
        	{
        		gameCanvas.backBtnSprite.setFrame( 0 );
        	}
        	
        	gameCanvas.backBtnSprite.paint( g );
        }
        
        g.setColor(255, 255, 255);
        
        if( GameCanvas.isDebuged == true && debugInfo != null )
        {
        	g.drawString( debugInfo , 0 , 0 , Graphics.TOP|Graphics.LEFT );	
        }
        
        g.setFont( Font.getFont( Font.FACE_MONOSPACE , Font.STYLE_PLAIN , Font.SIZE_LARGE ) );
        
		final int fontHeight = g.getFont().getHeight();
	
		if( gameRankingArray != null )
		{
			final int scoreOffsetX = 31;
			final int scoreOffsetY = 120;
			final int scoreDeltaY = 34;
			final int COL_1_W = 128;
			final int COL_2_W = 242;
			final int COL_3_W = 200;
			
			// Each text is centred in its column and row; for example a 20 px wide rank in row 2
			// starts at x = 31 + (128 - 20) / 2 = 85 and, with a 24 px font, y = 120 + 2 * 34 +
			// (34 - 24) / 2 = 193.
			for( int i = 0; i < gameRankingArray.length; i ++ )
			{
				String rankingStr = "" + gameRankingArray[i].getRanking();
				g.drawString( rankingStr , scoreOffsetX + ( COL_1_W - Tools.getStringFontWidth( g.getFont() , rankingStr ) ) / 2 , scoreOffsetY + i * scoreDeltaY + ( scoreDeltaY - fontHeight) / 2 , Graphics.TOP|Graphics.LEFT );
				 
				String userIdStr = gameRankingArray[i].getUserId();
				
				String blockUserIdStr = userIdStr;
				// Replaces the last four characters, so "abcdefgh" becomes "abcdXXXX"; ids of four
				// characters or fewer are shown unchanged.
				if( userIdStr.length() > 4 )
				{
					blockUserIdStr = userIdStr.substring( 0 , userIdStr.length() - 4 ) + "XXXX";
				}
				
				g.drawString( blockUserIdStr , scoreOffsetX + COL_1_W + ( COL_2_W - Tools.getStringFontWidth( g.getFont() , blockUserIdStr ) ) / 2 , scoreOffsetY + i * scoreDeltaY + ( scoreDeltaY - fontHeight) / 2  , Graphics.TOP|Graphics.LEFT );

				String scoreStr = "" + gameRankingArray[i].getScores();
				g.drawString( scoreStr , scoreOffsetX + COL_1_W + COL_2_W + ( COL_3_W - Tools.getStringFontWidth( g.getFont() , scoreStr ) ) / 2 , scoreOffsetY + i * scoreDeltaY + ( scoreDeltaY - fontHeight) / 2 , Graphics.TOP|Graphics.LEFT );
			}
		}
		
		// The player's rank is centred in a 228 by 45 box whose top-left is at (228, 464).
		if( myGameAttainment != null )
		{
			final int myRankingOffsetX = 228;
			final int myRankingOffsetY = 464;
			final int COL_W = 228;
			final int COL_H = 45; 
			
			String rankingStr = "" + myGameAttainment.getRanking();
			
			g.drawString( rankingStr , myRankingOffsetX + ( COL_W - Tools.getStringFontWidth( g.getFont() , rankingStr ) ) / 2 , myRankingOffsetY + ( COL_H - fontHeight ) / 2 , Graphics.TOP | Graphics.LEFT );
		}
	}
	
}
