/*
 * Holds the 7×7 pipe board and runs its game logic: each cell stores a shape type, turn rotates
 * one, and changeColor flood-fills three times to label cells linked to the bottom, to the top,
 * and to both (label 3). On each call, cycle waits until a link has lasted 1200 ms, then scores it
 * and turns those cells into blasts. draw advances the blast animation, and cycle blanks the
 * blasts once it has run long enough. Gaps are then closed by sliding pipes one column right per
 * call and filling the left column with random shapes. Board, label table, timers and multiplier
 * are static, so every instance shares them.
 */
package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.plumber.Tools;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Grids {
	
	// 每种格子的形状（四个方向的开口：上、下、左、右）
	public static byte[][] grids = {
		{1,1,0,0},//竖         0
		{0,0,1,1},//横         1 
		{1,1,0,0},//竖         2
		{0,0,1,1},//横         3
		{0,1,0,1},//下右       4
		{0,1,1,0},//下左       5
		{1,0,1,0},//上左       6
		{1,0,0,1},//上右       7
		{1,0,1,1},//上左右     8
		{1,1,0,1},//上下右     9
		{0,1,1,1},//下左右     10
		{1,1,1,0},//上下左     11
		{1,1,1,1},//十字 12
		{1,1,1,1},//十字 13
		{1,1,1,1},//十字 14
		{1,1,1,1},//十字 15
	};
	/**
	 * Cell index i maps to column i % gridW and row i / gridW; ActOK's bounds 0..6 and the literal
	 * 49 in getScore assume this is 7.
	 */
	public static final int gridW=7;// 7*7 格子矩阵
	/**
	 * Pixel position of the top-left cell; with 50-pixel cells the board spans x 35–385 and y
	 * 146–496.
	 */
	public static final int bgX=35;
	public static final int bgY=146;
	public static final int eachGridW=50;
	public static final int eachGridH=50;
	/**
	 * Cell types by index: 0–15 select a row of grids, -1 is empty and -2 is blasting; static, so
	 * shared by all instances and refilled by each constructor call.
	 */
	public static byte[] mainGrids=new byte[gridW*gridW];
	
	// 格子类型分组的随机阈值（共四组）
	public static int[] mainGridsCreateRnd=new int[]{400,600,921,1001};
	
	// 格子标记：-2 爆破，-1 空白，0 与顶部连通，1 未连通，2 与底部连通，3 上下贯通
	public static byte[] mainGridsColor=new byte[gridW*gridW];
	
	public static long lastConnTime=0; 		//记录上一次未连通状态时的时间
	/**
	 * Countdown in ms, set from the score by init and again after each scored link.
	 */
	public static int totalWaitTime=0;
	/**
	 * cycle sets this to -5*GameCanvas.rate after a score and adds GameCanvas.rate on each call
	 * that shifts no cells.
	 */
	public static int passWaitTime=0;
	public final static int initTotalWaitTime=60000;		// 总倒计时，60秒 
	/**
	 * Floor that getTotalWaitTime clamps to.
	 */
	public final static int minTotalWaitTime=10000;
	
	
	/**
	 * Indexed by the cell's label 0–3, so each connection state draws from its own 4×4 tile sheet.
	 */
	private Image[] gridImg=new Image[4];//格子图片
	private String[] imgPng = {"/res/blue_grid.png", "/res/yellow_grid.png","/res/red_grid.png","/res/blue_grid.png"};//格子图片文件[0-3]
	
	final int CONST_Blast_Img_Num=5;		// blast.png图片帧数量
	/**
	 * Counted up by draw while blast cells exist; draw paints blasts only below
	 * CONST_Blast_Img_Num and cycle blanks them once the count exceeds it.
	 */
	int curBlastFrame=0;
	public Sprite blastSprite;
	
	/**
	 * Four-frame strip; draw paints frame 0 and then frame SCORE_MULTIPLE_NUM-1 beside it.
	 */
	private Sprite numFlashSprite=null;//分数倍数闪烁的数字
	public int eachNumFlashWidth;
	public int eachNumFlashHeight;
	public Image result=null;
	
	/**
	 * Flood-fill cursor, set by findArea and read by ActOK; tx and ty receive the neighbor ActOK
	 * last tested.
	 */
	public int curx=0;                                          //当前格子 x坐标
	public int cury=0;                                          //当前格子 y坐标
	int tx;
	int ty;
	/**
	 * Indexed by direction code 0 up, 1 down, 2 left, 3 right, the same column order as grids.
	 */
	private int[] iDx=new int[]{0,0,-1,1};                    //4个方向 x坐标
	private int[] iDy=new int[]{-1,1,0,0};                    //4个方向 y坐标
	private int Act;                                            //当前方向
	private int MaxAct=4;                                       //方向数量
	/**
	 * closeTable marks cells already reached in the current findArea pass; openTable flags cells
	 * still to expand and is all zero again whenever findArea returns.
	 */
	public byte[] closeTable=new byte[gridW*gridW];						//已处理格子的标记（0,1）
	public byte[] openTable=new byte[gridW*gridW];						//待处理格子的标记（0,1）
	/**
	 * Opening rows of the current and neighbor cell left by the last ActOK call.
	 */
	public byte[] gt;
	public byte[] gt1;
	
	// 分数相关常量
	public static int SCORE_MULTIPLE_NUM=1;//分数倍数
	
	/**
	 * Loads images, gives every cell a weighted random type and derives the labels, so draw and
	 * cycle start from a consistent board.
	 */
	public Grids() {
		// 载入图片
		init();
		
		// 初始化mainGrids
		for (int i=0; i<mainGrids.length; i++) {
			mainGrids[i]=(byte)getGridType();
		}
		// Must follow the fill, since the labels are derived from mainGrids.
		changeColor();
	}
	
	// 根据随机阈值生成格子类型
	public int getGridType() {
		int r=0;
		// Finds the first of the bands [0,400), [400,600), [600,921), [921,1001) holding the draw;
		// types come in groups of four (0–3 straights, 4–7 elbows, 8–11 three-ways, 12–15
		// crosses). E.g. 650 fails 400 and 600 but passes 921, giving group 2.
		int rnd=Tools.getRand(0,1000);
		for (int i=0; i<4; i++) {
			if (rnd<mainGridsCreateRnd[i]) {
				r=i;	// 随机数落在的分组
				break;
			}
		}
		
		// Adds a random orientation within the group, so group 2 yields a type from 8 to 11.
		r=r*4+Tools.getRand(0,3);//在该分组的四种格子类型中随机取一个
		return r;
	}
	
	public void init(){//载入格子、爆破和数字闪烁图片
		for(int i=0;i<gridImg.length;i++){
			try{
				if(gridImg[i]==null){
					gridImg[i]=Image.createImage(imgPng[i]);//创建格子图片
				}
			}catch(Exception e){System.out.println("grid img."+e.toString());}
		}
		
		Image tmpImg = null;
		try{
			if (blastSprite == null){
				tmpImg = Image.createImage("/res/blast.png");
				blastSprite = new Sprite(tmpImg, eachGridW, eachGridH);
			}
		}catch(java.io.IOException e){System.out.println("blast.png."+e.toString());}
		
		tmpImg = null;
		if (numFlashSprite == null){
			try{
				tmpImg = Image.createImage("/res/num_flash.png");
				// The strip holds four frames side by side.
				eachNumFlashWidth = tmpImg.getWidth()/4;
				eachNumFlashHeight = tmpImg.getHeight();
				numFlashSprite = new Sprite(tmpImg, eachNumFlashWidth, eachNumFlashHeight);
			}catch(Exception e){
				System.out.println("load num_flash.png error");
			}
		}
		
		tmpImg = null;
		// Sets the shared countdown from the current score.
		totalWaitTime = getTotalWaitTime();
	}
	
	public void clearTable(byte[] tbArg, byte tArg){//将表中每一个格子的标记设为tArg
		// Writes index i and its mirror len-i-1, so stopping at len/2 covers every slot; for 49
		// both writes meet at index 24.
		int len=tbArg.length;					// 从两端同时向中间填充
		for(int i=0;i<=len/2;i++){
			tbArg[i]=tArg;
			tbArg[len-i-1]=tArg;
		}
	}
	
	/**
	 * Returns the lowest flagged index, so findArea expands cells in index order, not in the order
	 * they were flagged.
	 */
	public int getOpenFirstXy(){//获得openTable[]数组中第一个值为1的下标，没有则返回-1
		int r=-1;
		for(int i=0;i<openTable.length;i++){
			if(openTable[i]==1){
				r=i;
				break;
			}
		}
		return r;
	}
	
	private boolean ActOK() { // 检测相邻格子能否被标记，curx,cury代表当前格子的x，y坐标，Act代表方向码
		// Neighbor of (curx, cury) in direction Act, left in tx and ty for findArea to flag.
		tx = curx + iDx[Act];					//tx,ty为相邻格子坐标
		ty = cury + iDy[Act];					//tx,ty为相邻格子坐标，以格子为单位
	    int tmp =cury*gridW+curx;				//当前格子在mainGrids数组的序号
	    int tmp1 =ty*gridW+tx;					//相邻格子在mainGrids数组的序号

	    // Off-board neighbors are rejected before tmp1 is used as an index.
	    if (tx > 6 | tx < 0) {
	        return false;
	      }
	    if (ty > 6 |ty < 0) {
	      return false;
	    }
	    // Already-reached cells are refused, which keeps the fill from looping.
	    if(closeTable[tmp1]==1){                //1已填充
	      return false;
	    }
	    // Empty or blasting cells carry no pipe and block the flow.
	    if((mainGrids[tmp1]==-1)||(mainGrids[tmp1]==-2)){  //-1空白 -2, 为爆破的格子 
	      return false;
	    }
	    
		// The current cell needs the opening toward the neighbor and the neighbor the opposite
		// one; e.g. going up (Act 0) from type 0 into type 4 checks grids[0][0]=1 and
		// grids[4][1]=1, so they link.
		gt=grids[mainGrids[tmp]];                 //获得当前格子4个方向的开口
		gt1=grids[mainGrids[tmp1]];               //获得相邻格子4个方向的开口
	    if(Act==0){// 北
		  if((gt[0]==1)&&(gt1[1]==1)){
			  return true;
		  }else{
			  return false;
		  }
	    }else if(Act == 1) {             // 南
	      if ( (gt[1] == 1) && (gt1[0] == 1)) {
	        return true;
	      }
	      else {
	        return false;
	      }
	    }else if(Act==2){// 西
	    	if((gt[2]==1)&&(gt1[3]==1)){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }else if(Act==3){// 东
	    	if((gt[3]==1)&&(gt1[2]==1)){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    }
	      return true;
	  }
	
	 // ===================================================================================================================================================
	// 标记流经二维数组
	//tArg 当前格子标记，tarArg 要被填充的颜色table
	// ===================================================================================================================================================		     
	public void  findArea(byte tArg,byte[] tarArg){// 从openTable中的格子出发，标记所有连通的格子
		// Reset on every call, so a later pass can relabel cells an earlier pass already labeled.
		clearTable(closeTable, (byte)0);				// 清空已处理标记
		// Takes the lowest flagged cell, unflags it, marks it reached and labels it tArg, then
		// flags every linked neighbor; stops when no flag is left.
		int temp=this.getOpenFirstXy();             //根据当前OpenTable中第一个值定位x,y
		while(temp!=-1){                            //-1:OpenTable中已没有需要判断的格子
			openTable[temp]=0;                        //OpenTable x,y的值为0,已经被判断
			curx=temp % gridW;                          //获当前坐标的x坐标值     
			cury=temp / gridW; 							//获当前坐标的y坐标值
			closeTable[temp]=1;                     //closeTable x,y 当前值为1,已经填充
			tarArg[temp]=tArg;//格子赋值为当前标记
			Act=0;                                  //上
			while(Act<MaxAct){                      //4个方向结束
		    	if(ActOK()){                        //检测该方向的相邻格子是否连通
			          // A cell flagged twice before it is taken is still labeled once, since ActOK
			          // refuses reached cells.
			          openTable[tx+ty*gridW]=1; // 加入待处理
		    	}
		    	Act=Act+1;
		    }
			temp=this.getOpenFirstXy();           //取得OpenTable中下一个值所对应的x,y值
		}
	}

	 // ===================================================================================================================================================
	 // 标记流经二维数组
	 // 修改OpenTable表的上部值为1
	 // ===================================================================================================================================================			
	 public void fillOpenTop(){
		for(int i=0;i<gridW;i++){           // 	gridW;=7
			// Seeds row 0 cells that open upward; empty and blasting cells keep their openTable
			// entry, which is zero between fills.
			if((mainGrids[i]==-1) || (mainGrids[i]==-2)){ // 空白或爆破的格子，不改变
			
			}else if(grids[mainGrids[i]][0]==1){              // 上方有开口
				openTable[i]=1;
			}else{
				openTable[i]=0;
			}
		}
	}

	// ===================================================================================================================================================
	// 标记流经二维数组
	// 修改OpenTable表的下部值为1
	// ===================================================================================================================================================	
	public void fillOpenBtm(){
		// The bottom row is indices 42 to 48.
		for(int i=gridW * gridW-gridW;i<gridW * gridW;i++){        //从下标42（最下一行）开始遍历
			if((mainGrids[i]==-1) ||(mainGrids[i]==-2)){ // 空白或爆破的格子，不改变
				
			}else if(grids[mainGrids[i]][1]==1){              //下方有开口 
				openTable[i]=1;
			}else{
				openTable[i]=0;
			}
		}
	}
	
	// ===================================================================================================================================================
	// 最下一行中与顶部连通且下方有开口的格子在OpenTable中设为1
	// ===================================================================================================================================================			
	 public void fillOpenConn(){
		for(int i=gridW * gridW-gridW;i<gridW * gridW;i++){
			// Seeds only bottom-row cells already labeled 0 (reached from the top) that open
			// downward; the && keeps cells labeled -1 or -2 from indexing grids.
			if((mainGridsColor[i]==0)&&
				(grids[mainGrids[i]][1]==1))
			{              //下方有开口
				openTable[i]=1;
			}else{
				openTable[i]=0;
			}
		}
	}

	 // ===================================================================================================================================================
	 // 将loc位置的格子旋转一次
	 // ===================================================================================================================================================		
	 public void turn(int loc){                     //loc 格子位置
		// Steps the type within its group of four and wraps the last back to the first, e.g. 4
		// down-right, 5 down-left, 6 up-left, 7 up-right, then 4 again; labels are not updated
		// here, changeColor derives them afresh.
		int gridtype=mainGrids[loc]; 
		if(gridtype==-1 | gridtype==-2) {
			return;
		}
		if(gridtype%4==3){
			gridtype=gridtype-3;
		}else{
			gridtype=gridtype+1;
		}
		mainGrids[loc]=(byte)gridtype;
	}

	// ===================================================================================================================================================
	// 标记流经的格子，填充颜色
	// ===================================================================================================================================================			
	public void changeColor(){
		//初始化颜色表 floor((gridW*gridW))==49
		for(int i=0;i<gridW*gridW;i++){
			// Pipes start as 1 (unconnected); empty and blasting cells copy -1 or -2 so draw and
			// the blast checks still see them.
			if((mainGrids[i]==-1) |(mainGrids[i]==-2)){ // 空白或爆破的格子保持原值
				mainGridsColor[i]=mainGrids[i];
			}else{
				mainGridsColor[i]=1;
			}
		}
		// Order matters: the bottom pass labels 2, then the top pass relabels every cell it
		// reaches to 0, so cells reached from both end as 0. fillOpenConn needs those bottom-row
		// 0s to seed the last pass, which labels each component joining top and bottom as 3. Cells
		// reached only from the bottom stay 2.
		this.fillOpenBtm();                         //与底部连通的格子标记为2
		findArea((byte)2,mainGridsColor);
		this.fillOpenTop();                         //与顶部连通的格子标记为0
		findArea((byte)0,mainGridsColor);
		this.fillOpenConn();                        //上下贯通的格子标记为3（爆破的格子）
		findArea((byte)3,mainGridsColor);
	}

	
	 // ===================================================================================================================================================
	// 找到右侧有空缺的最右一列
	 public int findRightFallColumn(){//从右到左查找
		int r=-1;
		boolean b=false;

		// Scans columns 5 down to 0 (column 6 has no right neighbor) and returns the first, so the
		// rightmost, column holding a pipe with a -1 cell to its right, or -1.
		for(int j=gridW-2;j>=0;j--){
			for(int i=0;i<gridW;i++){                       // 找第一个有空缺的位置
				if((mainGrids[i*gridW+j]!=-1) && (mainGrids[i*gridW+j]!=-2) &&(mainGrids[i*gridW+j+1]==-1)){//右侧有空缺
					r=j;
					b=true;
					break;
				}
			}
			if(b){
				break;
			}
		}
		return r;//找到需要填充空白的列
	}

	// ===================================================================================================================================================
	// 判断主Grids域中是否有格子要移动
	// ===================================================================================================================================================		
	public boolean isHaveToMove(){
		boolean b=false;
		for(int i=0;i < gridW*gridW;i++){
			// k < gridW skips the last column, so i+1 is the right neighbor in the same row; only
			// -1 counts as a gap, so pipes beside blasts wait until those are blanked.
			int k=i % gridW+1;
			if(k<gridW){
				int t=mainGrids[i];
				int t1=mainGrids[i+1];
				if((t!=-1) && (t!=-2) &&
					(t1==-1)){
					b=true;
					break;
				}
			}
		}
		return b;
	}
	
	// ===================================================================================================================================================
	// 主Grids域中左边一列的空白处填充随机的格子
	// ===================================================================================================================================================		
	public void fillMainGridsLeftColumn(){
		// Fills only the empty cells of column 0, using Tools.getRand(2,12) instead of the
		// weighted getGridType.
		for(int j=0;j<gridW;j++){
			if(mainGrids[j*gridW]==-1)
				mainGrids[j*gridW]=(byte)Tools.getRand(2,12);            // 随机生成2到12之间的格子类型
		}
	}

	//重新设置格子位置
	public void fillMainGridsOneColumn() {
		//下一步填充从右到左
		int fi=findRightFallColumn();
		// Moves each pipe in that column that has a gap on its right one cell right and leaves -1
		// behind, so a gap travels left one column per call: a gap at column 3 beside a pipe at
		// column 2 moves to 2, then 1, then 0, where fillMainGridsLeftColumn fills it.
		if(fi!=-1){
			for (int j=0;j<gridW;j++){
				if (mainGrids[j*gridW+fi]!=-1 && mainGrids[j*gridW+fi]!=-2 &&
					(mainGrids[j*gridW+fi+1]==-1))
				{
						 mainGrids[j*gridW+fi+1]=mainGrids[j*gridW+fi];// 复制数据，然后置换空位
						 mainGrids[j*gridW+fi]=-1;
				}
			}
			return;
		}
	}

	// ===================================================================================================================================================
	// 判断flag为主Grids域中是否有连通格子
	// ===================================================================================================================================================		
	public boolean isHaveConnGrids(){
		boolean b=false;
		int totalGrids=gridW*gridW;
		// Checks i and its mirror, covering all 49 cells by index 24.
		for(int i=0;i<=totalGrids/2;i++){
			if(mainGridsColor[i]==3 ||mainGridsColor[totalGrids-i-1]==3){
				b=true;
				break;
			}
		}
		return b;
	}
	
	// ===============================================================================================================================================
	// 检验是否有爆破格子
	// ===============================================================================================================================================
	public boolean isHaveBlastGrids(){
		boolean b=false;
		int totalGrids=gridW*gridW;
		// Same mirrored scan as isHaveConnGrids, looking for -2.
		for(int i=0;i<=totalGrids/2;i++){
			if(mainGridsColor[i]==-2
					||mainGridsColor[totalGrids-i-1]==-2){
				b=true;
				break;
			}
		}
		return b;
	}

	// ===============================================================================================================================================
	// 连通格子变为爆破格子
	// ===============================================================================================================================================
	public void clearConnGrids(){
		int totalGrids=gridW*gridW;
		// Turns each label-3 cell into -2 in both arrays, which starts the blast.
		for(int i=0;i<=totalGrids/2;i++){//将 连通处的格子都用 -2 替换
			if(mainGridsColor[i]==3){
				mainGrids[i]=-2;      		// -2 为爆破的格子 
				mainGridsColor[i]=-2;
			}

			if(mainGridsColor[totalGrids-i-1]==3){
				mainGrids[totalGrids-i-1]=-2; // -2 为爆破的格子
				mainGridsColor[totalGrids-i-1]=-2;

			}
		}
	}
	
	// ===============================================================================================================================================
	// 爆破格子变为空白
	// ===============================================================================================================================================
	public void clearBlastGrids(){
		int totalGrids=gridW*gridW;
		// Blanks the blasts in both arrays, creating the -1 gaps that isHaveToMove and the column
		// shift close.
		for(int i=0;i<=totalGrids/2;i++){
			if(mainGridsColor[i]==-2){
				mainGrids[i]=-1;            //-1空白
				mainGridsColor[i]=-1;
			}

			if(mainGridsColor[totalGrids-i-1]==-2){
				mainGrids[totalGrids-i-1]=-1;
				mainGridsColor[totalGrids-i-1]=-1;
			}
		}
	}
		

	// ===============================================================================================================================================
	// 画出mainGrids域里面的所有格子
	// ===============================================================================================================================================			
	public void draw(Graphics g){
		for(int i=0;i<gridW*gridW;i++){
			int x=i % gridW;
			int y=i / gridW;
			int t=mainGrids[i];
			int c=mainGridsColor[i];
			// t >= 0 is a pipe and c its label 0–3.
			if(t>=0){
				if(gridImg[c]!=null){
					// Tiles sit on the sheet at column t%4, row t/4; the sheet is shifted so that
					// tile lands inside the 50×50 clip, e.g. t=9 shifts it 50 left and 100 up.
					int t_x=t % 4;
					int t_y=t / 4;
					
					//普通的格子
					g.setClip(bgX + x*eachGridW, bgY + y*eachGridH, eachGridW, eachGridH);
					g.drawImage(gridImg[c],bgX + x*eachGridW-t_x*eachGridW , bgY + y*eachGridH-t_y*eachGridH, Graphics.TOP|Graphics.LEFT);
				}
			} else if (t==-2 && this.curBlastFrame<this.CONST_Blast_Img_Num){//-2,爆破的图片
				if (blastSprite!=null){
					g.setClip(bgX + x*eachGridW, bgY + y*eachGridH, eachGridW, eachGridH);
					blastSprite.setPosition(bgX + x*eachGridW, bgY + y*eachGridH);
					blastSprite.paint(g);
				}
			}
		}
		// Clip restored to the full screen before the multiplier overlay, which lies outside the
		// cells.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// Each draw with blast cells advances the animation one frame; cycle blanks them once the
		// count passes five.
		if (isHaveBlastGrids()){
			blastSprite.nextFrame();

			this.curBlastFrame++;

			// 分数倍数大于1时，显示向上移动的倍数数字
			if (SCORE_MULTIPLE_NUM>1 && numFlashSprite!=null){
				int scoreFlashOffsetX = 231;
				int scoreFlashOffsetY = 237;
				int frameIndex = SCORE_MULTIPLE_NUM -1;
				// posY grows with the frame count: at frame 1 it is 237*1/5=47, drawn at y 190; at
				// frame 5 it is 237, drawn at y 0.
				int posY = scoreFlashOffsetY*curBlastFrame/CONST_Blast_Img_Num;
				
				this.numFlashSprite.setPosition(scoreFlashOffsetX, scoreFlashOffsetY-posY);
				// getScore sets the multiplier to at most 4, matching the four frames of the
				// strip.
				this.numFlashSprite.setFrame(0);
				
				this.numFlashSprite.paint(g);
				
				this.numFlashSprite.setPosition(scoreFlashOffsetX+this.eachNumFlashWidth, scoreFlashOffsetY-posY);
				this.numFlashSprite.setFrame(frameIndex);
				this.numFlashSprite.paint(g);
			}
		}

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	// ===============================================================================================================================================
	// 循环逻辑，curBlastFrame记录当前 具体是哪一帧
	// ===============================================================================================================================================			
	public void cycle(){
		// A link must stand for more than 1200 ms: lastConnTime is refreshed only on calls with no
		// label-3 cells, so the difference measures how long the link has lasted.
		if (isHaveConnGrids()){
			long currTime = System.currentTimeMillis();
			if (currTime-lastConnTime>1200){
				curBlastFrame=0;
				blastSprite.setFrame(curBlastFrame);
				
				// getScore also sets SCORE_MULTIPLE_NUM for draw's overlay; the score is added
				// first so getTotalWaitTime sees the new total.
				GameCanvas.totalCurrScore += getScore();// 增加得分
				totalWaitTime = getTotalWaitTime();
				passWaitTime = -5*GameCanvas.rate;
				
				// Must follow getScore, which counts the label-3 cells this turns into -2.
				clearConnGrids();
			}
		}else{
			lastConnTime = System.currentTimeMillis();
		}
		
		
		// 爆破结束，主Grids中爆破格子转换为 -1
		if(curBlastFrame>CONST_Blast_Img_Num){
			curBlastFrame=0;
			blastSprite.setFrame(curBlastFrame);
			clearBlastGrids();
			
			SCORE_MULTIPLE_NUM=1;
		}

		//主Grids中的格子右移
		if(isHaveToMove()){
			fillMainGridsOneColumn();
		}else{
			//填充主Grids中的左部格子
			fillMainGridsLeftColumn();
			
			passWaitTime+= GameCanvas.rate;
		}
	}
	
	// ====================================================================================
	// 获得分数
	// 连通格子数 1-19 倍数1，20-29 倍数2，30-39 倍数3，40以上 倍数4
	// ====================================================================================
	public int getScore(){
		int M=0;              //连线管道数目
		int BASE_SCORE = 10;
		// Counts label-3 cells over all 49; e.g. 25 cells gives multiplier 2 and 25*10*2=500, and
		// no cells scores 0.
		for (int i=0;i<49;i++){
			if(mainGridsColor[i]==3){                 //连通时
				M++;
			}
		}

		if (M<20){
			SCORE_MULTIPLE_NUM = 1;
		}else if (M<30&&M>=20){
			SCORE_MULTIPLE_NUM = 2;
		}else if (M<40&&M>=30){
			SCORE_MULTIPLE_NUM = 3;
		}else{
			SCORE_MULTIPLE_NUM = 4;
		}
		
		return M*BASE_SCORE*SCORE_MULTIPLE_NUM;
	}
	
	
	/**
	 * Alternative formula: 100 per label-3 cell plus a bonus by how many row-0 label-3 cells open
	 * upward; e.g. 10 cells with 2 such outlets give 1000+300=1300.
	 */
	public int getScore_old(){
		int r=0;						// 出水口奖励分
		int u=0;						// 计分用临时变量
		int y=0;						// 连通管道分
		for(int i=0;i<gridW*gridW;i++){
			if(mainGridsColor[i]==3){    		//连通管道
				y=y+100;
				if(i<gridW) {
					if(grids[mainGrids[i]][0]==1){         //第一排出水口
						u++;
					}
				}
			}
		}

		// u ranges 0 to 7; 0 leaves the bonus at 0.
		switch(u){
			case 1:{r=100;break;}
			case 2:{r=300;break;}
			case 3:{r=500;break;}
			case 4:{r=800;break;}
			case 5:{r=1200;break;}
			case 6:{r=3000;break;}
			case 7:{r=10000;break;}
		}
		r=r+y;
		return r;
	}
	
	// 根据当前分数获得总游戏时间
	public int getTotalWaitTime(){
		// Below 10000 points the full 60000 applies; from there it drops by 5 plus one per 2000
		// points, e.g. 20000 points gives 60000-(5+10)=59985, never below minTotalWaitTime. The
		// local shadows the static field, which init and cycle assign from the result.
		int totalScore=GameCanvas.totalCurrScore;
		int totalWaitTime=initTotalWaitTime;
		if (totalScore>=10000){
			totalWaitTime=initTotalWaitTime-(5+totalScore/2000);
		}
		
		if (totalWaitTime<minTotalWaitTime){
			totalWaitTime=minTotalWaitTime;
		}
		return totalWaitTime;
	}
	
	// 根据当前分数获得总游戏时间
	public int getTotalWaitTime_old(){
		// Returns 50000 plus a tier bonus that falls from 10000 to 5000 as the score passes each
		// bound; e.g. 20000 points falls under a3, giving 58000.
		int r=0;
		int a1=5000;
		int a2=15000;
		int a3=30000;
		int a4=60000;
		int a5=100000;
		int totalScore=GameCanvas.totalCurrScore;
		
		if(totalScore<=a1){
			r=10000;
		}else if(totalScore<=a2){
			r=9000;
		}else if(totalScore<=a3){
			r=8000;
		}else if(totalScore<=a4){
			r=7000;
		}else if(totalScore<=a5){
			r=6000;
		}else {
			r=5000;	
		}
		r=r+50000;
		return r;
	}
}
