/* Stand-in of the host platform: the values of an open form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
	Object getValue(String key);

	void setValue(String key, Object value);

	DynamicObjectType getDataEntityType();

	/** The form's values as one row. */
	DynamicObject getDataEntity(boolean includeEntries);
}
