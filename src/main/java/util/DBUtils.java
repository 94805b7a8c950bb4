/*
 * Opens JDBC connections from url, user and password read once from db.properties on the
 * classpath, and closes a result set, statement and connection in that order, skipping any null.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBUtils {
	// read once, not on every report
	static final String URL = PropertiesUtils.getValue("url", "db.properties");
	static final String USER = PropertiesUtils.getValue("user", "db.properties");
	static final String PASSWORD = PropertiesUtils.getValue("password", "db.properties");

	public static Connection getConnection() {
		try {
			return DriverManager.getConnection(URL, USER, PASSWORD);
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed connection yields null, not an exception, so callers must check before
			// using it.
			return null;
		}
	}

	public static void closeAll(Connection conn, PreparedStatement ps, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
