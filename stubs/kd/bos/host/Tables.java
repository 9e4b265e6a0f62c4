/* Stand-in of the host platform: the temporary H2 tables that hold DataSets. */
package kd.bos.host;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public final class Tables {
	private static final Pattern NOT_NULL = Pattern.compile("(?i)(<>)\\s*null\\b");
	private static final Pattern IS_NULL = Pattern.compile("(?i)(?<![<>!])=\\s*null\\b");
	private static final Pattern CAST = Pattern.compile("(?i)\\bas\\s+\"(long|int|integer|string|bigdecimal|boolean|date|timestamp)\"");
	private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
	private static int seq;

	private Tables() {
	}

	/** A DataSet in a new table holding the rows of the query, its fields typed as the query's. */
	public static synchronized DataSet fromQuery(String sql, List<Object> params) {
		try (PreparedStatement ps = Db.get().prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				Db.bind(ps, i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				Field[] fields = new Field[md.getColumnCount()];
				for (int c = 1; c <= fields.length; c++) {
					fields[c - 1] = new Field(md.getColumnLabel(c).toLowerCase(), DataType.of(md.getColumnType(c)));
				}
				List<Object[]> rows = new ArrayList<>();
				while (rs.next()) {
					Object[] row = new Object[fields.length];
					for (int c = 0; c < fields.length; c++) {
						row[c] = fields[c].getDataType().convert(rs.getObject(c + 1));
					}
					rows.add(row);
				}
				RowMeta meta = new RowMeta(fields);
				return new DataSet(fromRows(meta, rows), meta);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(sql + ": " + e.getMessage(), e);
		}
	}

	/** A new table with these fields, holding these rows in order. */
	public static synchronized String fromRows(RowMeta meta, Iterable<Object[]> rows) {
		String table = "ds" + (++seq);
		List<String> cols = new ArrayList<>();
		for (int c = 0; c < meta.getFieldCount(); c++) {
			Field field = meta.getFields()[c];
			String type = field.getDataType().getSqlType();
			if (field.getDataType() == DataType.BigDecimalType) {
				// decimals keep the largest scale of their values
				int scale = 0;
				for (Object[] row : rows) {
					Object v = field.getDataType().convert(row[c]);
					scale = v == null ? scale : Math.max(scale, Math.min(20, ((java.math.BigDecimal) v).scale()));
				}
				type = "DECIMAL(" + (40 + scale) + ", " + scale + ")";
			}
			cols.add("\"" + field.getName().toLowerCase() + "\" " + type);
		}
		Db.exec("CREATE TABLE " + table + " (" + String.join(", ", cols) + ")");
		String insert = "INSERT INTO " + table + " VALUES ("
				+ String.join(", ", Collections.nCopies(cols.size(), "?")) + ")";
		try (PreparedStatement ps = Db.get().prepareStatement(insert)) {
			for (Object[] row : rows) {
				for (int c = 0; c < cols.size(); c++) {
					Db.bind(ps, c + 1, meta.getFields()[c].getDataType().convert(row[c]));
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return table;
	}

	/** The rows of a table in the order they were written. */
	public static List<Object[]> rows(String table, RowMeta meta) {
		List<Object[]> rows = new ArrayList<>();
		for (Map<String, Object> row : Db.query("SELECT * FROM " + table + " ORDER BY _ROWID_", new ArrayList<>())) {
			Object[] values = new ArrayList<>(row.values()).toArray();
			for (int c = 0; c < values.length; c++) {
				values[c] = meta.getFields()[c].getDataType().convert(values[c]);
			}
			rows.add(values);
		}
		return rows;
	}

	/**
	 * An expression of the code's dialect in H2 SQL: fields quoted, "x <> null" / "x = null" as null
	 * tests, casts to the DataSet type names as H2 types.
	 */
	public static String expr(String text, Set<String> cols) {
		return fix(Sql.expr(text, cols));
	}

	/** One select item in H2 SQL, "body AS alias". */
	public static String item(String text, Set<String> cols) {
		return fix(Sql.item(text, cols));
	}

	private static String fix(String sql) {
		String out = NOT_NULL.matcher(sql).replaceAll(" IS NOT NULL");
		out = IS_NULL.matcher(out).replaceAll(" IS NULL");
		Matcher m = CAST.matcher(out);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String t = m.group(1).toLowerCase();
			DataType type = t.startsWith("int") ? DataType.IntegerType
					: "long".equals(t) ? DataType.LongType
					: "string".equals(t) ? DataType.StringType
					: "bigdecimal".equals(t) ? DataType.BigDecimalType
					: "boolean".equals(t) ? DataType.BooleanType : DataType.TimestampType;
			m.appendReplacement(sb, "AS " + type.getSqlType());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Quoted columns of this side prefixed with the table alias. */
	public static String qualify(String sql, Set<String> cols, String alias) {
		Matcher m = QUOTED.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String q = cols.contains(m.group(1)) ? alias + "." + m.group() : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(q));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Named values of an expression ("x in ids") as ? parameters, appended to params in order. */
	public static String bind(String sql, Map<String, Object> values, List<Object> params) {
		Matcher m = QUOTED.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String q = m.group();
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (e.getKey().equalsIgnoreCase(m.group(1))) {
					if (e.getValue() instanceof Collection) {
						Collection<?> c = (Collection<?>) e.getValue();
						params.addAll(c);
						q = c.isEmpty() ? "(NULL)" : "(" + String.join(",", Collections.nCopies(c.size(), "?")) + ")";
					} else {
						params.add(e.getValue());
						q = "?";
					}
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(q));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
