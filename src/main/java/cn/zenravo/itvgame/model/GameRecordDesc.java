/*
 * Names one saved record by its id, read as a single int from a query response.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 记录描述：记录ID
 */
public class GameRecordDesc {
	private int recordId;
	
	public int getRecordId() {
		return recordId;
	}
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		recordId = dis.readInt();
	}
}
