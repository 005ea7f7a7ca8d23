/*
 * Static helpers for random numbers, splitting a score into digits and measuring text width.
 */
package cn.zenravo.itvgame.plumber;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * 工具类：随机数、分数拆分、字符串宽度
 */
public class Tools {
	
	/** 分数的各位数字，下标0为个位 **/
	public static int[] Numerics = new int[10];
	
	private static Random random = new Random();
	
	// 返回min到max之间（含两端）的随机整数
	public static int getRand(int min, int max) {
		// max must be at least min, or nextInt throws; getRand(2, 5) adds 0..3 to 2.
		return min + random.nextInt(max - min + 1);
	}
	
	// 把n的各位数字写入Numerics，返回最高位的下标
	public static int setNumerics(int n) {
		int count = 0;
		// Numerics is shared, and only the first count+1 entries belong to the latest call.
		Numerics[0] = n % 10;
		while (n >= 10) {
			n = n / 10;
			Numerics[++count] = n % 10;
		}
		return count;
	}
	
	public static int getStringFontWidth(Font font, String s) {
		return font.stringWidth(s);
	}
}
