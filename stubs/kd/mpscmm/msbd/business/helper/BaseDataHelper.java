/* Stand-in of the host platform: the base data rows that organizations may use. */
package kd.mpscmm.msbd.business.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public final class BaseDataHelper {
	private BaseDataHelper() {
	}

	public static QFilter getBaseDataFilterByOrgs(String entityName, List<Long> orgIds, boolean includeShared) {
		return BaseDataServiceHelper.getBaseDataFilter(entityName, orgIds, includeShared);
	}
}
