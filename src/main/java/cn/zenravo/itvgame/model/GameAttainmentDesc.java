/*
 * A short score entry holding only id and scores, filled from a query response by two int reads in
 * that order.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 成绩描述：成绩ID、分数
 */
public class GameAttainmentDesc {
	private int attainmentId;
	private int scores;
	
	public int getAttainmentId() {
		return attainmentId;
	}
	
	public int getScores() {
		return scores;
	}
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		attainmentId = dis.readInt();
		scores = dis.readInt();
	}
}
