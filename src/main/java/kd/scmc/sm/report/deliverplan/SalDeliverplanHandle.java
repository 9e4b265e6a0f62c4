/*
 * Wires the delivery plan report over sales order data (source entity sm_salorder) into the report
 * engine. modifyBlocks builds query conditions from the report parameters through getFilters and
 * ANDs them into each sales order block's data filter. handleBigtableCols and
 * handleBlockDataSelectCols register extra report columns and map them to source field paths. The
 * two transform hooks add SmDeliverTransform after union and SmPlanGroupTransform after grouping,
 * and buildShowColumn relabels the display columns and nests two of them under a column group. The
 * parameter keys read here are the same keys that SmDeliverPlanPlugin.beforeQuery puts into the
 * query's custom parameters.
 */
package kd.scmc.sm.report.deliverplan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.sm.report.helper.MultiOrganHelper;

public class SalDeliverplanHandle implements IReportDataHandle {

    /**
     * Parameter key of the selected organization collection, read by both modifyBlocks and
     * getFilters.
     */
    private static final String HEAD_ORG = "head_org";

    /**
     * Builds the filter list once, then ANDs all of it into every block whose source entity is
     * sm_salorder, compared without regard to case; other blocks keep their filter as it is.
     */
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx){
        List<QFilter> filters = getFilters(ctx.getParams());
        DynamicObjectCollection orgList = (DynamicObjectCollection)ctx.getParam(HEAD_ORG);
        // listOrgId is used only to build the organization-group isolation filter below.
        List<Long> listOrgId = MultiOrganHelper.getAllOrg(orgList, true);
        // 未选择销售组时进行组织隔离
        QFilter q = null;
        DynamicObjectCollection operatorgroups = (DynamicObjectCollection)ctx.getParam("operategroupfield");
        // getFilters already limits operatorgroup to the chosen groups when some are selected, so
        // the isolation filter is built only when that collection is null or empty.
        if (null == operatorgroups || operatorgroups.size() == 0){
            q = MultiOrganHelper.getOrgGrpIsolationQfilter(listOrgId);
        }

        filters.add(q);

        for(SrcBlockConf srcBlockConf : blockCollector){
            String srcEntity = srcBlockConf.getSrcEntity();
            if ("sm_salorder".equalsIgnoreCase(srcEntity)){
                // 数据过滤条件
                QFilter dataFs = srcBlockConf.getDataFs();
                // A block without its own filter starts from the always-true 1=1, so the loop has
                // a base condition to AND onto.
                if (dataFs == null) {
                    dataFs = QFilter.of("1=1");
                }
                // Each filter is ANDed onto dataFs in list order, and setDataFs then stores the
                // combined condition back on the block.
                for (QFilter filter : filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);

            }

        }
    }

    /**
     * Adds the report columns that later steps need: planned and actual delivered quantities, the
     * status fields kept for filtering, the planned and actual delivery dates, and the customer
     * and material names. Each name added here also gets a source field path in
     * handleBlockDataSelectCols.
     */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {

        //增加 计划完成数量 实际完成数量
        repoColFilter.add("plantodelivernum");
        repoColFilter.add("actualtodelivernum");

        //状态，用来过滤
        repoColFilter.add("closestatus");
        repoColFilter.add("rowclosestatus");
        repoColFilter.add("rowterminatestatus");
        repoColFilter.add("billstatus");
        repoColFilter.add("changestatus");

        //计划和实际完成时间
        repoColFilter.add("plandeliverydate");
        repoColFilter.add("actdeliverydate");

        //客户名称
        repoColFilter.add("customername");

        //物料名称
        repoColFilter.add("materialname");
    }

    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf,ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        // The entity name is compared case-sensitively here. putIfAbsent keeps any path the block
        // configuration already maps to one of these report keys, so only missing mappings are
        // filled in.
        if ("sm_salorder".equals(srcEntity)){
                // 报表字段与源单字段全名的对应关系
                Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();

            // 增加的字段 "报表字段": "源单字段的全名"
            repoColFullSrcColMap.putIfAbsent("actualtodelivernum","billentry.orderdeliverentry.d_actqty");
            repoColFullSrcColMap.putIfAbsent("plantodelivernum","billentry.orderdeliverentry.d_planqty");

            //增加状态
            //关闭状态
            repoColFullSrcColMap.putIfAbsent("closestatus","closestatus");

            //行关闭状态
            repoColFullSrcColMap.putIfAbsent("rowclosestatus","billentry.rowclosestatus");
            //行终止状态:
            repoColFullSrcColMap.putIfAbsent("rowterminatestatus","billentry.rowterminatestatus");
            repoColFullSrcColMap.putIfAbsent("billstatus","billstatus");
            repoColFullSrcColMap.putIfAbsent("changestatus","changestatus");

            //计划完成日期
            repoColFullSrcColMap.putIfAbsent("plandeliverydate","billentry.orderdeliverentry.d_plandeliverydate");

            //实际完成日期
            repoColFullSrcColMap.putIfAbsent("actdeliverydate","billentry.orderdeliverentry.d_actdeliverydate");

            //单位
            repoColFullSrcColMap.putIfAbsent("unit","billentry.unit");

            //客户名称
            repoColFullSrcColMap.putIfAbsent("customername","customer." + "name");

            //物料名称
            repoColFullSrcColMap.putIfAbsent("materialname","billentry." + "material.masterid.name");
        }

    }


    /**
     * SmDeliverTransform runs on the rows after the blocks' data have been unioned.
     */
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx){
        transCollector.add(new SmDeliverTransform());
    }


    /**
     * SmPlanGroupTransform runs on the rows after grouping.
     */
    public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new SmPlanGroupTransform());
    }
    /**
     * No transform is registered for the final result.
     */
    @Override
    public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
    }


    /**
     * Builds a new list from cols. Non-ReportColumn entries are copied unchanged. Known field keys
     * get localized captions, and finnishrate is fixed at two decimals with zero decimals shown.
     * ontimenum and overduenum are moved under a new column group with field key actfinnish.
     */
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
        List<AbstractReportColumn> columnList = new ArrayList<>(cols.size());
        ReportColumnGroup columnGroup = new ReportColumnGroup();
        columnGroup.setCaption(ResManager.getLocaleString("\u5b9e\u9645\u5b8c\u6210","DeliverPlanHandle_11","scmc-sm-report"));
        columnGroup.setFieldKey("actfinnish");

        for (AbstractReportColumn col : cols) {

            if(!(col instanceof ReportColumn)) {
                columnList.add(col);
                continue;
            }
            ReportColumn column = (ReportColumn)col;
            switch(column.getFieldKey()) {
                case "customer":
                    column.setCaption(ResManager.getLocaleString("\u8ba2\u8d27\u5ba2\u6237\u7f16\u7801","DeliverPlanHandle_0","scmc-sm-report"));
                    break;
                case "customer_ref_name":
                    column.setCaption(ResManager.getLocaleString("\u8ba2\u8d27\u5ba2\u6237\u540d\u79f0","DeliverPlanHandle_1","scmc-sm-report"));
                    break;
                case "material":
                    column.setCaption(ResManager.getLocaleString("\u7269\u6599\u7f16\u7801","DeliverPlanHandle_2","scmc-sm-report"));
                    break;
                case "material_ref_name":
                    column.setCaption(ResManager.getLocaleString("\u7269\u6599\u540d\u79f0","DeliverPlanHandle_3","scmc-sm-report"));
                    break;
                case "operatorgroup":
                    column.setCaption(ResManager.getLocaleString("\u9500\u552e\u7ec4","DeliverPlanHandle_4","scmc-sm-report"));
                    break;
                case "operator":
                    column.setCaption(ResManager.getLocaleString("\u9500\u552e\u5458","DeliverPlanHandle_5","scmc-sm-report"));
                    break;
                case "ontimenum":
                case "overduenum":
                    // The moved column leaves a null placeholder in columnList that marks where
                    // the group goes. For example, cols [customer, ontimenum, overduenum,
                    // finnishrate] becomes [customer, null, null, finnishrate].
                    columnGroup.getChildren().add(column);
                    column = null;
                    break;
                case "finnishrate":
                    column.setNoDisplayScaleZero(false);
                    column.setScale(2);
                    break;
                default:
                    break;
            }
            columnList.add(column);
        }

        // The first placeholder is replaced by the group, so the example becomes [customer, group,
        // null, finnishrate]. The final stream then drops the remaining null, giving [customer,
        // group, finnishrate]. If no placeholder is found, the group is appended at the end.
        if(!columnGroup.getChildren().isEmpty()) {
            int insertIndex = getInsertIndex(columnList);
            if(insertIndex == -1) {
                columnList.add(columnGroup);
            } else {
                columnList.set(insertIndex, columnGroup);
            }
        }
        return columnList.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Returns the index of the first null entry, or -1 when the list has none.
     */
    private int getInsertIndex(List<AbstractReportColumn> columnList) {
        for(int i = 0; i < columnList.size(); i++) {
            if(columnList.get(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts the parameter map into QFilters. The two plan-delivery-date bounds are always
     * added. Organization, department, sales group and operator conditions are added only for
     * non-empty selections and use the selected objects' primary keys. Customers are matched on
     * customer.masterid using MultiOrganHelper.getMasterIds.
     */
    public static List<QFilter> getFilters(Map<String, Object> filterInfo){
        List<QFilter> filters = new ArrayList<>();
        DynamicObjectCollection orgList = (DynamicObjectCollection)filterInfo.get(HEAD_ORG);
        if (orgList != null && orgList.size()>0) {
            Object[] orgIds = getBaseDataPkIds(orgList);
            filters.add(new QFilter("org", "in", orgIds));
        }

        // Both dates are expected to be non-null, since SmDeliverPlanPlugin.verifyQuery rejects a
        // query missing either one. The bounds are widened to whole days: a start and end on the
        // same day cover that day from 00:00:00.000 to 23:59:59.999.
        Date startDate = (Date) filterInfo.get("startdate");
        filters.add(new QFilter("billentry.orderdeliverentry.d_plandeliverydate", ">=", getStartOrEndDate(startDate, false)));

        Date endDate = (Date) filterInfo.get("enddate");
        filters.add(new QFilter("billentry.orderdeliverentry.d_plandeliverydate", "<=", getStartOrEndDate(endDate, true)));

        //物料过滤
        DynamicObjectCollection materials = (DynamicObjectCollection)filterInfo.get("materialfield");
        // Selected material primary keys are compared with the entry material's masterid. With no
        // selection, only entries whose material master is set are kept.
        if (materials != null && materials.size() > 0) {
            Object[] materialIdS = getBaseDataPkIds(materials);
            filters.add(new QFilter("billentry.material.masterid", "in", materialIdS));
        }else {
            //未选物料时，只取物料不为空的数据
           filters.add(QFilter.isNotNull("billentry.material.masterid"));
        }

        // 基础资料-部门
        DynamicObjectCollection bizdepts = (DynamicObjectCollection)filterInfo.get("deptfield");
        if (bizdepts != null && bizdepts.size()>0) {
            Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
            filters.add(new QFilter("dept", "in", bizdeptsIds));
        }


        DynamicObjectCollection operatorgroups = (DynamicObjectCollection)filterInfo.get("operategroupfield");
        if (operatorgroups != null && operatorgroups.size()>0) {
            Object[] bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
        }

        DynamicObjectCollection operators = (DynamicObjectCollection)filterInfo.get("operatorfield");
        if (operators != null && operators.size()>0) {
            Object[] bizoperatorIds = getBaseDataPkIds(operators);
            filters.add(new QFilter("operator", "in", bizoperatorIds));
        }

        //客户

        DynamicObjectCollection cusColl = (DynamicObjectCollection)filterInfo.get("customerfield");
        if (cusColl != null && cusColl.size()>0){
            List<Object> ids = MultiOrganHelper.getMasterIds(cusColl);
            filters.add(new QFilter("customer.masterid", "in", ids));
        }

        return filters;
    }

    /**
     * <功能描述> 获取某一天的最后时点或开始时点
     * @param date   获取日期
     * @param isEnd  true:最后、false:开始
     * @return java.util.Date
     */

    public static Date getStartOrEndDate(Date date, boolean isEnd) {
        // Uses the default time zone; the bound is the day's first or last millisecond.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        // Only the time-of-day fields are changed, so the calendar day of the input is kept.
        return cal.getTime();
    }

    /**
     * Returns the primary keys of the collection's objects in collection order, for use in "in"
     * filters. A null or empty collection gives null, and every caller checks the size before
     * calling.
     */
    private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1) {
            return null;
        }
        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); ++i) {
            DynamicObject baseData = col.get(i);
            pkIds[i] = baseData.getPkValue();
        }
        return pkIds;
    }

}
