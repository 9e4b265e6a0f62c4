package kd.scmc.sm.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * sm_salorder 的关闭状态 closestatus
 */
public enum CloseStatusEnum {
	CLOSED("B", "已关闭", "CloseStatusEnum_0"),
	UNCLOSED("A", "未关闭", "CloseStatusEnum_1");

	private final String value;
	private final String key;
	private final String name;

	CloseStatusEnum(String value, String name, String key) {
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
