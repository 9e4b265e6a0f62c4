/*
 * Pairs the closed and open states of a sales order with the codes B and A stored in closestatus.
 */
package kd.scmc.sm.enums;

/**
 * sm_salorder 的关闭状态 closestatus
 */
public enum CloseStatusEnum {
	CLOSED("B"), // 已关闭
	UNCLOSED("A"); // 未关闭

	private final String value;

	CloseStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
