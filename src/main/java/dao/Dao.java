/*
 * Turns the text lines a device sends into rows of per-station tables over JDBC. insertLine reads
 * station, track and phone from the tail of the first line through analysis1. It then makes sure
 * table endline_<station> exists and lets analysis2 add name/value pairs from every later line,
 * before running one INSERT with a timestamp. analysis1 and analysis2 share the builders, the
 * parameter list and the offset field, so they must run in that order. insertLine2 writes a single
 * comma-separated line into endline_yuquan.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import util.DBUtils;
import util.PropertiesUtils;

public class Dao implements IDao {
	@Override
	public boolean insertLine(ArrayList<String> texts) {
		Connection conn = DBUtils.getConnection();
		PreparedStatement ps = null;
		StringBuilder sKey = new StringBuilder();
		StringBuilder sValue = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		ResultSet rs = null;
		try {
			// Must run before analysis2, because it sets the field offset that analysis2
			// reads.
			String station = analysis1(sKey, sValue, texts, params);
			// the station is part of a table name and cannot be bound as a parameter
			if (!station.matches("\\w+")) {
				return false;
			}
			// SHOW TABLES LIKE returns no row when the table is missing; the CREATE ... SELECT
			// with WHERE 1=2 then copies only the column layout of endline_test, not its rows.
			String sExist = new StringBuilder("SHOW TABLES LIKE ")
			.append("'")
			.append("endline_").append(station)
			.append("'").toString();
			String sCreate = new StringBuilder("CREATE TABLE ")
			.append("endline_").append(station)
			.append(" SELECT * FROM endline_test WHERE 1=2").toString();
			ps = conn.prepareStatement(sExist);
			rs = ps.executeQuery();
			if(!rs.next()){
				ps.close();
				ps = conn.prepareStatement(sCreate);
				ps.execute();
			}
			ps.close();
			analysis2(sKey, sValue, texts, params);
			// Example with one pair in the later lines: sKey ends "(track,phone,col" and sValue is
			// "?,?,?,?", giving "...(track,phone,col,time) VALUES(?,?,?,?)".
			ps = conn.prepareStatement(sql.append(sKey).append(",time) VALUES")
							.append("(").append(sValue)
							.append(")").toString());
			System.out.println(sql.toString());
			for (int k = 0; k < params.size(); k++) {
				ps.setString(k + 1, params.get(k));
			}
			// The timestamp fills the placeholder after all string parameters, which is the
			// trailing ? that analysis2 appends.
			ps.setTimestamp(params.size() + 1,
					new Timestamp(System.currentTimeMillis()));
			int i = ps.executeUpdate();
			// Any update count other than one row is reported as failure.
			if (i != 1) {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeAll(conn, ps, rs);
		}
		return true;
	}

	/**
	 * text2的分析，将数据拼接到sql
	 * @param sKey
	 * @param sValue
	 * @param texts
	 * @param params
	 * @throws Exception 
	 */
	private void analysis2(StringBuilder sKey, StringBuilder sValue,
			ArrayList<String> texts, ArrayList<String> params) throws Exception {
		StringTokenizer st = null;
		for (int i = 1; i < texts.size(); i++) {
			// Every later line is cut at offset + 1, taken from the first line, so all
			// lines are assumed to share its prefix length.
			String s = texts.get(i).substring(offset + 1);
			st = new StringTokenizer(s, ",");
			System.out.println(new StringBuilder("text2:").append(s).toString());
			// Tokens are read as name,value pairs, and an odd last token is left unread; each name
			// is mapped to a column through endline.properties.
			int len = st.countTokens() / 2;
			for (int j = 0; j < len; j++) {
				String key = PropertiesUtils.getValue(
						st.nextToken(), "endline.properties");
				sKey.append(",").append(key);
				sValue.append(",?");
				params.add(st.nextToken());
			}
		}
		sValue.append(",?");
	}

	/**
	 * Written by analysis1 and read by analysis2; as an instance field it is shared by all calls
	 * on the same Dao object.
	 */
	int offset;

	/**
	 * text1分析，将数据拼接到sql
	 * 
	 * @param sKey
	 * @param sValue
	 * @param texts
	 * @param params
	 * @throws SQLException
	 */
	private String analysis1(StringBuilder sKey,
			StringBuilder sValue, ArrayList<String> texts, ArrayList<String> params)
			throws SQLException {
		String text = texts.get(0);
		// The first line needs at least 29 characters. Example: a 35-character line gives offset
		// 6, so s holds characters 6 to 34; station is s[8,12), track s[12,16), phone s[16,29).
		offset = text.length() - 29;
		String s = text.substring(offset, text.length());
		System.out.println(new StringBuilder("text1:").append(s).toString());
		String station = s.substring(8, 12);
		sKey.append("insert into ").append("endline_").append(station)
				.append("(track,phone");
		sValue.append("?,?");
		params.add(s.substring(12, 16));
		params.add(s.substring(16, 29));
		return station;
	}

	@Override
	public boolean insertLine2(String text) {
		Connection conn = DBUtils.getConnection();
		String sql = "insert endline_yuquan values(?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			StringTokenizer st = new StringTokenizer(text, ",");
			System.out.println(text);
			// Names are ignored and the first pair's value is skipped, so the value of pair i goes
			// to parameter i, while the timestamp always fills parameter 8.
			int len = st.countTokens() / 2;
			for (int i = 0; i < len; i++) {
				st.nextToken();
				String value = st.nextToken();
				if (i != 0) {
					System.out.println(value);
					ps.setString(i, value);
				}
			}
			ps.setTimestamp(8,
					new Timestamp(System.currentTimeMillis()));
			int i = ps.executeUpdate();
			if (i == 1) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeAll(conn, ps, null);
		}
	}

}
