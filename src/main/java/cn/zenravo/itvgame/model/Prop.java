/*
 * A prop offered for sale: int id, modified-UTF-8 name and int price, read in that order from a
 * query response.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 道具：道具ID、名称、价格
 */
public class Prop {
	private int propId;
	private String name;
	private int price;
	
	public int getPropId() {
		return propId;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPrice() {
		return price;
	}
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		propId = dis.readInt();
		name = dis.readUTF();
		price = dis.readInt();
	}
}
