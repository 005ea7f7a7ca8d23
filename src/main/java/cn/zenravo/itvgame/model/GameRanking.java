/*
 * One ranking list entry, read from a response as an int rank, a modified-UTF-8 user id with its
 * two-byte length, then int scores.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 排行榜中的一项：排名、用户ID、分数
 */
public class GameRanking {
	private int ranking;
	private String userId;
	private int scores;
	
	public int getRanking() {
		return ranking;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public int getScores() {
		return scores;
	}
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		ranking = dis.readInt();
		userId = dis.readUTF();
		scores = dis.readInt();
	}
}
