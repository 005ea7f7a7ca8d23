/*
 * A saved game record whose id and bytes are written into save or update requests and read back
 * from a read response.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 游戏记录：记录ID、数据
 */
public class GameRecord {
	private int recordId;
	private byte[] data;
	
	public int getRecordId() {
		return recordId;
	}
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void writeSaveRequestData(DataOutputStream dos) throws IOException {
		DataIO.writeData(dos, data);
	}
	
	/**
	 * Update puts the id before the data, while a save request carries the data alone.
	 */
	public void writeUpdateRequestData(DataOutputStream dos) throws IOException {
		dos.writeInt(recordId);
		writeSaveRequestData(dos);
	}
	
	public void readReadResponseData(DataInputStream dis) throws IOException {
		recordId = dis.readInt();
		data = DataIO.readData(dis);
	}
}
