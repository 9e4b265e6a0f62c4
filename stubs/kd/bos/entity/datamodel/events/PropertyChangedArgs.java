/* Stand-in of the host platform: a field value changed. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {
	private final IDataEntityProperty property;

	public PropertyChangedArgs(IDataEntityProperty property) {
		this.property = property;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}
}
