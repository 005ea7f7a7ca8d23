/*
 * Talks to a fixed URL over HTTP with a binary framing to credit coins, list credit records and
 * read a coin balance. Each call writes a HeadWrapper head int and big-endian arguments, with
 * strings in writeUTF form, then requires status 200. It then insists that the reply head echoes
 * the request's version, tag and command. An int result code follows. A non-negative code means
 * success and is followed by command-specific data: nothing, a short count of RechargeRecord
 * entries, or an int balance. A negative code means a UTF error text follows. The code and text
 * are kept in fields for getResult and getMessage, and every call closes its streams and
 * connection in finally.
 */
package cn.zenravo.itvgame.service;

import cn.zenravo.itvgame.model.RechargeRecord;
import cn.zenravo.itvgame.protocol.HeadWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RechargeService {
	private String serviceLocation;
	
	/**
	 * Each call starts by setting this to -1, so it reads -1 whenever a call failed before the
	 * server's code arrived.
	 */
	private int result;
	/**
	 * Assigned only on a negative result and never reset, so it is meaningful only while getResult
	 * is negative.
	 */
	private String msg;
	
	public RechargeService(String url) {
		this.serviceLocation = url;
	}
	
	/**
	 * Close failures are printed and ignored so the finally block does not replace an exception
	 * already being thrown.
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

	/* 充值 */
	public int recharge(int accountId, String userToken, int productId, int amount, String remark) throws ServiceException {
		result = -1;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(4)
										.command(1).build(); 
			
			// The true flag asks the connection for timeout exceptions instead of waiting without
			// limit.
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			// userToken and remark go out as a 2-byte length plus modified UTF-8. A null value
			// throws NullPointerException, which this method does not catch.
			dos.writeUTF(userToken);
			dos.writeInt(productId);
			dos.writeInt(amount);
			dos.writeUTF(remark);
			dos.flush();
			// Closing here ends the body before getResponseCode, and nulling dos keeps finally
			// from closing it again.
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
			// A successful reply carries no payload for this command, so only the code is read.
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
	
	/* 充值（按用户标识和订购标识） */
	public int recharge(String userId, String userToken, int productId, String subscribeId, 
			int amount, String remark) throws ServiceException {
		// The two recharge overloads differ on the wire only in command number and body layout, so
		// this body must keep the exact field order the server expects for command 2.
		result = -1;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(4)
										.command(2).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeUTF(userId);
			dos.writeUTF(userToken);
			dos.writeInt(productId);
			dos.writeUTF(subscribeId);
			dos.writeInt(amount);
			// Body order: head, userId, userToken, productId, subscribeId, amount, remark. With
			// one-character strings in all four text fields, the size is 3 ints × 4 + 4 strings ×
			// 3 = 24 bytes.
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
	
	/* 查询充值记录 */
	public RechargeRecord[] queryRechargeRecord(String userId, int productId,
			int offset, int length) throws ServiceException {
		result = -1;
		RechargeRecord[] rechargeList = null;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(4)
										.command(3).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeUTF(userId);
			dos.writeInt(productId);
			dos.writeInt(offset);
			// Records are selected by the userId string and productId; offset and length are sent
			// as given.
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
				// A count of zero, or one above 32767 that readShort turns negative, skips the
				// loop and leads to a null return instead of an empty array.
				int num = dis.readShort();
				if(num > 0) {
					rechargeList = new RechargeRecord[num];
					for(int i = 0; i < num; ++i) {
						rechargeList[i] = new RechargeRecord();
						rechargeList[i].readQueryResponseData(dis);
					}
					// Returning inside try still runs finally, so the connection is closed before
					// the caller gets the array.
					return rechargeList;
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

		return rechargeList;
	}
	
	/* 查询金币余额 */
	public int queryBalance(int accountId, int productId) throws ServiceException {
		result = -1;
		// Stays -1 when the server reports failure, but a real balance could also be -1, so
		// callers must check getResult rather than the returned value.
		int balance = -1;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(4)
										.command(4).build();
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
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
				// The balance int follows the code only on success.
				balance = dis.readInt();
			} else {
				msg = dis.readUTF();
			}
			
		} catch(IOException e) {
			// Wrapping keeps only the exception message. For example, an EOF from a truncated
			// reply becomes a ServiceException carrying that text, which may be null.
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		return balance;
	}
}
