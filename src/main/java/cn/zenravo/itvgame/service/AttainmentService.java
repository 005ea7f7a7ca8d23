/*
 * Client for a remote attainment service that exchanges binary data over HTTP. Each public call
 * opens its own connection to serviceLocation, writes a header int built by HeadWrapper with
 * version 1, tag 2 and a per-operation command (1 save, 2 read, 3 update, 4 description list, 5
 * ranking list), then that operation's fields. The output is closed before the response code is
 * read; the response must begin with a header whose version, tag and command match the request,
 * followed by an int result, where a negative value means a UTF message follows. result and msg
 * are instance fields overwritten by each call, so getResult and getMessage describe the most
 * recent call. IOExceptions become ServiceExceptions, and every stream and the connection are
 * closed in finally.
 */
package cn.zenravo.itvgame.service;

import cn.zenravo.itvgame.model.GameAttainment;
import cn.zenravo.itvgame.model.GameAttainmentDesc;
import cn.zenravo.itvgame.model.GameRanking;
import cn.zenravo.itvgame.protocol.HeadWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class AttainmentService {
    /**
     * Passed to Connector.open on every call.
     */
    private String serviceLocation;
    /**
     * Set to -1 when each call starts, then to the int the server returns; stays -1 if the call
     * throws before reading it.
     */
    private int result;
    /**
     * Written only when the result is negative, so after a success it still holds an earlier
     * message.
     */
    private String msg;

    public AttainmentService(String url) {
        this.serviceLocation = url;
    }

    /**
     * The close helpers accept null and print any IOException instead of throwing, so a finally
     * block can close every resource even when one close fails.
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
     * Request body: header, accountId, userId as UTF, productId, then the attainment's own save
     * data; returns the server's result code.
     */
    public int save(int accountId, String userId, int productId, GameAttainment attainment) throws ServiceException {
        result = -1;
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            HeadWrapper headWrapper = new HeadWrapper.Builder()
                    .version(1)
                    .tag(2)
                    .command(1).build();
            httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
            httpConn.setRequestProperty("Content-Type", "application/octest-stream");
            dos = httpConn.openDataOutputStream();
            dos.writeInt(headWrapper.getHead());
            dos.writeInt(accountId);
            dos.writeUTF(userId);
            dos.writeInt(productId);
            attainment.writeSaveRequestData(dos);
            dos.flush();
            // Closing the output ends the request body; setting dos to null keeps finally from
            // closing it a second time.
            dos.close();
            dos = null;
            // Any status other than 200 is turned into a ServiceException carrying the code.
            int rc = httpConn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new ServiceException("Http Response Code: " + rc);
            }
            dis = httpConn.openDataInputStream();
            HeadWrapper rspHeadWrapper = new HeadWrapper();
            // The response header is unpacked and compared field by field with the request's; any
            // mismatch throws before the body is read.
            rspHeadWrapper.setHead(dis.readInt());
            if (rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
                throw new ServiceException("协议版本不一致");
            }
            if (rspHeadWrapper.getTag() != headWrapper.getTag()) {
                throw new ServiceException("协议标识不一致");
            }
            if (rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
                throw new ServiceException("协议命令不一致");
            }
            // A result of zero or more ends the exchange with nothing more read.
            result = dis.readInt();
            if (result < 0) {
                msg = dis.readUTF();
            }
        } catch (IOException e) {
            // Only the message of the IOException is carried into the ServiceException.
            throw new ServiceException(e.getMessage());
        } finally {
            closeDataOutputStream(dos);
            closeDataInputStream(dis);
            closeHttpConnection(httpConn);
        }

        return result;
    }

    /**
     * Request body: header, accountId, productId and attainmentId; returns null whenever the
     * server's result is negative.
     */
    public GameAttainment read(int accountId, int productId, int attainmentId) throws ServiceException {
        result = -1;
        GameAttainment attainment = null;
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            HeadWrapper headWrapper = new HeadWrapper.Builder()
                    .version(1)
                    .tag(2)
                    .command(2).build();
            httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
            httpConn.setRequestProperty("Content-Type", "application/octest-stream");
            dos = httpConn.openDataOutputStream();
            dos.writeInt(headWrapper.getHead());
            dos.writeInt(accountId);
            dos.writeInt(productId);
            dos.writeInt(attainmentId);
            dos.flush();
            dos.close();
            dos = null;
            int rc = httpConn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new ServiceException("Http Response Code: " + rc);
            }
            dis = httpConn.openDataInputStream();
            HeadWrapper rspHeadWrapper = new HeadWrapper();
            rspHeadWrapper.setHead(dis.readInt());
            if (rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
                throw new ServiceException("协议版本不一致");
            }
            if (rspHeadWrapper.getTag() != headWrapper.getTag()) {
                throw new ServiceException("协议标识不一致");
            }
            if (rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
                throw new ServiceException("协议命令不一致");
            }
            result = dis.readInt();
            if (result >= 0) {
                attainment = new GameAttainment();
                // The attainment reads its own fields from the rest of the stream, so its field
                // order must match the server's reply.
                attainment.readReadResponseData(dis);
            } else {
                msg = dis.readUTF();
            }
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        } finally {
            closeDataOutputStream(dos);
            closeDataInputStream(dis);
            closeHttpConnection(httpConn);
        }
        return attainment;
    }

    /**
     * Same layout as save but with command 3 and the attainment's update data.
     */
    public int update(int accountId, String userId, int productId, GameAttainment attainment) throws ServiceException {
        result = -1;
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            HeadWrapper headWrapper = new HeadWrapper.Builder()
                    .version(1)
                    .tag(2)
                    .command(3).build();
            httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
            httpConn.setRequestProperty("Content-Type", "application/octest-stream");
            dos = httpConn.openDataOutputStream();
            dos.writeInt(headWrapper.getHead());
            dos.writeInt(accountId);
            dos.writeUTF(userId);
            dos.writeInt(productId);
            attainment.writeUpdateRequestData(dos);
            dos.flush();
            dos.close();
            dos = null;
            int rc = httpConn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new ServiceException("Http Response Code: " + rc);
            }
            dis = httpConn.openDataInputStream();
            HeadWrapper rspHeadWrapper = new HeadWrapper();
            rspHeadWrapper.setHead(dis.readInt());
            if (rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
                throw new ServiceException("协议版本不一致");
            }
            if (rspHeadWrapper.getTag() != headWrapper.getTag()) {
                throw new ServiceException("协议标识不一致");
            }
            if (rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
                throw new ServiceException("协议命令不一致");
            }
            result = dis.readInt();
            if (result < 0) {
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
     * Request body: header, productId, offset and length; the ranking screen asks for offset 0 and
     * length 10.
     */
    public GameRanking[] queryRankingList(int productId, int offset, int length) throws ServiceException {
        result = -1;
        GameRanking[] rankingList = null;
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            HeadWrapper headWrapper = new HeadWrapper.Builder()
                    .version(1)
                    .tag(2)
                    .command(5).build();
            httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
            httpConn.setRequestProperty("Content-Type", "application/octest-stream");
            dos = httpConn.openDataOutputStream();
            dos.writeInt(headWrapper.getHead());
            dos.writeInt(productId);
            dos.writeInt(offset);
            dos.writeInt(length);
            dos.flush();
            dos.close();
            dos = null;
            int rc = httpConn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new ServiceException("Http Response Code: " + rc);
            }
            dis = httpConn.openDataInputStream();
            HeadWrapper rspHeadWrapper = new HeadWrapper();
            rspHeadWrapper.setHead(dis.readInt());
            if (rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
                throw new ServiceException("协议版本不一致");
            }
            if (rspHeadWrapper.getTag() != headWrapper.getTag()) {
                throw new ServiceException("协议标识不一致");
            }
            if (rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
                throw new ServiceException("协议命令不一致");
            }
            result = dis.readInt();
            if (result >= 0) {
                // The row count is a signed short; a count of zero or less returns null rather
                // than an empty array, so callers must check for null. A count of 3 builds three
                // rankings that read their fields from the stream in turn.
                int num = dis.readShort();
                if (num > 0) {
                    rankingList = new GameRanking[num];
                    for (int i = 0; i < num; i++) {
                        rankingList[i] = new GameRanking();
                        rankingList[i].readQueryResponseData(dis);
                    }
                }
            } else {
                msg = dis.readUTF();
            }
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        } finally {
            closeDataOutputStream(dos);
            closeDataInputStream(dis);
            closeHttpConnection(httpConn);
        }
        return rankingList;
    }

    /**
     * Request body: header, accountId and productId; the reply has the same count-then-rows layout
     * as the ranking list.
     */
    public GameAttainmentDesc[] queryDescList(int accountId, int productId) throws ServiceException {
        result = -1;
        GameAttainmentDesc[] descList = null;
        HttpConnection httpConn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            HeadWrapper headWrapper = new HeadWrapper.Builder()
                    .version(1)
                    .tag(2)
                    .command(4).build();
            httpConn = (HttpConnection) Connector.open(serviceLocation, Connector.READ_WRITE, true);
            httpConn.setRequestProperty("Content-Type", "application/octest-stream");
            dos = httpConn.openDataOutputStream();
            dos.writeInt(headWrapper.getHead());
            dos.writeInt(accountId);
            dos.writeInt(productId);
            dos.flush();
            dos.close();
            dos = null;
            int rc = httpConn.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new ServiceException("Http Response Code: " + rc);
            }
            dis = httpConn.openDataInputStream();
            HeadWrapper rspHeadWrapper = new HeadWrapper();
            rspHeadWrapper.setHead(dis.readInt());
            if (rspHeadWrapper.getVersion() != headWrapper.getVersion()) {
                throw new ServiceException("协议版本不一致");
            }
            if (rspHeadWrapper.getTag() != headWrapper.getTag()) {
                throw new ServiceException("协议标识不一致");
            }
            if (rspHeadWrapper.getCommand() != headWrapper.getCommand()) {
                throw new ServiceException("协议命令不一致");
            }
            result = dis.readInt();
            if (result >= 0) {
                // As in the ranking list, a count of zero or less leaves the result null.
                int num = dis.readShort();
                if (num > 0) {
                    descList = new GameAttainmentDesc[num];
                    for (int i = 0; i < num; i++) {
                        descList[i] = new GameAttainmentDesc();
                        descList[i].readQueryResponseData(dis);
                    }
                }
            } else {
                msg = dis.readUTF();
            }
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        } finally {
            closeDataOutputStream(dos);
            closeDataInputStream(dis);
            closeHttpConnection(httpConn);
        }
        return descList;
    }
}
