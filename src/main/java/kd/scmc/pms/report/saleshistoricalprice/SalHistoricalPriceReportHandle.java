/*
 * Builds the data query and column layout for a sales historical price report inside a report
 * framework. getFilters turns the report's filter parameters into QFilter conditions, and
 * modifyBlocks ANDs those onto the data filter of each block sourced from sm_salorder.
 * handleBigtableCols and handleBlockDataSelectCols make sure id, entry id, currency, tax-inclusive
 * amount and base unit columns are kept and mapped to sales order fields. transFormAfterUnion
 * registers a SalHistPriceTransform, and buildShowColumn picks which columns are displayed and
 * sets their decimal scale.
 */
package kd.scmc.pms.report.saleshistoricalprice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/**
 * 历史销售价格表
 */
public class SalHistoricalPriceReportHandle implements IReportDataHandle {

    /**
     * 为销售订单数据块追加查询条件
     */
    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        // Filters are built once from the parameters and shared by every matching block; the
        // entity check ignores case.
        List<QFilter> filters = SalHistoricalPriceReportHandle.getFilters(ctx.getParams());
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            if ("sm_salorder".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                if (dataFs == null) {
                    // A block with no filter yet gets an always-true base, so the loop below has a
                    // filter to combine each condition onto.
                    dataFs = QFilter.of("1=1");
                }
                for (QFilter filter : filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);
            }
        }
    }

    /**
     * 添加需要保留的列
     *
     * @param repoColFilter
     *            列集合
     */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // Only keys are added, so anything already in the caller's set stays.
        repoColFilter.add("id");
        repoColFilter.add("entryid");
        //含税金额
        repoColFilter.add("amountandtax");
        repoColFilter.add("curamountandtax");
        //基本数量
        repoColFilter.add("baseqty");
        //币别
        repoColFilter.add("currency");
        repoColFilter.add("curhistoryprice");
    }

    /**
     * Maps report columns to sales order fields for blocks whose source entity matches sm_salorder
     * exactly, with case counting here; putIfAbsent leaves any mapping the block already has
     * untouched.
     */
    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        if ("sm_salorder".equals(srcEntity)) {

            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            repoColFullSrcColMap.putIfAbsent("id", "id");
            repoColFullSrcColMap.putIfAbsent("entryid", "billentry.id");
            repoColFullSrcColMap.putIfAbsent("rowseq", "billentry.seq");
            repoColFullSrcColMap.putIfAbsent("currency", "currency");
            repoColFullSrcColMap.putIfAbsent("amountandtax", "billentry.amountandtax");
            repoColFullSrcColMap.putIfAbsent("baseunit", "billentry.baseunit");

        }
    }

    /**
     * 合并后追加历史价格转换
     */
    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new SalHistPriceTransform());
    }

    /**
     * Builds the visible column list in input order. Exchange rate, tax-inclusive price, quantity
     * and history price are always kept with scales 10, 2, 4 and 2; the material name column is
     * always kept with a localized caption. Any other column is kept only if its key is among the
     * context's show key or show quantity columns.
     */
    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
        List<AbstractReportColumn> showCols = new LinkedList<>();
        for (AbstractReportColumn col : cols) {
            // Every incoming column must be a ReportColumn, or the cast throws ClassCastException.
            ReportColumn column = (ReportColumn) col;
            String fieldKey = column.getFieldKey();
            if ("exchangerate".equalsIgnoreCase(fieldKey)) {
                showCols.add(buildColumnStyle("exchangerate", 10, col));
            } else if ("priceandtax".equalsIgnoreCase(fieldKey)) {
                showCols.add(buildColumnStyle("priceandtax", 2, col));
            } else if ("qty".equalsIgnoreCase(fieldKey)) {
                showCols.add(buildColumnStyle("qty", 4, col));
            } else if ("historyprice".equalsIgnoreCase(fieldKey)) {
                showCols.add(buildColumnStyle("historyprice", 2, col));
            } else if ("material_ref_name".equals(fieldKey)) {
                column.setCaption(new LocaleString(ResManager.loadKDString("物料名称", "SalHistoricalPriceReportHandle_0", "scmc-sm-report", new Object[0])));
                showCols.add(column);
            } else {
                // The set is rebuilt for each unmatched column from the context's two lists.
                Set<String> showAllCols = new HashSet<String>(32);
                showAllCols.addAll(ctx.getShowKeyCols());
                showAllCols.addAll(ctx.getShowQtyCols());
                if (showAllCols.contains(fieldKey)) {
                    showCols.add(col);
                }
            }
        }
        return showCols;
    }

    /**
     * 设置列的精度样式
     * 
     * @param column
     * @return
     */
    private AbstractReportColumn buildColumnStyle(String key, Integer scale, AbstractReportColumn column) {
        // Changes the passed column in place and returns that same object, so the caller adds the
        // original instance.
        ReportColumn col = (ReportColumn)column;
        col.setNoDisplayScaleZero(false);
        col.setScale(scale);
        return column;
    }

    /**
     * Each filter parameter that is present and non-empty adds one condition; absent ones add
     * none, so an empty map yields just the material not-null condition. Reading virtualfield
     * unboxes it to boolean, so that key must be present or a NullPointerException is thrown.
     */
    public static List<QFilter> getFilters(Map<String, Object> filterInfo) {
        List<QFilter> filters = new ArrayList<>();
        DynamicObjectCollection orgList = (DynamicObjectCollection) filterInfo.get("orgfield");
        if (orgList != null && orgList.size() > 0) {
            Object[] orgIds = getBaseDataPkIds(orgList);
            filters.add(new QFilter("org", "in", orgIds));
        }
        Date startDate = (Date) filterInfo.get("startdate");
        if (startDate != null) {
            // The start date is moved to 00:00:00.000 and the end date to 23:59:59.999, so with
            // both set to the same day every order on that day matches bizdate.
            filters.add(new QFilter("bizdate", ">=", getStartOrEndDate(startDate, false)));
        }
        Date endDate = (Date) filterInfo.get("enddate");
        if (endDate != null) {
            filters.add(new QFilter("bizdate", "<=", getStartOrEndDate(endDate, true)));
        }
        DynamicObjectCollection materials = (DynamicObjectCollection) filterInfo.get("materialfield");
        if (materials != null && materials.size() > 0) {
            Object[] materialIdS = getBaseDataPkIds(materials);
            // Materials are matched on their master id, not on the selected record's own id.
            filters.add(new QFilter("billentry.material.masterid", "in", materialIdS));
        } else {
            // With no material chosen, only rows whose entry has a material master id are kept.
            filters.add(QFilter.isNotNull("billentry.material.masterid"));
        }
        DynamicObjectCollection bizdepts = (DynamicObjectCollection) filterInfo.get("deptfield");
        if (bizdepts != null && bizdepts.size() > 0) {
            Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
            filters.add(new QFilter("dept", "in", bizdeptsIds));
        }
        DynamicObjectCollection operatorgroups = (DynamicObjectCollection) filterInfo.get("operatorgroupfield");
        if (operatorgroups != null && operatorgroups.size() > 0) {
            Object[] bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
        }
        DynamicObjectCollection operators = (DynamicObjectCollection) filterInfo.get("operatorfield");
        if (operators != null && operators.size() > 0) {
            Object[] bizoperatorIds = getBaseDataPkIds(operators);
            filters.add(new QFilter("operator", "in", bizoperatorIds));
        }
        DynamicObjectCollection biztypeColl = (DynamicObjectCollection) filterInfo.get("biztypefield");
        if (biztypeColl != null && biztypeColl.size() > 0) {
            Object[] biztypes = getBaseDataPkIds(biztypeColl);
            filters.add(new QFilter("biztype", "in", biztypes));
        }
        DynamicObjectCollection cusColl = (DynamicObjectCollection) filterInfo.get("customerfield");
        if (cusColl != null && cusColl.size() > 0) {
            Object[] customers = getBaseDataPkIds(cusColl);
            filters.add(new QFilter("customer", "in", customers));
        }
        boolean isvirtual = (boolean) filterInfo.get("virtualfield");
        // When the flag is false, virtual bills are excluded; when true, no condition is added and
        // both kinds are returned.
        if (!isvirtual) {
            filters.add(new QFilter("isvirtualbill", "=", Boolean.FALSE));
        }
        return filters;
    }

    /**
     * Keeps the calendar date and overwrites the time in the default time zone: a 10:30 time
     * becomes 00:00:00.000 for a start or 23:59:59.999 for an end on the same day.
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {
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
        return cal.getTime();
    }

    /**
     * 返回基础资料的主键ID数组
     * 
     * @param col
     * @return
     */
    private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
        // Returns null for an empty or null collection; getFilters only calls this after checking
        // size, so its QFilters never receive null.
        if (col == null || col.size() < 1) {
            return null;
        }
        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            // Each selected base-data record contributes its primary key at the same index.
            pkIds[i] = baseData.getPkValue();
        }
        return pkIds;
    }
}
