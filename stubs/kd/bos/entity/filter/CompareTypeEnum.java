/* Stand-in of the host platform: filter compare types, as FilterInfo items carry them. */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
	MULTICOMBOBOXLIKE("like");

	private final String id;

	CompareTypeEnum(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
