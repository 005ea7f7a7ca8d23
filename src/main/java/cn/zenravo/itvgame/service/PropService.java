/*
 * Sends binary requests over HTTP to one fixed service URL and decodes the replies into Prop and
 * OwnProp arrays. Each query opens a connection and writes a HeadWrapper head int followed by
 * big-endian int arguments. It checks the HTTP status, then requires the reply head to match the
 * request's version, tag and command before reading an int result code. A non-negative code is
 * followed by a short count and that many records, each decoding itself from the shared stream; a
 * negative one is followed by a UTF error text. The code and text stay in fields for getResult and
 * getMessage after the call returns.
 */
package cn.zenravo.itvgame.service;

import cn.zenravo.itvgame.model.OwnProp;
import cn.zenravo.itvgame.model.Prop;
import cn.zenravo.itvgame.protocol.HeadWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PropService {
	private String serviceLocation;
	
	/**
	 * Each query resets this to -1 first, so it stays -1 when a call throws before the server's
	 * code is read. Because it is an instance field, concurrent calls on one instance overwrite
	 * each other's result and message.
	 */
	private int result;
	/**
	 * Assigned only when the server returns a negative result and never cleared, so after a
	 * successful call it still holds text from an earlier failure, or null if there was none.
	 */
	private String msg;
	
	public PropService(String url) {
		this.serviceLocation = url;
	}
	
	/**
	 * This helper and the two below print and swallow close errors, so cleanup in finally never
	 * replaces the result or an exception already being thrown.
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
	
	/* 查询道具列表 */
	public Prop[] queryPropList(int productId) throws ServiceException {
		result = -1;
		Prop[] propList = null;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(3)
										.command(1).build(); 
			
			// The true flag asks the connection to throw timeout exceptions rather than wait
			// without limit.
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			// The request body is 8 bytes: the 4-byte head, then the 4-byte product id, both
			// big-endian.
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(productId);
			dos.flush();
			// Nulling dos after closing it keeps the finally block from closing it a second time.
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
				// readShort is signed, so a count above 32767 comes out negative. Such a count,
				// like 0, skips the loop and the method returns null rather than an empty array.
				int num = dis.readShort();
				if(num > 0) {
					propList = new Prop[num];
					for(int i = 0; i < num; ++i) {
						propList[i] = new Prop();
						// Records decode one after another from the same stream, so each must
						// consume exactly its own bytes or the next record starts misaligned.
						propList[i].readQueryResponseData(dis);
					}
					return propList;
				}
			} else {
				msg = dis.readUTF();
			}
		} catch(IOException e) {
			// Only the message survives the wrap; the IOException's type and stack trace are
			// dropped.
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		return propList;
	}
	
	/* 查询用户道具列表 */
	public OwnProp[] queryOwnPropList(int accountId, int productId) throws ServiceException {
		result = -1;
		OwnProp[] propList = null;
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			HeadWrapper headWrapper = new HeadWrapper.Builder()
										.version(1)
										.tag(3)
										.command(2).build(); 
			
			httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			// This body is 12 bytes: head, account id, product id.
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
				int num = dis.readShort();
				if(num > 0) {
					propList = new OwnProp[num];
					for(int i = 0; i < num; ++i) {
						propList[i] = new OwnProp();
						propList[i].readQueryResponseData(dis);
					}
					return propList;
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
		
		return propList;
	}
}
