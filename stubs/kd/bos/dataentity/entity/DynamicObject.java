/* Stand-in of the host platform: a bag of property values of one entity row. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(String entityName, Map<String, Object> values) {
		this.entityName = entityName;
		values.forEach((k, v) -> this.values.put(k.toLowerCase(), v));
	}

	public String getEntityName() {
		return entityName;
	}

	public DynamicObjectType getDataEntityType() {
		return new DynamicObjectType(entityName, new DataEntityPropertyCollection());
	}

	public DynamicObject getDynamicObject(String property) {
		return (DynamicObject) get(property);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String property) {
		return (DynamicObjectCollection) get(property);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	/** A property's value; a dotted name that is not a property of its own follows the path through the nested rows. */
	public Object get(String property) {
		String name = property.toLowerCase();
		int dot = name.indexOf('.');
		if (dot < 0 || values.containsKey(name)) {
			return values.get(name);
		}
		Object head = values.get(name.substring(0, dot));
		return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
	}

	public void set(String property, Object value) {
		values.put(property.toLowerCase(), value);
	}

	public String getString(String property) {
		Object v = get(property);
		return v == null ? null : v.toString();
	}

	public long getLong(String property) {
		Object v = get(property);
		return v == null ? 0L : ((Number) v).longValue();
	}

	public BigDecimal getBigDecimal(String property) {
		Object v = get(property);
		return v == null ? null : new BigDecimal(v.toString());
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public int getInt(String property) {
		Object v = get(property);
		return v == null ? 0 : ((Number) v).intValue();
	}

	/** The value of the property at this position, in the order the properties were set. */
	public Object get(int index) {
		return new java.util.ArrayList<>(values.values()).get(index);
	}

	public boolean getBoolean(String property) {
		Object v = get(property);
		return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
	}
}
