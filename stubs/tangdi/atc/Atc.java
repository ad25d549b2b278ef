/*
 * Stand-in for the Tangdi engine's Atc calls on the database (tangdi.engine.context.DB).
 */
package tangdi.atc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import tangdi.engine.context.DB;
import tangdi.engine.context.Etf;
import tangdi.engine.context.Log;

public class Atc {

	/* puts the first row's columns into Etf; 0 a row came back, 2 none, -1 the query failed */
	public static int ReadRecord(String sql, String... values) {
		try {
			List<Map<String, String>> rows = DB.execQuery(sql, values);
			if (rows.isEmpty()) {
				return 2;
			}
			Etf.CONTEXT.putAll(rows.get(0));
			return 0;
		} catch (SQLException e) {
			Log.info("ReadRecord: " + e.getMessage());
			return -1;
		}
	}

	/* runs the statement; 0 it ran, -1 it failed */
	public static int ExecSql(String name, String sql, String... values) {
		try {
			Connection conn = DB.connect();
			try {
				DB.prepare(conn, sql, values).executeUpdate();
				return 0;
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			Log.info("ExecSql: " + e.getMessage());
			return -1;
		}
	}
}
