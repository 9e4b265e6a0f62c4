/* Stand-in of the host platform: a multi base data field, rows of its base entity. */
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
	private final String baseEntityId;

	public MulBasedataProp(String name, String baseEntityId) {
		super(name);
		this.baseEntityId = baseEntityId;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}
}
