/*
 * Builds the delivery-timeliness rows per customer and org for sales orders matching a shared
 * filter: billstatus C, biztype 210, the current user as operator, permitted orgs, delivery date
 * up to today, and not virtual. It counts the orders in the report range and the orders due today.
 * Each order entry in the range is joined to its latest outbound business time and marked as still
 * overdue, on time, or late. The counts are merged so each customer/org pair appears once, from
 * one of three sets: range and today, range only, or today only. The result is sorted by customer
 * and carries a derived rate.
 */
package kd.scmc.sm.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.SmDeliveryTimeRateRptHelper;

public class SmDeliveryTimeRateRptQuery extends AbstractReportListDataPlugin{
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) throws Throwable {
        //销售订单的筛选条件公用部分
        //状态
        QFilter billStatus = new QFilter("billstatus","=","C");
        //销售业务员
        Long userId = UserServiceHelper.getCurrentUserId();
        // Limits every order query to orders whose operator is the current user.
        QFilter operator = new QFilter("operator.operatorid", "=", userId);
        //订单类型
        QFilter biztype = new QFilter("biztype.number", "=", "210");
        //主业务组织
        List<Long> orgs = OrgHelper.getHasPermissionOrg("sm_salorder");
        QFilter org = new QFilter("org", "in", orgs);
        //报告期
        QFilter dueByToday = new QFilter("billentry.deliverydate","<=",TimeServiceHelper.today());
        //排除外部经销商订销单
        QFilter isvirtualbill =  new  QFilter("isvirtualbill","=", Boolean.FALSE);

        List<QFilter> filter = new ArrayList<>();
        // This shared list is appended to each of the three order queries; billStatus and biztype
        // are also reused for the outbound query.
        filter.addAll(Arrays.asList(billStatus, operator, biztype, org, dueByToday, isvirtualbill));
        //销售订单的查询字段
        String selectField = SmDeliveryTimeRateRptHelper.getSelectField(reportQueryParam);
        //--------------------逾期订单-----------------
        //区间筛选条件
        List<QFilter> qFilters = SmDeliveryTimeRateRptHelper.expireFilter(reportQueryParam);
        qFilters.addAll(filter);
        DataSet expire = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder",
                selectField, qFilters.toArray(new QFilter[qFilters.size()]), null);
        //按客户、主业务组织分组，得到逾期订单数
        DataSet expireSelect = expire.copy().groupBy(new String[]{"customer","org"}).sum("expireordernum").finish();
        //--------------------今日到期订单-----------------
        List<QFilter> qFilters1 = SmDeliveryTimeRateRptHelper.todayFilter();
        qFilters1.addAll(filter);
        DataSet today = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder",
                selectField, qFilters1.toArray(new QFilter[qFilters1.size()]), null);
        //按客户、主业务组织分组，得到今日订单数
        DataSet todaySelect = today.groupBy(new String[]{"customer","org"}).sum("todaynum").finish();
        //---------------逾期中的逾期和隔期
        //查找逾期中审核日期最小值
        List<QFilter> qFilters2 = SmDeliveryTimeRateRptHelper.expireFilter(reportQueryParam);
        qFilters2.addAll(filter);
        // Sorting ascending and dropping null audit dates puts the earliest audit date first.
        // Outbound bills are then limited to those audited on or after that date. With no such
        // row, auditDateQFilter stays null.
        DataSet smCopy = expire.copy();
        smCopy = smCopy.orderBy(new String[]{"auditdate asc"}).filter("auditdate <> null");
        QFilter auditDateQFilter = null;
        if (smCopy.hasNext()){
            // The first row is read through a further copy so that smCopy itself can be closed
            // afterwards.
            DataSet dataSetSmCopy = smCopy.copy();
            Date auditdate = dataSetSmCopy.next().getDate("auditdate");
            auditDateQFilter = new QFilter("auditdate",">=",auditdate);
            dataSetSmCopy.close();
        }
        smCopy.close();
        //销售出库单的查询字段
        String imSalOutSelectField = SmDeliveryTimeRateRptHelper.getImSalOutSelectField();
        //销售出库单 billstatus,biztype,auditdate
        DataSet im_saloutbill = QueryServiceHelper.queryDataSet(this.getClass().getName(), "im_saloutbill",
                imSalOutSelectField, new QFilter[]{billStatus.and(biztype).and(auditDateQFilter)}, null);
        //销售订单分录
        DataSet sm_salorder = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder",
                "id,billentry.id as entryid,"+
                        "billentry.deliverydate as deliverydate,"+
                        "billentry.invqty as invqty,"+
                        "billentry.qty as qty,"+
                        "billentry.rowclosestatus as rowclosestatus,"+
                        "billentry.rowterminatestatus as rowterminatestatus,"+
                        "customer,org,closestatus",
                qFilters2.toArray(new QFilter[qFilters2.size()]), null);
        // 关联销售出库单
        DataSet entryRows = sm_salorder.copy().join(im_saloutbill, JoinType.LEFT)
                .on("id", "srcbillid")
                .on("entryid", "srcbillentryid")
                .select(new String[]{"biztime", "entryid", "srcbillentryid", "customer","org"}).finish();
        //取出最新出库时间（业务日期）
        DataSet biztime = entryRows.groupBy(new String[]{"srcbillentryid"}).max("biztime").finish();
        // Attaches that latest biztime back onto every order entry, matched on entryid to
        // srcbillentryid.
        entryRows = sm_salorder.join(biztime,JoinType.LEFT)
                .on("entryid", "srcbillentryid")
                .select(new String[] {
                        "customer","org", "deliverydate", "invqty", "qty",
                        "rowclosestatus", "rowterminatestatus","biztime", "closestatus","entryid","srcbillentryid"
                }).finish();
        //逾期数
        DataSet overdue = entryRows.copy().executeSql("select case when rowclosestatus = 'A' and rowterminatestatus = 'A'"
                + " and invqty < qty and closestatus = 'A'"
                + " then 1 else 0 end as overduenum,customer,org");
        overdue = overdue.groupBy(new String[]{"customer","org"}).sum("overduenum").finish();
        DataSet expireAndOverdue = expireSelect.join(overdue, JoinType.LEFT).on("customer", "customer").on("org","org").select(new String[] {
                "customer","org", "expireordernum", "overduenum"
        }).finish();
        //准时交付数
        DataSet onTimeCounts = entryRows.copy().executeSql("select case"
                + " when (deliverydate >= biztime and invqty >= qty)"
                + " or (deliverydate >= biztime and invqty < qty and rowclosestatus = 'B') "
                + " or (deliverydate >= biztime and invqty < qty and rowterminatestatus = 'B') "
                + " or (closestatus = 'B' and invqty = 0) "
                + " or (closestatus = 'B' and rowclosestatus = 'A' and rowterminatestatus = 'A' and invqty < qty "
                + "  and deliverydate >= biztime)"
                + " then 1 else 0 end as ontimenum,customer,org,srcbillentryid");
        onTimeCounts = onTimeCounts.groupBy(new String[]{"customer","org"}).sum("ontimenum").finish();

        //隔期数
        DataSet overCounts = entryRows.executeSql("select case"
                + " when (deliverydate < biztime and invqty >= qty)"
                + " or (deliverydate < biztime and invqty < qty and rowclosestatus = 'B') "
                + " or (deliverydate < biztime and invqty < qty and rowterminatestatus = 'B') "
                + " or (closestatus = 'B' and rowclosestatus = 'A' and rowterminatestatus = 'A' "
                + " and invqty < qty and deliverydate < biztime)"
                + " then 1 else 0 end as overnum,customer,org,srcbillentryid");
        overCounts = overCounts.groupBy(new String[]{"customer","org"}).sum("overnum").finish();
        //ontimenum  overnum
        DataSet deliveredCounts = onTimeCounts.join(overCounts, JoinType.LEFT).on("customer", "customer").on("org","org").select(new String[] {
                "ontimenum", "overnum", "customer","org"
        }).finish();
        //逾期的所有数
        DataSet allCounts = expireAndOverdue.join(deliveredCounts, JoinType.LEFT).on("customer", "customer").on("org","org").select(new String[] {
                "customer","org", "expireordernum", "overduenum", "ontimenum", "overnum"
        }).finish();


        //客户，今日，逾期（至少一条）
        DataSet bothSet = allCounts.copy().join(todaySelect.copy(), JoinType.INNER).on("customer", "customer").on("org","org").select(new String[] {
                "customer","org","expireordernum", "overduenum", "ontimenum", "overnum"
        }, new String[] {
                "todaynum"
        }).finish();
        bothSet = bothSet.addField("'1'", "both");

        //客户，逾期（至少一条）
        DataSet leftSet = allCounts.join(bothSet.copy(), JoinType.LEFT).on("customer", "customer").on("org","org").select(new String[] {
                "customer","org", "expireordernum", "overduenum", "ontimenum", "overnum"
        }, new String[] {
                "both", "todaynum"
        }).finish().where("both is null");
        // Drops range-only pairs whose four counts are all zero or null.
        leftSet = leftSet.where("expireordernum > 0 or overduenum > 0 or ontimenum > 0 or overnum > 0");
        //今日（一条）
        DataSet rightSet = todaySelect.join(bothSet.copy(), JoinType.LEFT).on("customer", "customer").on("org","org").select(new String[] {
                "customer","org", "todaynum"
        }, new String[] {
                "both"
        }).finish().where("both is null and todaynum > 0");

        //补齐字段
        leftSet = leftSet.select(new String[] {
                "customer","org", "expireordernum", "overduenum", "ontimenum", "overnum","0 as todaynum","'0' as both"
        });
        rightSet = rightSet.select(new String[] {
                "customer","org", "0 as expireordernum", "0 as overduenum", "0 as ontimenum", "0 as overnum",
                "todaynum","'0' as both"
        });

        //合并
        DataSet totalSet = leftSet.union(bothSet).union(rightSet);
        // Projects the display columns, including the derived rate, and sorts by customer.
        return totalSet.select(getShowFields()).orderBy(new String[]{"customer"});
    }

    /**
     * 获取返回的字段名称
     *
     * @return
     */
    private String getShowFields() {
        // The rate is ontimenum × 1.0 / expireordernum × 100.0; the 1.0 forces decimal division,
        // so 3 of 4 gives 75.0. With no else branch, the rate is null when expireordernum is 0.
        return "customer,org,expireordernum,todaynum, overduenum,ontimenum,overnum,case when expireordernum != 0 then ontimenum * 1.0 / expireordernum * 100.0 end as delivertimerate";
    }
}
