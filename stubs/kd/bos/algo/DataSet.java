/* Stand-in of the host platform: a DataSet, a temporary H2 table; every operation is SQL that H2
 * computes into a new table. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.host.Sql;
import kd.bos.host.Tables;

public class DataSet implements Iterable<Row>, AutoCloseable {
	private final String table;
	private final RowMeta meta;

	public DataSet(String table, RowMeta meta) {
		this.table = table;
		this.meta = meta;
	}

	/** A DataSet of the query's rows. */
	public static DataSet of(String sql, List<Object> params) {
		return Tables.fromQuery(sql, params);
	}

	public String getTable() {
		return table;
	}

	public Set<String> columnSet() {
		return new HashSet<>(Arrays.asList(meta.getFieldNames()));
	}

	public RowMeta getRowMeta() {
		return meta;
	}

	public List<Object[]> rows() {
		return Tables.rows(table, meta);
	}

	/**
	 * Each call reads the table anew, so a DataSet can be iterated again here, whereas the
	 * platform's DataSet is consumed by a single pass.
	 */
	@Override
	public Iterator<Row> iterator() {
		List<Row> rows = new ArrayList<>();
		for (Object[] values : rows()) {
			rows.add(new Row(meta, values));
		}
		return rows.iterator();
	}

	/**
	 * Closing does nothing in this stub and the rows stay readable afterwards, whereas the
	 * platform's DataSet releases its data on close.
	 */
	@Override
	public void close() {
	}

	public DataSet copy() {
		return new DataSet(table, meta);
	}

	private DataSet query(String items, String where, String orderBy, List<Object> params) {
		return of("SELECT " + items + " FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY "
				+ (orderBy == null ? "_ROWID_" : orderBy), params);
	}

	private String items(String[] fields) {
		List<String> items = new ArrayList<>();
		for (String field : fields) {
			items.add(Tables.item(field, columnSet()));
		}
		return String.join(", ", items);
	}

	public DataSet select(String[] fields) {
		return query(items(fields), null, null, new ArrayList<>());
	}

	public DataSet select(String fields) {
		return select(Sql.split(fields).toArray(new String[0]));
	}

	public DataSet where(String expression) {
		return query("*", Tables.expr(expression, columnSet()), null, new ArrayList<>());
	}

	public DataSet filter(String expression) {
		return where(expression);
	}

	/** Keeps the rows where the expression holds, its named values bound as parameters. */
	public DataSet filter(String expression, Map<String, Object> values) {
		List<Object> params = new ArrayList<>();
		return query("*", Tables.bind(Tables.expr(expression, columnSet()), values, params), null, params);
	}

	public DataSet addField(String expression, String alias) {
		return addFields(new String[] { expression }, new String[] { alias });
	}

	public DataSet addFields(String[] expressions, String[] aliases) {
		String[] items = new String[expressions.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = expressions[i] + " as " + aliases[i];
		}
		return query("*, " + items(items), null, null, new ArrayList<>());
	}

	/** Adds fields holding the given constant values. */
	public DataSet addFields(Field[] fields, Object[] values) {
		List<String> items = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (int i = 0; i < fields.length; i++) {
			items.add("CAST(? AS " + fields[i].getDataType().getSqlType() + ") AS \"" + fields[i].getName().toLowerCase()
					+ "\"");
			params.add(values[i]);
		}
		return query("*, " + String.join(", ", items), null, null, params);
	}

	public DataSet removeFields(String... fields) {
		List<String> keep = new ArrayList<>(Arrays.asList(meta.getFieldNames()));
		for (String field : fields) {
			keep.removeIf(f -> f.equalsIgnoreCase(field.trim()));
		}
		return select(keep.toArray(new String[0]));
	}

	public DataSet orderBy(String[] fields) {
		List<String> items = new ArrayList<>();
		for (String field : fields) {
			items.add(Tables.expr(field, columnSet()));
		}
		return query("*", null, String.join(", ", items), new ArrayList<>());
	}

	/** The rows of both, by field position, named as this one's. */
	public DataSet union(DataSet other) {
		return of("SELECT * FROM (SELECT *, 0 AS \"__part\", _ROWID_ AS \"__row\" FROM " + table
				+ " UNION ALL SELECT *, 1, _ROWID_ FROM " + other.table + ") ORDER BY \"__part\", \"__row\"", new ArrayList<>())
				.removeFields("__part", "__row");
	}

	/** SQL over this DataSet's fields; a select with no FROM reads this DataSet. */
	public DataSet executeSql(String sql) {
		String text = sql.trim();
		if (text.toLowerCase().startsWith("select ") && !text.toLowerCase().contains(" from ")) {
			return select(text.substring(7));
		}
		return of(text, new ArrayList<>());
	}

	public GroupbyDataSet groupBy(String[] fields) {
		return new GroupbyDataSet(this, fields);
	}

	public JoinDataSet join(DataSet right) {
		return join(right, JoinType.INNER);
	}

	public JoinDataSet join(DataSet right, JoinType type) {
		return new JoinDataSet(this, right, type);
	}

	private int cursor;

	/** Reading row by row: whether a row is left. */
	public boolean hasNext() {
		return cursor < rows().size();
	}

	public Row next() {
		return new Row(meta, rows().get(cursor++));
	}
}
