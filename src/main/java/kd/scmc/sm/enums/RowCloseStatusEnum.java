/*
 * Maps the two row close states to their stored codes and to display names loaded through
 * ResManager.
 */
package kd.scmc.sm.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * sm_salorder 分录的行关闭状态 billentry.rowclosestatus
 */
public enum RowCloseStatusEnum {
	ROWCLOSE("B", "已行关闭", "RowCloseStatusEnum_0"),
	UNROWCLOSE("A", "未行关闭", "RowCloseStatusEnum_1");

	private final String value;
	private final String key;
	private final String name;

	/**
	 * Arguments come as value, name, key, unlike the field order, so each constant lists its text
	 * before its resource key.
	 */
	RowCloseStatusEnum(String value, String name, String key) {
		this.value = value;
		this.name = name;
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return ResManager.loadKDString(name, key, "scmc-sm-report", new Object[0]);
	}
}
