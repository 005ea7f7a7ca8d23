package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's game server (GameServlet at Service_Location), which is not served
 * anywhere: a small HTTP server that answers every call of the five clients in
 * cn.zenravo.itvgame.service. It keeps records and attainments in memory while it runs and reads
 * its prop catalogue from props.txt. Billing is not rebuilt: recharges, purchases and spending
 * answer unpaid, and there are no histories and no balance.
 * Arguments: port (8080) and path (/9city/servlet/GameServlet).
 */
public class GameServer implements HttpHandler {
	static class Record {
		int accountId, productId, id;
		byte[] data;
	}

	static class Attainment {
		int accountId, productId, id, scores;
		String userId;
		byte[] data;
	}

	private final List<Record> records = new ArrayList<>();
	private final List<Attainment> attainments = new ArrayList<>();
	private int lastRecordId = 0;

	public static void main(String[] args) throws IOException {
		String path = args.length > 1 ? args[1] : "/9city/servlet/GameServlet";
		HttpServer server = new GameServer().listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080, path);
		System.out.println("game server stand-in at http://localhost:" + server.getAddress().getPort() + path);
	}

	/** Serves path on this machine's loopback address; port 0 takes a free port. */
	public HttpServer listen(int port, String path) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, this);
		server.start();
		return server;
	}

	/** Billing's answer to a charge: the reason it is refused, or null when paid. It never pays. */
	protected String refuse() {
		return "计费服务不可用，未付费";
	}

	public void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		int head = in.readInt();
		out.writeInt(head);
		answer((head >> 16) & 0xFF, head & 0xFFFF, in, out);
		exchange.sendResponseHeaders(200, body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	/** Reads the fields each client writes for its tag and command, and writes what it reads back. */
	private synchronized void answer(int tag, int command, DataInputStream in, DataOutputStream out) throws IOException {
		switch (tag * 10 + command) {
		case 11: { // save record: the new record's id is the result
			Record r = new Record();
			r.accountId = in.readInt();
			r.productId = in.readInt();
			r.data = readBytes(in);
			r.id = ++lastRecordId;
			records.add(r);
			out.writeInt(r.id);
			break;
		}
		case 12: // read record
		case 14: { // update record
			Record r = findRecord(in.readInt(), in.readInt(), in.readInt());
			if (r == null) {
				fail(out, "记录不存在");
			} else if (command == 4) {
				r.data = readBytes(in);
				out.writeInt(0);
			} else {
				out.writeInt(0);
				out.writeInt(r.id);
				writeBytes(out, r.data);
			}
			break;
		}
		case 13: { // the account's records for the product
			int accountId = in.readInt(), productId = in.readInt();
			List<Record> found = new ArrayList<>();
			for (Record r : records) {
				if (r.accountId == accountId && r.productId == productId) {
					found.add(r);
				}
			}
			out.writeInt(0);
			out.writeShort(found.size());
			for (Record r : found) {
				out.writeInt(r.id);
			}
			break;
		}
		case 21: // save attainment
		case 23: { // update attainment
			int accountId = in.readInt();
			String userId = in.readUTF();
			int productId = in.readInt(), id = in.readInt();
			Attainment a = findAttainment(accountId, productId, id);
			if (a == null && command == 3) {
				fail(out, "成绩不存在");
				break;
			}
			if (a == null) {
				a = new Attainment();
				a.accountId = accountId;
				a.productId = productId;
				a.id = id;
				attainments.add(a);
			}
			a.userId = userId;
			a.scores = in.readInt();
			a.data = readBytes(in);
			out.writeInt(0);
			break;
		}
		case 22: { // read attainment, with its rank
			Attainment a = findAttainment(in.readInt(), in.readInt(), in.readInt());
			if (a == null) {
				fail(out, "成绩不存在");
				break;
			}
			out.writeInt(0);
			out.writeInt(a.id);
			out.writeInt(a.scores);
			out.writeInt(ranked(a.productId).indexOf(a) + 1);
			writeBytes(out, a.data);
			break;
		}
		case 24: { // the account's attainments for the product
			int accountId = in.readInt(), productId = in.readInt();
			List<Attainment> found = new ArrayList<>();
			for (Attainment a : attainments) {
				if (a.accountId == accountId && a.productId == productId) {
					found.add(a);
				}
			}
			out.writeInt(0);
			out.writeShort(found.size());
			for (Attainment a : found) {
				out.writeInt(a.id);
				out.writeInt(a.scores);
			}
			break;
		}
		case 25: { // ranking list from offset, at most length
			List<Attainment> ranked = ranked(in.readInt());
			int offset = Math.max(0, in.readInt());
			int end = Math.min(ranked.size(), offset + Math.max(0, in.readInt()));
			out.writeInt(0);
			out.writeShort(Math.max(0, end - offset));
			for (int i = offset; i < end; i++) {
				out.writeInt(i + 1);
				out.writeUTF(ranked.get(i).userId);
				out.writeInt(ranked.get(i).scores);
			}
			break;
		}
		case 31: { // the product's prop catalogue
			String productId = String.valueOf(in.readInt());
			List<String[]> props = new ArrayList<>();
			try (BufferedReader catalogue = new BufferedReader(new InputStreamReader(
					GameServer.class.getResourceAsStream("props.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = catalogue.readLine()) != null;) {
					String[] prop = line.split(" ", 4);
					if (!line.startsWith("#") && prop.length == 4 && prop[0].equals(productId)) {
						props.add(prop);
					}
				}
			}
			out.writeInt(0);
			out.writeShort(props.size());
			for (String[] prop : props) {
				out.writeInt(Integer.parseInt(prop[1]));
				out.writeUTF(prop[3]);
				out.writeInt(Integer.parseInt(prop[2]));
			}
			break;
		}
		case 32: // own props: none, since nothing is ever paid
		case 43: // recharge history
		case 53: // purchase history
			out.writeInt(0);
			out.writeShort(0);
			break;
		case 44: // balance
			out.writeInt(0);
			out.writeInt(0);
			break;
		case 41: // recharge by account
		case 42: // recharge by user id
		case 51: // purchase prop
		case 52: { // expend coins
			String refused = refuse();
			if (refused == null) {
				out.writeInt(0);
			} else {
				fail(out, refused);
			}
			break;
		}
		default:
			fail(out, "不支持的命令");
		}
	}

	private Record findRecord(int accountId, int productId, int id) {
		for (Record r : records) {
			if (r.accountId == accountId && r.productId == productId && r.id == id) {
				return r;
			}
		}
		return null;
	}

	private Attainment findAttainment(int accountId, int productId, int id) {
		for (Attainment a : attainments) {
			if (a.accountId == accountId && a.productId == productId && a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** The product's attainments, highest score first; equal scores keep their saving order. */
	private List<Attainment> ranked(int productId) {
		List<Attainment> ranked = new ArrayList<>();
		for (Attainment a : attainments) {
			if (a.productId == productId) {
				ranked.add(a);
			}
		}
		ranked.sort((a, b) -> b.scores - a.scores);
		return ranked;
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}

	private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data == null ? -1 : data.length);
		if (data != null) {
			out.write(data);
		}
	}

	private static void fail(DataOutputStream out, String message) throws IOException {
		out.writeInt(-1);
		out.writeUTF(message);
	}
}
