/* Stand-in of the host platform: which base data rows organizations may use, read from the data. */
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.host.Db;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
	private BaseDataServiceHelper() {
	}

	public static QFilter getBaseDataFilter(String entityName, Long orgId) {
		return getBaseDataFilter(entityName, Collections.singletonList(orgId), true);
	}

	/**
	 * Rows created by one of the organizations, or shared with all of them (control strategy '5', as
	 * the plug-ins read it). A table without a creating organization is open to every organization.
	 */
	public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeShared) {
		Set<String> cols = Db.columns(entityName);
		if (!cols.contains("createorg")) {
			return QFilter.of("1=1");
		}
		QFilter filter = new QFilter("createorg", "in", orgIds);
		if (includeShared && cols.contains("ctrlstrategy")) {
			filter.or(new QFilter("ctrlstrategy", "=", "5"));
		}
		return filter;
	}
}
