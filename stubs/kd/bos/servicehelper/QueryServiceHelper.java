/* Stand-in of the host platform: ORM queries, a SELECT over the entity's table. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
	private QueryServiceHelper() {
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
			String orderBy) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (Map<String, Object> row : Orm.select(entityName, selectFields, filters, orderBy, -1)) {
			rows.add(new DynamicObject(entityName, row));
		}
		return rows;
	}

	/** The ids of the rows that pass the filters, in the given order; top below zero takes all. */
	public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
		List<Object> ids = new ArrayList<>();
		for (Map<String, Object> row : Orm.select(entityName, "id", filters, orderBy, top)) {
			if (!ids.contains(row.get("id"))) {
				ids.add(row.get("id"));
			}
		}
		return ids;
	}

	/** The query's rows as a DataSet. */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy) {
		List<Object> params = new ArrayList<>();
		return DataSet.of(Orm.sql(entityName, selectFields, filters, orderBy, -1, params), params);
	}
}
