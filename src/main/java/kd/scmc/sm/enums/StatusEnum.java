/*
 * Holds the one bill status code checked here: C, for audited.
 */
package kd.scmc.sm.enums;

/**
 * sm_salorder 的单据状态 billstatus
 */
public enum StatusEnum {
	AUDIT("C"); // 已审核

	private final String value;

	StatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
