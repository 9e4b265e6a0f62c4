/* Stand-in of the host platform: the one in-memory H2 database of a run, filled from a data script. */
package kd.bos.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Db {
	private static Connection conn;
	private static int runs;

	private Db() {
	}

	public static synchronized Connection get() {
		if (conn == null) {
			try {
				conn = DriverManager.getConnection("jdbc:h2:mem:host" + (runs++) + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			// the schema of the project's own entities, created at start
			try (java.io.InputStream schema = Db.class.getResourceAsStream("/schema/entities.sql")) {
				if (schema != null) {
					exec(new String(schema.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return conn;
	}

	/** Starts a new empty database: the next use opens it. */
	public static synchronized void reset() {
		if (conn != null) {
			try {
				conn.createStatement().execute("SHUTDOWN");
			} catch (SQLException e) {
				// closed already
			}
			conn = null;
		}
	}

	public static void runScript(Path script) {
		try {
			exec(Files.readString(script));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void exec(String script) {
		try (Statement st = get().createStatement()) {
			for (String part : script.split(";\\s*(\\r?\\n|$)")) {
				if (!part.trim().isEmpty()) {
					st.execute(part);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static List<Map<String, Object>> query(String sql, List<Object> params) {
		try (PreparedStatement ps = get().prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				bind(ps, i + 1, params.get(i));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put(md.getColumnLabel(c).toLowerCase(), rs.getObject(c));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(sql + ": " + e.getMessage(), e);
		}
	}

	/** Sets a statement parameter; a java.util.Date goes in as a Timestamp. */
	public static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
		ps.setObject(index, value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : value);
	}

	public static Set<String> columns(String table) {
		Set<String> cols = new HashSet<>();
		try (ResultSet rs = get().getMetaData().getColumns(null, null, null, null)) {
			while (rs.next()) {
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
					cols.add(rs.getString("COLUMN_NAME").toLowerCase());
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return cols;
	}
}
