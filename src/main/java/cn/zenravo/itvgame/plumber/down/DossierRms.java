/*
 * Saves and restores one game snapshot. It uses the local RecordStore "dossier" when
 * GameCanvas.isOffline is set, and the data of the player's GameAttainment otherwise. transDataIn
 * copies live state from GameCanvas and Grids into the static fields, serialize packs them into a
 * 70-byte record, and deserialize plus transDataOut reverse that path. Records are matched on
 * their first byte through deserializeDosId, which fills only tempId. Every method works on these
 * shared statics, so overlapping calls overwrite each other's values.
 */
package cn.zenravo.itvgame.plumber.down;

import cn.zenravo.itvgame.model.GameAttainment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class DossierRms {
	
	/*临时档案帮检用Id，临时档案用Id，档案总得分，
	档案倒计时值，游戏持续时间，当前位置x，当前位置y，水管状态数组*/
	public static byte tempId = 0;
	public static byte dossierId = 0;
	public static int totalScore = 0;
	public static int passWaitTime = 0;
	public static int playDuration = 0;
	public static int curx = 0;
	public static int cury = 0;
	/**
	 * Holds exactly 49 cells; deserialize always reads 49 bytes into it.
	 */
	public static byte[] mainGrids = new byte[49];
	
	//档案ID列表
	public static int[] dossierIdList = null;
	
	//与后台交互的对象
	private  GameAttainment myGameAttainment = null;
	
	public static void transDataIn(int tId) {
		dossierId = (byte)tId;
		totalScore = GameCanvas.totalCurrScore;
		// The stored value is reduced by 1000 and clamped at 0, so 3500 becomes 2500 and 600
		// becomes 0.
		passWaitTime = Grids.passWaitTime - 1000;
		if (passWaitTime < 0) {
			passWaitTime = 0;
		}
		playDuration = GameCanvas.playDuration;
		curx = GameCanvas.curx;
		cury = GameCanvas.cury;
		for (int i = 0; i < mainGrids.length; i++) {
			mainGrids[i] = Grids.mainGrids[i];
		}
	}
	
	public static void transDataOut() {
		GameCanvas.totalCurrScore = totalScore;
		Grids.passWaitTime = passWaitTime;
		GameCanvas.playDuration = playDuration;
		GameCanvas.curx = curx;
		GameCanvas.cury = cury;
		for (int i = 0; i < mainGrids.length; i++) {
			Grids.mainGrids[i] = mainGrids[i];
		}
	}
	
	public static int getRmsIdByDossierId(int dosId) {
		// -1 means no offline record carries that id; online the attainment id is returned
		// instead.
		int r = -1;
		if (GameCanvas.isOffline) {
		RecordStore rs1 = null;
		try {
			rs1 = RecordStore.openRecordStore("dossier", true);
		} catch (Exception e) {
		}
		if(rs1!=null) {
			RecordEnumeration re = null;
			try{
				// Unsorted scan, where the first record whose id byte matches wins.
				re = rs1.enumerateRecords(null, null, false);
				int id = -1;
				while (re.hasNextElement()) {
					id = re.nextRecordId();
					deserializeDosId(rs1.getRecord(id));
					if (tempId == dosId) {
						r = id;
						break;
					}
				}
			}catch(Exception e){
			}
			if(re!=null) {
			        re.destroy();
			        re = null;
			}
			try {
				rs1.closeRecordStore();
			} catch (Exception e) {
			}
		}
		rs1 = null;
		}else {
			r = GameCanvas.attainmentId;
		}
		return r;
	}
	
	public static void writeDossier(int dosId) {
		// Looked up before the store is opened here, because getRmsIdByDossierId opens and closes
		// the store itself.
		int rmsId = getRmsIdByDossierId(dosId);
		if (GameCanvas.isOffline) {
		RecordStore rs1 = null;
		try {
			rs1 = RecordStore.openRecordStore("dossier", true);
		} catch (Exception e) {
		}
		if(rs1!=null) {
			transDataIn(dosId);
			byte[] data1 = null;
			try {
				data1 = serialize();
			} catch (Exception e) {
			}
			// -1 appends a new record; any other id overwrites the matching record in place.
			if(rmsId==-1) {
				try {
				rs1.addRecord(data1, 0, data1.length);
				}catch(Exception e) {
				}
			}else {
				try{
				rs1.setRecord(rmsId, data1, 0, data1.length);
				}catch(Exception e) {
				}
			}
			try {
				rs1.closeRecordStore();
			} catch (Exception e) {
			}
		}
		rs1 = null;
		}else {
			GameAttainment myGameAttainment = GameCanvas.getMyAttainment();
			// Picks save for a newly built attainment and update for an existing one.
			boolean isInserted = false;
			//如果玩之前没有得分纪录
			if(myGameAttainment==null) {
				isInserted = true;
				myGameAttainment = new GameAttainment();
				myGameAttainment.setAttainmentId(GameCanvas.attainmentId);
			}
			//如果此次得分不低于之前的最高分
			if(GameCanvas.currHighScore>=myGameAttainment.getScores()){
				myGameAttainment.setScores(GameCanvas.currHighScore);
			}
			transDataIn(dosId);
			byte[] data1 = null;
			try {
				data1 = serialize();
			} catch (Exception e) {
			}
			// The whole serialized snapshot is carried as the attainment's data bytes.
			myGameAttainment.setData(data1);
			try {
				if (isInserted) {
					GameCanvas.attainmentService.save(GameCanvas.accountId, GameCanvas.userId, GameCanvas.productId, myGameAttainment);
				}else{
					GameCanvas.attainmentService.update(GameCanvas.accountId, GameCanvas.userId, GameCanvas.productId, myGameAttainment);
				}
			}catch (Exception e) {
			}
		}
	}
	
	public static void readDossier(int dosId) {
		int rmsId = getRmsIdByDossierId(dosId);
		if (GameCanvas.isOffline) {
		RecordStore rs1 = null;
		try {
			rs1 = RecordStore.openRecordStore("dossier", true);
		} catch (Exception e) {
		}
		if(rs1!=null) {
			try {
				// When no record matched, getRecord(-1) throws and the statics keep their earlier
				// values.
				deserialize(rs1.getRecord(rmsId));
			} catch (Exception e) {
			}
			try {
				rs1.closeRecordStore();
			} catch (Exception e) {
			}
		}
		}else {
			GameAttainment myGameAttainment = GameCanvas.getMyAttainment();
			try {
				if (myGameAttainment!=null&&myGameAttainment.getData()!=null) {
					deserialize(myGameAttainment.getData());
				}
			} catch (Exception e) {
			}
		}
		// Runs even when reading failed, so the game then receives whatever the statics currently
		// hold.
		transDataOut();
	}
	public static int setDossierIdList() {
		if (GameCanvas.isOffline) {
		int rmsNum = 0;
		RecordStore rs1 = null;
		try {
			rs1 = RecordStore.openRecordStore("dossier", true);
		} catch (Exception e) {
		}
		if(rs1!=null) {
			try {
				rmsNum = rs1.getNumRecords();
			} catch (Exception e) {
			}
			if (rmsNum > 0) {
				// Sized from the record count taken before enumeration starts.
				dossierIdList = new int[rmsNum];
				RecordEnumeration re = null;
				try{
					// Sorting with DossierComparator yields ascending ids, but it decodes whole
					// records and so overwrites the static snapshot fields.
					re = rs1.enumerateRecords(null, new DossierComparator(), false);
					int id = 0;
					int j = 0;
					while (re.hasNextElement()) {
						id = re.nextRecordId();
						deserializeDosId(rs1.getRecord(id));
						dossierIdList[j++] = tempId;
					}
				}catch(Exception e){
				}
				if(re!=null) {
				        re.destroy();
				        re = null;
				}
			}
			try {
				rs1.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return rmsNum;
		}
		//获取获得分记录
		int rmsNum = 0;
		GameAttainment myGameAttainment = GameCanvas.getMyAttainment();
		if (myGameAttainment != null) {
			byte[] data1 = myGameAttainment.getData();
			try {
				if(data1!=null) {
					// Online there is at most one save, the attainment's data, so the count is 0
					// or 1.
					rmsNum = 1;
					dossierIdList = new int[rmsNum];
					deserializeDosId(data1);
				}
			} catch (IOException e) {	
				
			}
			if (rmsNum > 0) {
				dossierIdList[0] = tempId;
			}
		}
		return rmsNum;
	}
	
	public static byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// Layout is 1 id byte, five 4-byte ints, then 49 grid bytes, 70 bytes in all; deserialize
		// must read in this same order.
		dos.writeByte(dossierId);
		dos.writeInt(totalScore);
		dos.writeInt(passWaitTime);
		dos.writeInt(playDuration);
		dos.writeInt(curx);
		dos.writeInt(cury);
		for (int i = 0 ; i < mainGrids.length; i++) {
			dos.writeByte(mainGrids[i]);
		}
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
	
	public static void deserialize(byte[] data1) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data1);
		DataInputStream dis = new DataInputStream(bais);
		
		dossierId = dis.readByte();
		totalScore = dis.readInt();
		passWaitTime = dis.readInt();
		playDuration = dis.readInt();
		curx = dis.readInt();
		cury = dis.readInt();
		for (int i = 0 ; i < 49; i++) {
			mainGrids[i] = dis.readByte();
		}
		bais.close();
		dis.close();
	}
	/**
	 * Reads only the leading id byte, leaving the full snapshot fields untouched.
	 */
	public static void deserializeDosId(byte[] data1) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data1);
		DataInputStream dis = new DataInputStream(bais);
		tempId = dis.readByte();
		bais.close();
		dis.close();
	}
}
