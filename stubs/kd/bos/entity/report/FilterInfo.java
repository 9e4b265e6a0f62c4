/* Stand-in of the host platform: the filter values of a report query, by key. */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
	private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

	public void addFilterItem(String key, Object value, String compareType) {
		items.put(key, new FilterItemInfo(key, value));
	}

	public FilterItemInfo getFilterItem(String key) {
		return items.get(key);
	}

	public List<FilterItemInfo> getFilterItems() {
		return new ArrayList<>(items.values());
	}

	public Object getValue(String key) {
		FilterItemInfo item = items.get(key);
		return item == null ? null : item.getValue();
	}

	public Date getDate(String key) {
		return (Date) getValue(key);
	}

	public String getString(String key) {
		Object v = getValue(key);
		return v == null ? null : v.toString();
	}

	public DynamicObject getDynamicObject(String key) {
		return (DynamicObject) getValue(key);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String key) {
		return (DynamicObjectCollection) getValue(key);
	}

	/** A check box value: true for Boolean.TRUE or the text "true". */
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}

	public Long getLong(String key) {
		Object v = getValue(key);
		return v == null ? null : Long.valueOf(((Number) v).longValue());
	}

	public int getInt(String key) {
		Object v = getValue(key);
		return v == null ? 0 : ((Number) v).intValue();
	}
}
