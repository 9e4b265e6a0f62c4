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

	/**
	 * The compare type is ignored here, while the platform's filter items keep it.
	 */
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

	/** A check box value: false when unset. */
	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(getValue(key));
	}

	public boolean containProp(String key) {
		return items.containsKey(key);
	}

	private List<kd.bos.orm.query.QFilter> qFilters = new ArrayList<>();
	private final Map<String, kd.bos.entity.filter.FilterCondition> commFilters = new LinkedHashMap<>();

	public void addFilterItem(String key, Object value) {
		addFilterItem(key, value, null);
	}

	public void setQFilters(List<kd.bos.orm.query.QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	/** The filter values of the filter panel's fields. */
	public void addDefaultFilters(List<FilterItemInfo> defaultFilters) {
		for (FilterItemInfo item : defaultFilters) {
			items.put(item.getPropName(), item);
		}
	}

	/** The conditions of a filter grid over an entity; the services resolve its dynamic dates and users. */
	public void addCommFilter(String entityNumber, kd.bos.entity.filter.FilterCondition condition,
			kd.bos.service.ITimeService timeService, kd.bos.service.IUserService userService) {
		// Only the condition is kept, keyed by entity number; the two services go unused, so
		// dynamic dates and users stay unresolved, unlike on the platform.
		commFilters.put(entityNumber, condition);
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
