/*
 * One recharge: an int amount and a UTF remark, read from a query response.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 充值记录：金额、备注
 */
public class RechargeRecord {
	private int amount;
	private String remark;
	
	public void readQueryResponseData(DataInputStream dis) throws IOException {
		amount = dis.readInt();
		remark = dis.readUTF();
	}
}
