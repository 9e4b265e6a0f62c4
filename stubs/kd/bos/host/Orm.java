/* Stand-in of the host platform: the ORM's SELECT over an entity's table. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public final class Orm {
	private Orm() {
	}

	/** The rows of the entity's table that pass all filters, with the select list's columns. */
	public static List<Map<String, Object>> select(String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top) {
		List<Object> params = new ArrayList<>();
		return Db.query(sql(entityName, selectFields, filters, orderBy, top, params), params);
	}

	/** The SELECT of the entity's table, its filter values appended to params. */
	public static String sql(String entityName, String selectFields, QFilter[] filters, String orderBy, int top,
			List<Object> params) {
		Set<String> cols = Db.columns(entityName);
		List<String> items = new ArrayList<>();
		for (String field : Sql.split(selectFields)) {
			items.add(field.trim().equals("*") ? "*" : Sql.item(field, cols));
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", items)).append(" FROM ")
				.append(entityName);
		String join = " WHERE ";
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			if (filter != null) {
				sql.append(join).append(filter.toSql(cols, params));
				join = " AND ";
			}
		}
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			sql.append(" ORDER BY ").append(Sql.expr(orderBy, cols));
		}
		if (top >= 0) {
			sql.append(" LIMIT ").append(top);
		}
		return sql.toString();
	}

	/** The select list with the id in front, when the entity has one and the list lacks it. */
	public static String withId(String entityName, String selectFields) {
		for (String field : Sql.split(selectFields)) {
			if (field.trim().equalsIgnoreCase("id")) {
				return selectFields;
			}
		}
		return Db.columns(entityName).contains("id") ? "id," + selectFields : selectFields;
	}
}
