package kd.scmc.sm.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * sm_salorder 的单据状态 billstatus
 */
public enum StatusEnum {
	AUDIT("C", "已审核", "StatusEnum_0");

	private final String value;
	private final String key;
	private final String name;

	StatusEnum(String value, String name, String key) {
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
