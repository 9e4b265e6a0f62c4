package kd.scmc.sm.report.helper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Date ranges and the select fields and filters of the delivery on-time rate report. A range runs
 * from 00:00:00 of its first day to 23:59:59 of today.
 */
public class SmDeliveryTimeRateRptHelper {

	/** This week, Monday to today. */
	public static Date[] getWeekDate() {
		LocalDate today = today();
		return range(today.with(DayOfWeek.MONDAY), today);
	}

	/** This month, its first day to today. */
	public static Date[] getThisMonth() {
		LocalDate today = today();
		return range(today.withDayOfMonth(1), today);
	}

	/** The same day three months ago to today. */
	public static Date[] getRecentThreeMonths() {
		LocalDate today = today();
		return range(today.minusMonths(3), today);
	}

	private static LocalDate today() {
		return TimeServiceHelper.today().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static Date[] range(LocalDate start, LocalDate end) {
		ZoneId zone = ZoneId.systemDefault();
		return new Date[] { Date.from(start.atStartOfDay(zone).toInstant()),
				Date.from(end.atTime(23, 59, 59).atZone(zone).toInstant()) };
	}

	/**
	 * Sales order fields, one row per order row: each row counts once as an order due in the range
	 * (expireordernum) or due today (todaynum), the filter of its query deciding which.
	 */
	public static String getSelectField(ReportQueryParam param) {
		return "id,billentry.id as entryid,customer,org,auditdate,1 as expireordernum,1 as todaynum";
	}

	/** Order rows whose delivery date lies in the query's date range. */
	public static List<QFilter> expireFilter(ReportQueryParam param) {
		FilterInfo filter = param.getFilter();
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("billentry.deliverydate", ">=", filter.getDate("startdate")));
		filters.add(new QFilter("billentry.deliverydate", "<=", filter.getDate("enddate")));
		return filters;
	}

	/** Order rows due today. */
	public static List<QFilter> todayFilter() {
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("billentry.deliverydate", "=", TimeServiceHelper.today()));
		return filters;
	}

	/** Sales out bill fields: the order and order row each out row comes from, and its business date. */
	public static String getImSalOutSelectField() {
		return "billentry.srcbillid as srcbillid,billentry.srcbillentryid as srcbillentryid,biztime";
	}
}
