/*
 * Builds the field list and the filters for a sales-order line report from the report's filter
 * panel. getSelectField returns one comma-joined select string: header fields, line fields under
 * billentry, and CASE expressions that turn coded line values into display text. getFilters reads
 * each filter-panel key in turn and adds a QFilter only when that key holds a value. It ends by
 * appending the bill-status, close-status and line-progress rules from getStatusFilter. Both date
 * bounds are widened to whole days through getStartOrEndDate, so the start and end dates must be
 * present.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.scmc.sm.enums.CloseStatusEnum;
import kd.scmc.sm.enums.RowCloseStatusEnum;
import kd.scmc.sm.enums.RowStatusRptEnum;
import kd.scmc.sm.enums.RowTerminateStatusEnum;
import kd.scmc.sm.enums.StatusEnum;

public class SalOrderRptHelper {

	/**
	 * Returns every column the report queries as a single comma-separated string, ready to use as
	 * a query's select clause; aliases such as rowseq and customername become the report's field
	 * keys.
	 */
	public static String getSelectField() {

		List<String> selectorSet = new ArrayList<String>(32);
		selectorSet.add("id");
		selectorSet.add("org");
		selectorSet.add("billtype");
		selectorSet.add("dept");
		selectorSet.add("operatorgroup");
		selectorSet.add("operator");
		selectorSet.add("billno");
		selectorSet.add("bizdate");
		selectorSet.add("customer");
		selectorSet.add("customer.name as customername");
		selectorSet.add("billentry.seq as rowseq");
		selectorSet.add("billentry.material.masterid.id as material");
		selectorSet.add("billentry.material.masterid.name as materialname");
		selectorSet.add("billentry.material.masterid.modelnum as modelnum");

		// Each localized fragment holds the condition and label for one materialtype code. The
		// fragments start with a dot so that prefixing "billentry" turns them into a full
		// billentry.material.masterid.materialtype test.
		String changgui = ResManager.loadKDString(
				".material.masterid.materialtype='1' then '常规'  ", "SalOrderRptHelper_0",
				"scmc-sm-report", new Object[0]);
		String xuni = ResManager.loadKDString(
				".material.masterid.materialtype='2' then '虚拟'  ", "SalOrderRptHelper_1",
				"scmc-sm-report", new Object[0]);
		String taojian = ResManager.loadKDString(
				".material.masterid.materialtype='3' then '套件'  ", "SalOrderRptHelper_2",
				"scmc-sm-report", new Object[0]);
		String kepeizhijian = ResManager.loadKDString(
				".material.masterid.materialtype='4' then '可配置件'  ", "SalOrderRptHelper_3",
				"scmc-sm-report", new Object[0]);
		String tezhengjian = ResManager.loadKDString(
				".material.masterid.materialtype='5' then '特征件'  ", "SalOrderRptHelper_4",
				"scmc-sm-report", new Object[0]);
		String zichan = ResManager.loadKDString(
				".material.masterid.materialtype='6' then '资产'  ", "SalOrderRptHelper_5",
				"scmc-sm-report", new Object[0]);
		String feiyong = ResManager.loadKDString(
				".material.masterid.materialtype='7' then '费用'  ", "SalOrderRptHelper_6",
				"scmc-sm-report", new Object[0]);
		String zichan1 = ResManager.loadKDString(
				".material.masterid.materialtype='8' then '资产'  ", "SalOrderRptHelper_7",
				"scmc-sm-report", new Object[0]);
		// Only this last fragment carries the closing "end as materialtype", so it must stay last
		// in the CASE built below.
		String fuwu = ResManager.loadKDString(
				".material.masterid.materialtype='9' then '服务'  end as materialtype ",
				"SalOrderRptHelper_8", "scmc-sm-report", new Object[0]);

		// Joins the nine fragments into one CASE WHEN ... END AS materialtype expression. A
		// materialtype code matched by no fragment yields a null column value, because there is no
		// ELSE branch.
		selectorSet.add("case when " + "billentry" + changgui + " when  " + "billentry"
				+ xuni + " when  " + "billentry" + taojian + " when  " + "billentry"
				+ kepeizhijian + " when  " + "billentry" + tezhengjian + " when  "
				+ "billentry" + zichan + " when  " + "billentry" + feiyong + " when  "
				+ "billentry" + zichan1 + " when  " + "billentry" + fuwu);
		selectorSet.add("billentry.auxpty as auxpty");
		selectorSet.add("billentry.unit as unit");
		selectorSet.add("billentry.qty as qty");
		selectorSet.add("billentry.auxunit as auxunit");
		selectorSet.add("billentry.auxqty as auxqty");
		selectorSet.add("billentry.deliverydate as deliverydate");
		selectorSet.add("billentry.e_stockorg as e_stockorg");
		selectorSet.add("settlecurrency");
		selectorSet.add("billentry.priceandtax as priceandtax");
		selectorSet.add("billentry.amount as amount");
		selectorSet.add("billentry.amountandtax as amountandtax");
		selectorSet.add("billentry.deliqty as deliqty");
		selectorSet.add("billentry.invqty as invqty");
		selectorSet.add("billentry.backqty as backqty");
		selectorSet.add("billentry.remark as remark");
		// Shows the line close status as the enum's display name instead of its stored value; any
		// other stored value comes out null.
		selectorSet.add("case when " + "billentry" + ".rowclosestatus = '"
				+ RowCloseStatusEnum.UNROWCLOSE.getValue() + "' then '"
				+ RowCloseStatusEnum.UNROWCLOSE.getName() + "' when " + "billentry"
				+ ".rowclosestatus = '" + RowCloseStatusEnum.ROWCLOSE.getValue()
				+ "' then '" + RowCloseStatusEnum.ROWCLOSE.getName() + "'  end as rowclosestatus");
		selectorSet.add("case when " + "billentry" + ".rowterminatestatus = '"
				+ RowTerminateStatusEnum.UNROWTERMINATE.getValue() + "' then '"
				+ RowTerminateStatusEnum.UNROWTERMINATE.getName() + "'  when " + "billentry"
				+ ".rowterminatestatus = '" + RowTerminateStatusEnum.ROWTERMINATE.getValue()
				+ "' then '" + RowTerminateStatusEnum.ROWTERMINATE.getName() + "' end as rowterminatestatus");
		// Every row from this query is tagged with summary type '0'.
		selectorSet.add("'0' as summarytype");
		return String.join(",", selectorSet);

	}

	/**
	 * Collects one QFilter per filter-panel key that has a value; the caller is expected to apply
	 * them together. Start and end dates are read unconditionally and passed to getStartOrEndDate,
	 * so both must be set.
	 */
	public static List<QFilter> getFilters(FilterInfo filterInfo) {
		List<QFilter> filters = new ArrayList<>();
		// 开始日期
		Date startDate = filterInfo.getDate("startdate");
		// The start date is pulled back to 00:00:00.000 and the end date pushed to 23:59:59.999,
		// so every bill dated on either boundary day is included.
		filters.add(new QFilter("bizdate", ">=", getStartOrEndDate(startDate, false)));
		Date endDate = filterInfo.getDate("enddate");
		filters.add(new QFilter("bizdate", "<=", getStartOrEndDate(endDate, true)));
		// 组织
		DynamicObject org = filterInfo.getDynamicObject("orgfield");
		if (org != null) {
			filters.add(new QFilter("org", "=", org.getPkValue()));
		}

		// 客户
		DynamicObjectCollection customers = filterInfo.getDynamicObjectCollection("customerfield");
		if (customers != null && customers.size() > 0) {
			// Only non-empty collections reach getBaseDataPkIds, so the null it returns for empty
			// input never ends up inside an "in" filter.
			Object[] customersids = getBaseDataPkIds(customers);
			filters.add(new QFilter("customer", "in", customersids));
		}

		DynamicObjectCollection salOrders = filterInfo.getDynamicObjectCollection("selectbill");
		if (salOrders != null && salOrders.size() > 0) {
			Object[] salOrderIds = getBaseDataPkIds(salOrders);
			filters.add(new QFilter("id", "in", salOrderIds));
		}
		// 物料
		DynamicObjectCollection materials = filterInfo.getDynamicObjectCollection("materialfield");
		if (materials != null && materials.size() > 0) {
			Object[] materialIds = getBaseDataPkIds(materials);
			filters.add(new QFilter("billentry.material.masterid", "in", materialIds));
		} else {
			
			// With no material chosen, lines lacking a material or a material master are still
			// left out of the report.
			filters.add(QFilter.isNotNull("billentry.material.masterid"));
			filters.add(QFilter.isNotNull("billentry.material"));
		}
		
		//业务员
		DynamicObjectCollection bizoperators = filterInfo.getDynamicObjectCollection("bizoperatorfield");
		if(bizoperators != null && bizoperators.size() > 0) {
			Object[] bizoperatorIds = getBaseDataPkIds(bizoperators);
			filters.add(new QFilter("operator", "in", bizoperatorIds));
		}
		//业务员组
		DynamicObjectCollection bizoperatorgroups = filterInfo.getDynamicObjectCollection("bizoperatorgroupfield");
		if(bizoperatorgroups != null && bizoperatorgroups.size() > 0) {
			Object[] bizoperatorgroupIds = getBaseDataPkIds(bizoperatorgroups);
			filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
		}
		//部门
		DynamicObjectCollection bizdepts = filterInfo.getDynamicObjectCollection("bizdeptfield");
		if(bizdepts != null && bizdepts.size() > 0) {
			Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
			filters.add(new QFilter("dept", "in", bizdeptsIds));
		}
		
		// 单据类型
		DynamicObject billtype = filterInfo.getDynamicObject("billtypefield");
		// A single bill type is matched by primary key; with none chosen, every type passes.
		if (billtype != null)
			filters.add(new QFilter("billtype", "=", billtype.getPkValue()));
		// 状态

		filters.addAll(getStatusFilter(filterInfo));

		return filters;
	}

	/**
	 * Builds the status part of the query from three filter-panel values: bill status, header
	 * close status and line progress.
	 */
	private static List<QFilter> getStatusFilter(FilterInfo filterInfo) {
		List<QFilter> filters = new ArrayList<>();
		// 单据状态
		String billstatus = filterInfo.getString("billstatusfield");
		// 包含已审核
		if (StatusEnum.AUDIT.getValue().equals(billstatus) || "A".equals(billstatus)) {
			// A bill status of "A" skips the billstatus restriction yet still lets the close and
			// progress filters below apply; only the audit value adds billstatus = audit.
			if (StatusEnum.AUDIT.getValue().equals(billstatus))
				filters.add(new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue()));
			// 关闭状态
			String closestatus = filterInfo.getString("closestatusfield");
			// The close filter is added only for the two known close-status values; anything else,
			// including null, leaves close status unfiltered.
			if (CloseStatusEnum.CLOSED.getValue().equals(closestatus)
					|| CloseStatusEnum.UNCLOSED.getValue().equals(closestatus)) {
				filters.add(new QFilter("closestatus", "=", closestatus));
			}
			// 订单进度
			String rowstatus = filterInfo.getString("rowstatusfield");
			// A progress value other than FINISH or UNFINISH adds no line filter at all.
			if (RowStatusRptEnum.FINISH.getValue().equals(rowstatus)) {
				// 已结束
				QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.ROWCLOSE.getValue());
				// A line counts as finished when it is either closed or terminated, so the two
				// tests are ORed.
				qFilter.or(new QFilter("billentry.rowterminatestatus","=",RowTerminateStatusEnum.ROWTERMINATE.getValue()));
				filters.add(qFilter);
				
			} else if (RowStatusRptEnum.UNFINISH.getValue().equals(rowstatus)) {
				// 未完成
				QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.UNROWCLOSE.getValue());
				// A line counts as unfinished only when it is neither closed nor terminated, so
				// the two tests are ANDed.
				qFilter.and(new QFilter("billentry.rowterminatestatus", "=",RowTerminateStatusEnum.UNROWTERMINATE.getValue()));
				filters.add(qFilter);
				
			}

		} else {
			// Any other bill status, null included, restricts the report to bills that are not
			// audited.
			filters.add(new QFilter("billstatus", "!=", StatusEnum.AUDIT.getValue()));
		}
		return filters;
	}

	/**
	 * Copies each element's primary key into an array in collection order. It returns null for a
	 * null or empty collection, so callers must check size first.
	 */
	private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
		if (col != null && col.size() >= 1) {
			Object[] pkIds = new Object[col.size()];
			for (int i = 0; i < col.size(); i++) {
				DynamicObject baseData = col.get(i);
				pkIds[i] = baseData.getPkValue();
			}
			return pkIds;
		}
		return null;

	}

	/**
	 * Uses a Calendar in the default time zone and keeps the calendar day. For example, a value at
	 * 14:30 becomes 00:00:00.000 when isEnd is false and 23:59:59.999 when it is true. A null date
	 * makes Calendar.setTime throw.
	 */
	public static Date getStartOrEndDate(Date date, boolean isEnd) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		if (isEnd) {
			cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
			cal.set(java.util.Calendar.MINUTE, 59);
			cal.set(java.util.Calendar.SECOND, 59);
			cal.set(java.util.Calendar.MILLISECOND, 999);
		} else {
			cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
			cal.set(java.util.Calendar.MINUTE, 0);
			cal.set(java.util.Calendar.SECOND, 0);
			cal.set(java.util.Calendar.MILLISECOND, 0);
		}
		return cal.getTime();
	}
}
