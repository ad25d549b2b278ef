/*
 * Stand-in for the Tangdi engine's database access, on PostgreSQL through JDBC.
 * Settings (system properties): db.url, db.user, db.password; defaults for a local server.
 */
package tangdi.engine.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB {

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/utilitybill"),
				System.getProperty("db.user", "postgres"), System.getProperty("db.password", "postgres"));
	}

	/* the statement with each ? bound, in order, to a value */
	public static PreparedStatement prepare(Connection conn, String sql, String... values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setString(i + 1, values[i]);
		}
		return ps;
	}

	/* one map a row, keyed by the column names in upper case */
	public static List<Map<String, String>> execQuery(String sql, String... values) throws SQLException {
		Connection conn = connect();
		try {
			ResultSet rs = prepare(conn, sql, values).executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			conn.close();
		}
	}

}
