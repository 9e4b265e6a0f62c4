/* Stand-in of the host platform: the type of an entity or form, its name and properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
	private final String name;
	private final DataEntityPropertyCollection properties;

	public DynamicObjectType(String name, DataEntityPropertyCollection properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}
}
