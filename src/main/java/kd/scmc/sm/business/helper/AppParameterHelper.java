/*
 * Reads one named parameter of an organisation by selecting the key as the only column of
 * sm_appparameter.
 */
package kd.scmc.sm.business.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 销售管理应用参数：表 sm_appparameter 每个组织一行（org），每个参数一列，列名为参数名。
 */
public class AppParameterHelper {

	/** 组织的参数值；该组织未设置参数时为 null */
	public static Object getSmAppParameter(long orgId, String key) {
		DynamicObjectCollection rows = QueryServiceHelper.query("sm_appparameter", key,
				new QFilter("org", "=", orgId).toArray());
		// If the organisation has more than one row, only the first is read.
		return rows.isEmpty() ? null : rows.get(0).get(key);
	}
}
