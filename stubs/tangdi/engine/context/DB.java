/*
 * Stand-in for the Tangdi engine's database access, on PostgreSQL through JDBC.
 * Settings (system properties): db.url, db.user, db.password; defaults for a local server.
 */
package tangdi.engine.context;

import java.sql.Connection;
import java.sql.DriverManager;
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

	/* one map a row, keyed by the column names in upper case */
	public static List<Map<String, String>> execQuery(String sql) throws SQLException {
		Connection conn = connect();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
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
