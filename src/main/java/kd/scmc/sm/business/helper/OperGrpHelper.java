/*
 * Finds the business groups of an organisation that contain any of the given users, in two
 * queries. The first gets the ids of groups created by the organisation; the second gets the
 * operator rows in those groups for those users.
 */
package kd.scmc.sm.business.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务组：组织下包含给定用户的业务组，取自业务组表 bd_operatorgroup（id, createorg）与业务员表
 * bd_operator（operatorid, operatorgrpid）。
 */
public class OperGrpHelper {

	public static List<Long> getOperatorGroupByUser(Long orgId, Collection<Long> userIds) {
		List<Long> orgGroupIds = new ArrayList<>();
		for (DynamicObject group : QueryServiceHelper.query("bd_operatorgroup", "id",
				new QFilter("createorg", "=", orgId).toArray())) {
			orgGroupIds.add(group.getLong("id"));
		}
		QFilter filter = new QFilter("operatorgrpid", "in", orgGroupIds);
		filter.and(new QFilter("operatorid", "in", userIds));
		List<Long> groupIds = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("bd_operator", "operatorgrpid", filter.toArray())) {
			// Keeps each group id once, in the order the rows arrive; List.contains makes this
			// check linear for each row.
			if (!groupIds.contains(row.getLong("operatorgrpid"))) {
				groupIds.add(row.getLong("operatorgrpid"));
			}
		}
		return groupIds;
	}
}
