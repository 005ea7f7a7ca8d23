/*
 * Five integer codes for grid cell types, each labelled with a pipe-shape glyph.
 */
package cn.zenravo.itvgame.plumber.down;

public class GridType {
	
	public static int GRID_TYPE_0 = 0;//|~
	public static int GRID_TYPE_1 = 1;//十
	public static int GRID_TYPE_2 = 2;//L
	public static int GRID_TYPE_3 = 3;//|—
	public static int GRID_TYPE_4 = 4;//―
}
