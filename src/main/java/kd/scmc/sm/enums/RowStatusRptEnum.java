/*
 * Gives the report filter's progress choices their codes: A for unfinished, B for finished.
 */
package kd.scmc.sm.enums;

/**
 * 报表过滤的订单进度 rowstatusfield
 */
public enum RowStatusRptEnum {
	FINISH("B"), // 已结束
	UNFINISH("A"); // 未完成

	private final String value;

	RowStatusRptEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
