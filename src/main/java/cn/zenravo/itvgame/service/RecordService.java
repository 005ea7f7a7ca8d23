/*
 * Sends game record requests to a single HTTP endpoint using a small binary protocol, and decodes
 * the replies. Each public call opens its own connection. It writes an int header built from
 * version 1, tag 1 and a command code for that call, then the account and product ids and any
 * extra payload. It requires HTTP 200 and a reply header that echoes the same version, tag and
 * command. The reply then holds an int result code, followed by a UTF message when the code is
 * negative, and both are kept in fields that each later call overwrites.
 */
package cn.zenravo.itvgame.service;

import cn.zenravo.itvgame.model.GameRecord;
import cn.zenravo.itvgame.model.GameRecordDesc;
import cn.zenravo.itvgame.protocol.HeadWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RecordService {
	/**
	 * Endpoint passed to Connector.open on every call; it is set once, in the constructor.
	 */
	private String serviceLocation;
	/**
	 * Result code of the most recent call; a call that throws before reading the reply leaves -1
	 * here.
	 */
	private int result;
	/**
	 * Written only when a reply's result code is negative and never cleared, so after a successful
	 * call it can still hold an earlier failure's text.
	 */
	private String msg;
	
	public RecordService(String url) {
		serviceLocation = url;
	}

	/**
	 * These close helpers accept null and print close errors instead of throwing, so each finally
	 * block can call all three without replacing the exception already in flight.
	 */
	private void closeDataOutputStream(DataOutputStream dos) {
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void closeDataInputStream(DataInputStream dis) {
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void closeHttpConnection(HttpConnection httpConn) {
		if (httpConn != null) {
			try {
				httpConn.close();
			} catch (IOException e) {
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
	
	/**
	 * 保存记录
	 * 
	 * @param accountId 指定玩家ID
	 * @param productId 指定产品ID
	 * @param record 要保存的记录
	 * @return 服务器返回的结果码，小于0时错误信息可通过getMessage()取得
	 * @throws ServiceException 当请求出现HTTP响应错误、协议标头不一致或IO错误时
	 */
	public int save(int accountId, int productId, GameRecord record) throws ServiceException {
		// Preset so a failure before the result is read leaves getResult() at -1 rather than the
		// previous call's code.
		result = -1;
		
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			//协议标头
			HeadWrapper headWrapper = new HeadWrapper.Builder()
					.version(1)
					.tag(1)
					.command(1)
					.build();
			
			//打开连接
			httpConn = (HttpConnection)Connector.open(serviceLocation, Connector.READ_WRITE, true);
			// The true argument to Connector.open asks for timeout exceptions; the request body is
			// raw binary.
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			//发送请求
			dos = httpConn.openDataOutputStream();
			// Save request layout: header int, account id, product id, then the bytes GameRecord
			// writes for a save.
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			record.writeSaveRequestData(dos);
			dos.flush();
			// Closing the output stream ends the request body before getResponseCode() sends it
			// and reads the status. Nulling the reference keeps the finally block from closing it
			// a second time.
			dos.close();
			dos = null;
			
			//响应检测
			int rc = httpConn.getResponseCode();
			// ServiceException is not an IOException, so it bypasses the catch below and only the
			// finally block runs.
			if(rc != HttpConnection.HTTP_OK) throw new ServiceException("Http Response Code: " + rc);
			
			//处理响应的数据
			dis = httpConn.openDataInputStream();
			
			//响应的标头
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			// A mismatch stops the call before any result is read; for example, a reply carrying
			// command 4 to this save (command 1) throws.
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) throw new ServiceException("协议版本不一致");
			if(rspHeadWrapper.getTag() != headWrapper.getTag()) throw new ServiceException("协议标识不一致");
			if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) throw new ServiceException("协议命令不一致");
			
			result = dis.readInt();
			// The message field is present only in failure replies, so it must not be read when
			// the code is zero or positive.
			if(result < 0){
				msg = dis.readUTF();
			}
		} catch (IOException e) {
			// Only the IO error's text is carried over; the original exception is dropped.
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		// Same value as getResult(); when it is negative, getMessage() holds the server text.
		return result;
	}
	
	/**
	 * 更新记录
	 * 
	 * @param accountId 指定玩家ID
	 * @param productId 指定产品ID
	 * @param record 要更新的记录
	 * @return 服务器返回的结果码，小于0时错误信息可通过getMessage()取得
	 * @throws ServiceException HTTP响应错误、协议标头不一致、IO错误
	 */
	public int update(int accountId, int productId, GameRecord record) throws ServiceException {
		// Same exchange as save, but with command 4 and GameRecord's update payload.
		result = -1;
		
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			//协议标头
			HeadWrapper headWrapper = new HeadWrapper.Builder()
					.version(1)
					.tag(1)
					.command(4)
					.build();
			
			//打开连接
			httpConn = (HttpConnection)Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			//发送请求
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			record.writeUpdateRequestData(dos);
			dos.flush();
			dos.close();
			dos = null;
			
			//响应检测
			int rc = httpConn.getResponseCode();
			if(rc != HttpConnection.HTTP_OK) throw new ServiceException("Http Response Code: " + rc);
			
			//处理响应的数据
			dis = httpConn.openDataInputStream();
			
			//响应的标头
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) throw new ServiceException("协议版本不一致");
			if(rspHeadWrapper.getTag() != headWrapper.getTag()) throw new ServiceException("协议标识不一致");
			if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) throw new ServiceException("协议命令不一致");
			
			//结果码
			result = dis.readInt();
			if(result < 0){
				msg = dis.readUTF();
			}
			
			
		} catch (IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		return result;
	}
	
	/**
	 * 读进指定记录
	 * 
	 * @param accountId 指定玩家ID
	 * @param productId 指定产品ID
	 * @param recordId 指定记录ID
	 * @return 返回的记录，失败时为null
	 * @throws ServiceException  HTTP响应错误、协议标头不一致、IO错误
	 */
	public GameRecord read(int accountId, int productId, int recordId) throws ServiceException {
		result = -1;
		GameRecord record = null;
		
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			//协议标头
			HeadWrapper headWrapper = new HeadWrapper.Builder()
					.version(1)
					.tag(1)
					.command(2)
					.build();
			
			//打开连接
			httpConn = (HttpConnection)Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			//发送请求
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			// Read is the only request with a fourth int: the record id.
			dos.writeInt(recordId);//记录ID
			dos.flush();
			dos.close();
			dos = null;
			
			//响应检测
			int rc = httpConn.getResponseCode();
			if(rc != HttpConnection.HTTP_OK) throw new ServiceException("Http Response Code: " + rc);
			
			//处理响应的数据
			dis = httpConn.openDataInputStream();
			
			//响应的标头
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) throw new ServiceException("协议版本不一致");
			if(rspHeadWrapper.getTag() != headWrapper.getTag()) throw new ServiceException("协议标识不一致");
			if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) throw new ServiceException("协议命令不一致");
			
			//结果码
			result = dis.readInt();
			// On success the reply continues with the record body, which GameRecord parses. On
			// failure the message is read instead, and null is returned.
			if(result >= 0){
				record = new GameRecord();
				record.readReadResponseData(dis);
			}else{
				msg = dis.readUTF();
			}
			
			
		} catch (IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		return record;
	}
	
	/**
	 * 查询指定账号的记录列表
	 * 
	 * @param accountId 指定玩家ID
	 * @param productId 指定产品ID
	 * @return 玩家的记录列表，没有记录或失败时为null
	 * @throws ServiceException  HTTP响应错误、协议标头不一致、IO错误
	 */
	public GameRecordDesc[] queryDescList(int accountId, int productId) throws ServiceException {
		// Command 3; the request carries nothing beyond the two ids.
		result = -1;
		GameRecordDesc[] descList = null;
		
		HttpConnection httpConn = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			//协议标头
			HeadWrapper headWrapper = new HeadWrapper.Builder()
					.version(1)
					.tag(1)
					.command(3)
					.build();
			
			//打开连接
			httpConn = (HttpConnection)Connector.open(serviceLocation, Connector.READ_WRITE, true);
			httpConn.setRequestProperty("Content-Type", "application/octest-stream");
			
			//发送请求
			dos = httpConn.openDataOutputStream();
			dos.writeInt(headWrapper.getHead());
			dos.writeInt(accountId);
			dos.writeInt(productId);
			dos.flush();
			dos.close();
			dos = null;
			
			//响应检测
			int rc = httpConn.getResponseCode();
			if(rc != HttpConnection.HTTP_OK) throw new ServiceException("Http Response Code: " + rc);
			
			//处理响应的数据
			dis = httpConn.openDataInputStream();
			
			//响应的标头
			HeadWrapper rspHeadWrapper = new HeadWrapper();
			rspHeadWrapper.setHead(dis.readInt());
			if(rspHeadWrapper.getVersion() != headWrapper.getVersion()) throw new ServiceException("协议版本不一致");
			if(rspHeadWrapper.getTag() != headWrapper.getTag()) throw new ServiceException("协议标识不一致");
			if(rspHeadWrapper.getCommand() != headWrapper.getCommand()) throw new ServiceException("协议命令不一致");
			
			//结果码
			result = dis.readInt();
			if(result >= 0){
				// The count is a signed 16-bit value. Zero or a negative count leaves descList
				// null, so null means either no records or a failure. For example, num 3 reads
				// three descriptors back to back from the same stream.
				int num = dis.readShort();
				if(num > 0){
					descList = new GameRecordDesc[num];
					for(int i=0; i<num; i++){
						descList[i] = new GameRecordDesc();
						descList[i].readQueryResponseData(dis);
					}
				}
			}else{
				msg = dis.readUTF();
			}
		} catch (IOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			closeDataOutputStream(dos);
			closeDataInputStream(dis);
			closeHttpConnection(httpConn);
		}
		
		// Callers can check getResult() to tell an empty list from a failure.
		return descList;
	}
	
}
