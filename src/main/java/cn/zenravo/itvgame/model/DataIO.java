/*
 * Writes and reads a byte array as an int length followed by its bytes, with length -1 marking
 * null.
 */
package cn.zenravo.itvgame.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 字节数组字段：先写长度（null时为-1），再写数据
 */
class DataIO {
	static void writeData(DataOutputStream dos, byte[] data) throws IOException {
		if (data == null) {
			dos.writeInt(-1);
		} else {
			dos.writeInt(data.length);
			dos.write(data);
		}
	}
	
	static byte[] readData(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len < 0) {
			return null;
		}
		// A length of 0 gives an empty array, not null; readFully throws EOFException if fewer
		// bytes follow.
		byte[] data = new byte[len];
		dis.readFully(data);
		return data;
	}
}
