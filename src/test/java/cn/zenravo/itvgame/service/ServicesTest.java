/*
 * Calls each service client against a local GameServer on a free port, checking save, update, read
 * and list for attainments and records, the prop catalogue, billing and recharge refusals, and the
 * error for a path the server does not serve. A null list with result 0 means nothing to list,
 * while a failure gives a negative result with a message.
 */
package cn.zenravo.itvgame.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zenravo.itvgame.model.GameAttainment;
import cn.zenravo.itvgame.model.GameAttainmentDesc;
import cn.zenravo.itvgame.model.GameRanking;
import cn.zenravo.itvgame.model.GameRecord;
import cn.zenravo.itvgame.model.GameRecordDesc;
import cn.zenravo.itvgame.model.Prop;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.GameServer;

/** The five clients against the game server stand-in on a free localhost port. */
public class ServicesTest {
	private static final int PRODUCT = 1;
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new GameServer().listen(0, "/9city/servlet/GameServlet");
		url = "http://localhost:" + server.getAddress().getPort() + "/9city/servlet/GameServlet";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Every attainment built here uses id 1, so saves by different accounts share that id.
	 */
	private static GameAttainment attainment(int scores, byte[] data) {
		GameAttainment a = new GameAttainment();
		a.setAttainmentId(1);
		a.setScores(scores);
		a.setData(data);
		return a;
	}

	@Test
	public void attainmentsAreKeptRankedAndListed() throws Exception {
		AttainmentService service = new AttainmentService(url);
		// Reading before any save returns null, a negative result and a message.
		assertNull(service.read(11, PRODUCT, 1));
		assertTrue(service.getResult() < 0);
		assertNotNull(service.getMessage());

		assertEquals(0, service.save(11, "13900000011", PRODUCT, attainment(50, new byte[] {1, 2})));
		service.save(12, "13900000012", PRODUCT, attainment(100, null));
		service.save(13, "13900000013", PRODUCT, attainment(10, null));
		// Update replaces the scores and data saved for account 11.
		assertEquals(0, service.update(11, "13900000011", PRODUCT, attainment(80, new byte[] {3})));

		GameAttainment read = service.read(11, PRODUCT, 1);
		assertEquals(80, read.getScores());
		// Ranked second: 100 by account 12, then 80, then 10.
		assertEquals(2, read.getRanking());
		assertArrayEquals(new byte[] {3}, read.getData());
		// Data saved as null comes back as null through the -1 length.
		assertNull(service.read(12, PRODUCT, 1).getData());

		GameRanking[] top = service.queryRankingList(PRODUCT, 0, 10);
		assertEquals(3, top.length);
		assertEquals("13900000012", top[0].getUserId());
		assertEquals(100, top[0].getScores());
		assertEquals(3, top[2].getRanking());
		assertEquals(10, top[2].getScores());
		// Start 1 with count 1 returns only the second entry, so the start is zero-based.
		GameRanking[] second = service.queryRankingList(PRODUCT, 1, 1);
		assertEquals(1, second.length);
		assertEquals(2, second[0].getRanking());
		assertEquals("13900000011", second[0].getUserId());

		GameAttainmentDesc[] desc = service.queryDescList(11, PRODUCT);
		assertEquals(1, desc.length);
		assertEquals(1, desc[0].getAttainmentId());
		assertEquals(80, desc[0].getScores());
		// Updating for an account with no saved attainment fails with a negative result.
		assertTrue(service.update(14, "x", PRODUCT, attainment(1, null)) < 0);
	}

	@Test
	public void gameRecordsAreSavedReadUpdatedAndListed() throws Exception {
		RecordService service = new RecordService(url);
		GameRecord record = new GameRecord();
		record.setData(new byte[] {7, 8, 9});
		int id = service.save(21, PRODUCT, record);
		// Save returns the new record's id, which is positive.
		assertTrue(id > 0);
		assertArrayEquals(new byte[] {7, 8, 9}, service.read(21, PRODUCT, id).getData());

		record.setRecordId(id);
		record.setData(new byte[] {4});
		assertEquals(0, service.update(21, PRODUCT, record));
		GameRecord read = service.read(21, PRODUCT, id);
		assertEquals(id, read.getRecordId());
		assertArrayEquals(new byte[] {4}, read.getData());
		// Another account cannot read this record: null, with a message.
		assertNull(service.read(22, PRODUCT, id));
		assertNotNull(service.getMessage());

		int other = service.save(21, PRODUCT, new GameRecord());
		GameRecordDesc[] desc = service.queryDescList(21, PRODUCT);
		// The list keeps the order in which the records were saved.
		assertEquals(2, desc.length);
		assertEquals(id, desc[0].getRecordId());
		assertEquals(other, desc[1].getRecordId());
	}

	@Test
	public void propCatalogueHoldsTheGamesPropAndNoneIsOwned() throws Exception {
		PropService service = new PropService(url);
		Prop[] props = service.queryPropList(PRODUCT);
		assertEquals(1, props.length);
		assertEquals(100, props[0].getPropId());
		assertEquals(3, props[0].getPrice());
		assertTrue(props[0].getName().length() > 0);
		// An unknown product gives null rather than an empty array.
		assertNull(service.queryPropList(2));
		assertNull(service.queryOwnPropList(10000, PRODUCT));
		// No owned props gives null as well, but with result 0, not an error.
		assertEquals(0, service.getResult());
	}

	@Test
	public void billingAnswersUnpaidWithNoHistoryAndNoBalance() throws Exception {
		PurchaseService purchase = new PurchaseService(url);
		// Unpaid purchases and expenses are refused with a negative result and a message.
		assertTrue(purchase.purchaseProp(10000, PRODUCT, 100, 1, "管道工") < 0);
		assertNotNull(purchase.getMessage());
		assertTrue(purchase.expend(10000, PRODUCT, 3, "管道工") < 0);
		assertNull(purchase.queryPurchasePropRecord(10000, PRODUCT, 0, 10));
		assertEquals(0, purchase.getResult());

		RechargeService recharge = new RechargeService(url);
		assertTrue(recharge.recharge(10000, "token", PRODUCT, 10, "充值") < 0);
		assertNotNull(recharge.getMessage());
		// The overload taking a string account is refused in the same way.
		assertTrue(recharge.recharge("itvgame01", "token", PRODUCT, "sub", 10, "充值") < 0);
		assertNull(recharge.queryRechargeRecord("itvgame01", PRODUCT, 0, 10));
		assertEquals(0, recharge.getResult());
		// An account that never recharged reads a balance of 0.
		assertEquals(0, recharge.queryBalance(10000, PRODUCT));
	}

	@Test
	public void aPathTheServerDoesNotServeIsAnHttpError() throws Exception {
		String other = "http://localhost:" + server.getAddress().getPort() + "/other";
		try {
			new AttainmentService(other).read(1, PRODUCT, 1);
			fail();
		} catch (ServiceException e) {
			// The client turns a non-OK HTTP status into a ServiceException naming the code.
			assertEquals("Http Response Code: 404", e.getMessage());
		}
	}
}
