/* Stand-in of the host platform: ORM queries, a SELECT over the entity's table. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Db;
import kd.bos.host.Sql;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
	private QueryServiceHelper() {
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		Set<String> cols = Db.columns(entityName);
		List<String> items = new ArrayList<>();
		for (String field : Sql.split(selectFields)) {
			items.add(Sql.item(field, cols));
		}
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", items)).append(" FROM ")
				.append(entityName);
		String join = " WHERE ";
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			if (filter != null) {
				sql.append(join).append(filter.toSql(cols, params));
				join = " AND ";
			}
		}
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> row : Db.query(sql.toString(), params)) {
			rows.add(new DynamicObject(entityName, row));
		}
		return rows;
	}
}
