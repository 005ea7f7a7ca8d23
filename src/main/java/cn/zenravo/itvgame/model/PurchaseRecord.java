/*
 * One prop purchase: prop id, count and remark, read from a query response as two ints and a UTF
 * string.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 道具购买记录：道具ID、数量、备注
 */
public class PurchaseRecord {
	private int propId;
	private int propCount;
	private String remark;
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		propId = dis.readInt();
		propCount = dis.readInt();
		remark = dis.readUTF();
	}
}
