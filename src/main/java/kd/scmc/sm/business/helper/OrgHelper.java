/*
 * Lists the organisations the current user may use on a form, optionally narrowed to one
 * organisation view type. The two-argument getHasPermissionOrg first takes the permitted list from
 * the one-argument form. It then keeps only those organisations that have a bos_orgview row of the
 * given view type.
 */
package kd.scmc.sm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 组织权限：当前用户在某表单上可用的组织，取自权限表 perm_userorg（userid, formid, orgid）与组织职能视图表
 * bos_orgview（orgid, viewtype）。
 */
public class OrgHelper {

	/** 核算职能视图 */
	private static final String FIS_ACCOUNT_VIEW_TYPE = "10";

	/**
	 * The sale view type comes from the platform enum, while the accounting view type is the local
	 * constant.
	 */
	public static String getFisSaleViewType() {
		return OrgViewTypeEnum.IS_SALE.getViewType();
	}

	public static String getFisAccountViewType() {
		return FIS_ACCOUNT_VIEW_TYPE;
	}

	/** 当前用户在该表单上有权限的组织 */
	public static List<Long> getHasPermissionOrg(String formId) {
		List<Long> orgIds = new ArrayList<>();
		QFilter filter = new QFilter("userid", "=", UserServiceHelper.getCurrentUserId());
		filter.and(new QFilter("formid", "=", formId));
		for (DynamicObject row : QueryServiceHelper.query("perm_userorg", "orgid", filter.toArray())) {
			// A user may hold several permission rows for one organisation; each id is kept once,
			// in query order.
			if (!orgIds.contains(row.getLong("orgid"))) {
				orgIds.add(row.getLong("orgid"));
			}
		}
		return orgIds;
	}

	/** 当前用户在该表单上有权限、且属于该职能视图的组织 */
	public static List<Long> getHasPermissionOrg(String formId, String viewType) {
		List<Long> permitted = getHasPermissionOrg(formId);
		QFilter filter = new QFilter("orgid", "in", permitted);
		filter.and(new QFilter("viewtype", "=", viewType));
		// The result order follows the bos_orgview query, not the order of permitted.
		List<Long> orgIds = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("bos_orgview", "orgid", filter.toArray())) {
			if (!orgIds.contains(row.getLong("orgid"))) {
				orgIds.add(row.getLong("orgid"));
			}
		}
		return orgIds;
	}
}
