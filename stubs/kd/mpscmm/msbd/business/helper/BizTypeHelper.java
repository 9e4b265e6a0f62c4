/* Stand-in of the host platform: the business types a bill type allows, read from its parameter table. */
package kd.mpscmm.msbd.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public final class BizTypeHelper {
	private BizTypeHelper() {
	}

	/** The "biztype" values of the parameter entity's rows for this bill type of the bill entity. */
	public static List<Long> getAllBizTypes(String billEntity, Long billTypeId, String paramEntity) {
		List<Long> bizTypes = new ArrayList<>();
		for (Map<String, Object> row : Orm.select(paramEntity, "biztype",
				new QFilter[] { new QFilter("billtype", "=", billTypeId) }, null, -1)) {
			if (row.get("biztype") != null) {
				bizTypes.add(((Number) row.get("biztype")).longValue());
			}
		}
		return bizTypes;
	}
}
