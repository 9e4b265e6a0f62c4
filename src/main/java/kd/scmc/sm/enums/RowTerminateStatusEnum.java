/*
 * Maps the two row terminate states of an order row to the codes A and B and to display names
 * loaded through ResManager.
 */
package kd.scmc.sm.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * sm_salorder 分录的行终止状态 billentry.rowterminatestatus
 */
public enum RowTerminateStatusEnum {
	ROWTERMINATE("B", "已行终止", "RowTerminateStatusEnum_0"),
	UNROWTERMINATE("A", "未行终止", "RowTerminateStatusEnum_1");

	private final String value;
	private final String key;
	private final String name;

	/**
	 * Arguments come as value, name, key, which differs from the field declaration order, so each
	 * constant lists its text before its resource key.
	 */
	RowTerminateStatusEnum(String value, String name, String key) {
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
