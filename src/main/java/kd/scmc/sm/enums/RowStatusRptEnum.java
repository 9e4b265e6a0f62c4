package kd.scmc.sm.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 报表过滤的订单进度 rowstatusfield
 */
public enum RowStatusRptEnum {
	FINISH("B", "已结束", "RowStatusRptEnum_0"),
	UNFINISH("A", "未完成", "RowStatusRptEnum_1");

	private final String value;
	private final String key;
	private final String name;

	RowStatusRptEnum(String value, String name, String key) {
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
