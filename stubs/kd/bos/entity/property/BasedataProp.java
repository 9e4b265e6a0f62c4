/* Stand-in of the host platform: a base data field, a row of its base entity. */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
	private final String baseEntityId;

	public BasedataProp(String name, String baseEntityId) {
		super(name);
		this.baseEntityId = baseEntityId;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public String getNumberProp() {
		return "number";
	}
}
