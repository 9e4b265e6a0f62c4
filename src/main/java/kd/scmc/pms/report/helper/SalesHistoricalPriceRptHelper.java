/*
 * Turns the sales historical price report's filter panel into ORM conditions on sales orders,
 * names the columns the report reads, and checks the date span. getFilters reads each panel field
 * and converts the chosen base data to primary keys through getBaseDataPkIds. addInFilter adds an
 * in-condition only when something is chosen. Both dates pass through
 * SalRankRptHelper.getStartOrEndDate before use, and getTimeRange is a separate check on the two
 * dates.
 */
package kd.scmc.pms.report.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.scmc.sm.report.helper.SalRankRptHelper;

/**
 * 销售历史成交价格报表的过滤条件、查询字段与日期范围校验
 */
public class SalesHistoricalPriceRptHelper {

	/**
	 * 由报表过滤面板生成销售订单的过滤条件；返回的列表可继续追加条件。
	 * 多选字段只在有选择时过滤，没有选物料时排除无物料的分录；日期按整天比较，只填一个日期时另一端不限。
	 */
	public static List<QFilter> getFilters(FilterInfo filter) {
		List<QFilter> filters = new ArrayList<>();
		// The single-select organisation is matched by its primary key.
		DynamicObject org = filter.getDynamicObject("orgfield");
		if (org != null) {
			filters.add(new QFilter("org", "=", org.getPkValue()));
		}
		Date startDate = filter.getDate("startdate");
		if (startDate != null) {
			filters.add(new QFilter("bizdate", ">=", SalRankRptHelper.getStartOrEndDate(startDate, false)));
		}
		Date endDate = filter.getDate("enddate");
		if (endDate != null) {
			filters.add(new QFilter("bizdate", "<=", SalRankRptHelper.getStartOrEndDate(endDate, true)));
		}
		// Material keys are compared with billentry.material.masterid, the same path the select
		// list aliases as material.
		List<Object> materials = getBaseDataPkIds(filter.getDynamicObjectCollection("materialfield"));
		if (materials.isEmpty()) {
			filters.add(QFilter.isNotNull("billentry.material.masterid"));
		} else {
			filters.add(new QFilter("billentry.material.masterid", "in", materials));
		}
		addInFilter(filters, "customer", filter.getDynamicObjectCollection("customerfield"));
		addInFilter(filters, "dept", filter.getDynamicObjectCollection("deptfield"));
		addInFilter(filters, "operatorgroup", filter.getDynamicObjectCollection("operatorgroupfield"));
		addInFilter(filters, "operator", filter.getDynamicObjectCollection("operatorfield"));
		addInFilter(filters, "biztype", filter.getDynamicObjectCollection("biztypefield"));
		return filters;
	}

	/**
	 * A null or empty selection adds nothing, so that dimension stays open.
	 */
	private static void addInFilter(List<QFilter> filters, String property, DynamicObjectCollection col) {
		List<Object> ids = getBaseDataPkIds(col);
		if (!ids.isEmpty()) {
			filters.add(new QFilter(property, "in", ids));
		}
	}

	/**
	 * Collects each row's primary key in collection order, duplicates included. A null collection
	 * gives an empty list, which callers read as nothing selected.
	 */
	private static List<Object> getBaseDataPkIds(DynamicObjectCollection col) {
		List<Object> ids = new ArrayList<>();
		if (col != null) {
			for (DynamicObject baseData : col) {
				ids.add(baseData.getPkValue());
			}
		}
		return ids;
	}

	/**
	 * 销售订单的查询字段，别名即报表字段名
	 */
	public static String getSelectField() {
		return "id,billno,org,customer,dept,operatorgroup,operator,bizdate,currency,settlecurrency,exchangerate,"
				+ "billentry.id as entryid,billentry.seq as rowseq,billentry.material.masterid as material,"
				+ "billentry.material.masterid.modelnum as modelnum,billentry.auxpty as auxpty,billentry.unit as unit,"
				+ "billentry.qty as qty,billentry.baseqty as baseqty,billentry.priceandtax as priceandtax,"
				+ "billentry.amountandtax as amountandtax,billentry.curamountandtax as curamountandtax,"
				+ "billentry.discounttype as discounttype,billentry.discountrate as discountrate";
	}

	/**
	 * 结束日期不晚于开始日期后一年时返回 true
	 */
	public static boolean getTimeRange(Date startDate, Date endDate) {
		// Start and end must be non-null. The limit keeps the start's time of day, and
		// Calendar.add pins a day that does not exist in the target month to that month's last
		// day. An end exactly on the limit still passes, because only after() fails the check.
		Calendar lastDay = Calendar.getInstance();
		lastDay.setTime(startDate);
		lastDay.add(Calendar.YEAR, 1);
		return !endDate.after(lastDay.getTime());
	}
}
