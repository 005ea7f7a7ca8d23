/*
 * Holds one score entry and moves it over data streams: save and update requests write id, scores
 * and data in the same layout, and a read response is read back in its own order.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 游戏成绩：成绩ID、分数、存档数据、排名
 */
public class GameAttainment {
	private int attainmentId;
	private int scores;
	private byte[] data;
	private int ranking;
	
	public void setAttainmentId(int attainmentId) {
		this.attainmentId = attainmentId;
	}
	
	public int getScores() {
		return scores;
	}
	
	public void setScores(int scores) {
		this.scores = scores;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public int getRanking() {
		return ranking;
	}
	
	public void writeSaveRequestData(DataOutputStream dos) throws IOException {
		dos.writeInt(attainmentId);
		dos.writeInt(scores);
		DataIO.writeData(dos, data);
	}
	
	public void writeUpdateRequestData(DataOutputStream dos) throws IOException {
		writeSaveRequestData(dos);
	}
	
	/**
	 * Fields must be read in this order: ranking sits between scores and data, and it is only set
	 * here, never written.
	 */
	public void readReadResponseData(DataInputStream dis) throws IOException {
		attainmentId = dis.readInt();
		scores = dis.readInt();
		ranking = dis.readInt();
		data = DataIO.readData(dis);
	}
}
