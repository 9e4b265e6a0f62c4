/* Stand-in of the host platform: operator group types, as bd_operatorgroup.operatorgrouptype holds them. */
package kd.bd.sbd.enums;

public enum OperatorGrpTypeEnum {
	SALEGRP("XSZ");

	private final String value;

	OperatorGrpTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
