/*
 * End-to-end tests that start the real server once on a background thread, send chunks over a
 * socket as a device would, then check stored rows through DBUtils. Each test deletes what it
 * created in a finally block, so a failed assertion still cleans up.
 */
package gprs;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import util.DBUtils;

public class ServerTest {
	@BeforeClass
	public static void start() {
		Thread t = new Thread() {
			public void run() {
				try {
					Server.main(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon, so the endless accept loop does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/** Sends each chunk as a device would and returns the reply up to the server's close, or null if it stays open. */
	static String send(String... chunks) throws Exception {
		Socket s = null;
		// Up to 51 attempts 100 ms apart, since the server thread may not be listening yet.
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("localhost", Server.PORT);
			} catch (ConnectException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		try {
			for (String chunk : chunks) {
				s.getOutputStream().write(chunk.getBytes());
				// Pauses 300 ms between chunks to send them one by one, as a device would.
				Thread.sleep(300);
			}
			// A server that leaves the connection open makes this return null after 3 seconds
			// instead of hanging.
			s.setSoTimeout(3000);
			InputStream is = s.getInputStream();
			StringBuilder reply = new StringBuilder();
			// Each byte becomes one char, so the reply is read as single-byte text.
			for (int b = is.read(); b != -1; b = is.read()) {
				reply.append((char) b);
			}
			return reply.toString();
		} catch (SocketTimeoutException e) {
			return null;
		} finally {
			s.close();
		}
	}

	static String first(String station) {
		// Builds a first chunk of 9 + 8 + 4 + 4 + 13 = 38 characters: header, zeros, station,
		// track and phone.
		return "AA1000000" + "00000000" + station + "0001" + "8613800138000";
	}

	static String query(String sql) throws Exception {
		Connection conn = DBUtils.getConnection();
		Statement st = conn.createStatement();
		StringBuilder sb = new StringBuilder();
		try {
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				// Joins every column of every row with spaces, so no rows gives an empty string.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(rs.getString(i)).append(" ");
				}
			}
			return sb.toString().trim();
		} finally {
			st.close();
			conn.close();
		}
	}

	static void update(String sql) throws Exception {
		Connection conn = DBUtils.getConnection();
		conn.createStatement().executeUpdate(sql);
		conn.close();
	}

	@Test
	public void chunkedReportIsStoredInANewStationTable() throws Exception {
		try {
			// Temperature 21, humidity 40 and voltage 12 from the later chunks are expected back
			// with the track and phone from the first chunk.
			assertEquals("JINTOUXIANOK", send(first("tst1"), "AA2000000:temp,21,hum,40", "AA3000000:volt,12#"));
			assertEquals("0001 8613800138000 21 40 12",
					query("SELECT track,phone,temperature,humidity,voltage FROM endline_tst1"));
		} finally {
			update("DROP TABLE IF EXISTS endline_tst1");
		}
	}

	@Test
	public void wholeMessageIsStoredInYuquan() throws Exception {
		// Exactly 41 characters, so Biz stores it as one whole message.
		String message = "id,001,a,11,b,22,c,33,d,44,e,55,f,66,g,77";
		try {
			assertEquals("JINTOUXIANOK", send(message));
			assertEquals("11 22 33 44 55 66 77",
					query("SELECT v1,v2,v3,v4,v5,v6,v7 FROM endline_yuquan WHERE v1='11' AND v7='77'"));
		} finally {
			update("DELETE FROM endline_yuquan WHERE v1='11' AND v7='77'");
		}
	}

	@Test
	public void refusedReportsGetNoReply() throws Exception {
		try {
			assertEquals("", send(first("ts-1"), "AA2000000:temp,21#"));
			assertEquals("", query("SHOW TABLES LIKE 'endline_ts-1'"));
			assertEquals("", send(first("tst2"), "AA2000000:nosuch,5#"));
			// An unknown field name still leaves endline_tst2 created but empty.
			assertEquals("0", query("SELECT COUNT(*) FROM endline_tst2"));
			// a first chunk of 37 characters, not 38
			assertEquals("", send("AA1" + first("tst3").substring(4), "AA200000:temp,21#"));
			assertEquals("", query("SHOW TABLES LIKE 'endline_tst3'"));
		} finally {
			update("DROP TABLE IF EXISTS endline_tst2");
			update("DROP TABLE IF EXISTS endline_tst3");
		}
	}
}
