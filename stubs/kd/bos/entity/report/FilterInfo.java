/* Stand-in of the host platform: the filter values of a report query, by key. */
package kd.bos.entity.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
	private final Map<String, Object> values = new HashMap<>();

	public void addFilterItem(String key, Object value, String compareType) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Date getDate(String key) {
		return (Date) values.get(key);
	}

	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	public DynamicObject getDynamicObject(String key) {
		return (DynamicObject) values.get(key);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String key) {
		return (DynamicObjectCollection) values.get(key);
	}
}
