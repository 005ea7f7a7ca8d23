/*
 * Sends purchase, coin-spend and purchase-history requests to a fixed URL over HTTP with a binary
 * framing: a HeadWrapper head int, then the arguments in DataOutputStream big-endian form. After a
 * 200 status, the reply head must match the request's version, tag and command, and an int result
 * code follows. purchaseProp and expend return that code directly and read a UTF error text only
 * when it is negative. queryPurchasePropRecord also reads a short count and that many
 * PurchaseRecord entries. The latest code and error text remain in fields readable through
 * getResult and getMessage.
 */
package cn.zenravo.itvgame.service;

import cn.zenravo.itvgame.model.PurchaseRecord;
import cn.zenravo.itvgame.protocol.HeadWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PurchaseService {
	private String serviceLocation;
	
	/**
	 * Reset to -1 at the start of each call. purchaseProp and expend return it, so a caller sees
	 * the same value from the return and from getResult.
	 */
	private int result;
	/**
	 * Written only for negative results and never cleared, so it can still hold a message from an
	 * earlier failed call.
	 */
	private String msg;
	
	public PurchaseService(String url) {
		this.serviceLocation = url;
	}
	
	/**
	 * Errors while closing are printed and dropped, so the finally cleanup cannot hide an
	 * exception thrown from the try block.
	 */
	private void closeDataOutputStream(DataOutputStream dos) {
		if(dos != null) {
			try{
				dos.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeDataInputStream(DataInputStream dis) {
		if(dis != null) {
			try{
				dis.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeHttpConnection(HttpConnection httpConn) {
		if(httpConn != null) {
			try{
				httpConn.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return msg;
	}
	
	/* 购买道具 */
	public int purchaseProp(int accountId, int productId, int propId, int propCount, String remark) throws ServiceException {
		result = -1;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(5)
										.command(1).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			// Request properties must be set before the request goes out, so this comes before the
			// body is opened and written.
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			dos.writeInt(propId);
			dos.writeInt(propCount);
			// writeUTF emits a 2-byte length, then the modified UTF-8 bytes. With remark "ab", the
			// body is five 4-byte ints plus 4 bytes, 24 in all. A null remark raises
			// NullPointerException, which is not caught here. Text over 65535 encoded bytes raises
			// UTFDataFormatException, which becomes a ServiceException.
			dos.writeUTF(remark);
			dos.flush();
			// Closing the stream completes the body before the response is requested, and nulling
			// it makes the finally block skip it.
			dos.close(); dos = null;
			
			int rc = httpConn.getResponseCode();
			// Any status other than 200 stops here, before any reply byte is read, so result stays
			// -1.
			if(rc != HttpConnection.HTTP_OK) {
				throw new ServiceException("Http Response Code: " + rc);
			}
			
			dis = httpConn.openDataInputStream();
	
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			// The three header checks run in order, so a reply that differs in several fields
			// reports only the first mismatch found.
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
				throw new ServiceException("协议版本不一致");
			} else if(rspHeadWrapper.getTag() != headWrapper.getTag()) {
				throw new ServiceException("协议标识不一致");
			} else if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
				throw new ServiceException("协议命令不一致");
			}
			
			result = dis.readInt();
			// No further bytes are read after a non-negative code, so this call takes nothing
			// beyond the code from a successful reply.
			if(result < 0) {
				msg = dis.readUTF();
			}
		} catch(IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		return result;
	}
	
	/* 金币消费 */
	public int expend(int accountId, int productId, int coins, String remark) throws ServiceException {
		result = -1;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(5)
										.command(2).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			dos.writeInt(coins);
			// Body: head, account id, product id, coin count, then the remark as UTF; a remark of
			// "ok" adds 2 + 2 bytes, giving 20 bytes.
			dos.writeUTF(remark);
			dos.flush();
			dos.close(); dos = null;
			
			int rc = httpConn.getResponseCode();
			if(rc != HttpConnection.HTTP_OK) {
				throw new ServiceException("Http Response Code: " + rc);
			}
			
			dis = httpConn.openDataInputStream();
	
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
				throw new ServiceException("协议版本不一致");
			} else if(rspHeadWrapper.getTag() != headWrapper.getTag()) {
				throw new ServiceException("协议标识不一致");
			} else if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
				throw new ServiceException("协议命令不一致");
			}
			
			result = dis.readInt();
			if(result < 0) {
				msg = dis.readUTF();
			}
		} catch(IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		return result;
	}
	
	/* 查询消费道具记录 */
	public PurchaseRecord[] queryPurchasePropRecord(int accountId, 
			int productId, int offset, int length) throws ServiceException {
		result = -1;
		PurchaseRecord[] purchaseList = null;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(5)
										.command(3).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			// offset and length go to the server as given; the count in the reply, not length,
			// sizes the returned array.
			dos.writeInt(offset);
			dos.writeInt(length);
			dos.flush();
			dos.close(); dos = null;
			
			int rc = httpConn.getResponseCode();
			if(rc != HttpConnection.HTTP_OK) {
				throw new ServiceException("Http Response Code: " + rc);
			}
			
			dis = httpConn.openDataInputStream();
	
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
				throw new ServiceException("协议版本不一致");
			} else if(rspHeadWrapper.getTag() != headWrapper.getTag()) {
				throw new ServiceException("协议标识不一致");
			} else if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
				throw new ServiceException("协议命令不一致");
			}
			
			result = dis.readInt();
			if(result >= 0) {
				// A count of 0, or a negative one read from a value above 32767, leaves
				// purchaseList null, which the final return passes on.
				int num = dis.readShort();
				if(num > 0) {
					purchaseList = new PurchaseRecord[num];
					for(int i = 0; i < num; ++i) {
						purchaseList[i] = new PurchaseRecord();
						// Records decode in sequence from the one stream, so each must read
						// exactly its own bytes.
						purchaseList[i].readQueryResponseData(dis);
					}
					return purchaseList;
				}
			} else {
				msg = dis.readUTF();
			}
		} catch(IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		return purchaseList;
	}

}
