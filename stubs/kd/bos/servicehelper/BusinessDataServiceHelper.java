/* Stand-in of the host platform: loads entity rows as DynamicObjects, always with their id. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
	private BusinessDataServiceHelper() {
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject row : load(entityName, selectFields, filters)) {
			result.putIfAbsent(row.getPkValue(), row);
		}
		return result;
	}

	public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
		List<Map<String, Object>> rows = Orm.select(entityName, Orm.withId(entityName, selectFields), filters, null,
				-1);
		DynamicObject[] result = new DynamicObject[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new DynamicObject(entityName, rows.get(i));
		}
		return result;
	}

	/** The first row that passes the filters, or null. */
	public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
		DynamicObject[] rows = load(entityName, selectFields, filters);
		return rows.length == 0 ? null : rows[0];
	}

	/** The row with this id, all its columns, or null. */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingle(entityName, "*", new QFilter[] { new QFilter("id", "=", pk) });
	}

	/** A new empty row of the entity, saved by SaveServiceHelper. */
	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(entityName, new LinkedHashMap<>());
	}
}
