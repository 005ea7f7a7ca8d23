/*
 * An owned prop's id and count, read as two ints from a query response.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 已拥有的道具：道具ID、数量
 */
public class OwnProp {
	private int propId;
	private int count;
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		propId = dis.readInt();
		count = dis.readInt();
	}
}
