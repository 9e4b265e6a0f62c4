/*
 * Turns the sales ranking report's filter parameters into ORM filters and feeds them to the sales
 * order data source. modifyBlocks calls getFilters on the context parameters and can add an
 * organization sales-group isolation filter to that list. It then ANDs the list into every block
 * whose source entity is sm_salorder. The document id is added both to the block's selected
 * columns and to the big-table columns. The final dataset is sorted by amount, largest first, and
 * known field keys get localized captions.
 */
package kd.scmc.sm.report.salrank;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.sm.report.helper.MultiOrganHelper;

/**
 * 销售排行报表的数据处理器
 * 
 */
public class SalRankRptHandle implements IReportDataHandle {
    /**
     * Context-parameter key for the selected sales organizations, read by both modifyBlocks and
     * getFilters.
     */
    private static final String HEAD_ORG = "head_org";

    /**
     * 将查询条件追加到销售订单数据块的过滤条件中
     * 
     * @param blockCollector
     * @param ctx
     */
    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        // getFilters returns a new ArrayList, so the isolation filter can still be appended to it
        // below.
        List<QFilter> filters = getFilters(ctx.getParams());
        DynamicObjectCollection org = (DynamicObjectCollection)ctx.getParam(HEAD_ORG);
        QFilter q = null;
        // The organization ids expanded here are used only to build the sales-group isolation
        // filter.
        List<Long> listOrgId = MultiOrganHelper.getAllOrg(org, true);
        DynamicObjectCollection operatorgroups =
            (DynamicObjectCollection)ctx.getParam("bizoperatorgroupfield");
        // 未选择销售组时，按组织的销售组隔离条件过滤
        if (operatorgroups == null || operatorgroups.size() == 0) {
            // When groups are selected, getFilters already restricts operatorgroup to them, so the
            // isolation filter is built only on this branch.
            q = MultiOrganHelper.getOrgGrpIsolationQfilter(listOrgId);
        }
        filters.add(q);

        // Only sales order blocks are matched, case-insensitively; blocks from other source
        // entities keep their filters unchanged.
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            // 处理基础子表
            if ("sm_salorder".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs =srcBlockConf.getDataFs();
                // A block with no filter of its own starts from the tautology 1=1, so each later
                // and() has a base filter to extend.
                if(dataFs == null) {
                    dataFs = QFilter.of("1=1");
                }
                // Each user filter is ANDed onto dataFs, and setDataFs then stores the combined
                // filter back on the block.
                for (QFilter filter : filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);
            }
        }

    }

    /**
     * 处理大表输出列
     * 
     * @param repoColFilter
     * @param ctx
     */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // Keeps the document id in the big-table output, matching the id mapping that
        // handleBlockDataSelectCols adds to the sales order block.
        repoColFilter.add("id");
    }

    /**
     * 处理数据块的查询列
     * 
     * @param repoColFilter
     * @param blockConf
     * @param ctx
     */
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf,
        ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        // 处理基础子表
        if ("sm_salorder".equals(srcEntity)) {
            // putIfAbsent keeps any id mapping the block already defines; otherwise it maps the
            // report column id to the source field id.
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            // 确保查询单据id
            repoColFullSrcColMap.putIfAbsent("id", "id");
        }
    }

    /**
     * 将结果集额处理, 这部分处理适合将结果集放入大表后再处理
     */
    @Override
    public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
        // Registers a single transform that runs on the combined result set.
        transCollector.add(new IDataTransform() {
            @Override
            public DataSet doTransform(DataSet srcData) {
                // 根据销售额排序
                RowMeta rowMeta = srcData.getRowMeta();
                // A result of -1 means there is no amount column, and the dataset is then returned
                // unsorted.
                int fieldIndex = rowMeta.getFieldIndex("amount", false);
                if (fieldIndex != -1) {
                    // Descending order puts the largest sales amount first, which gives the
                    // ranking.
                    return srcData.orderBy(new String[] {"amount desc"});
                }
                return srcData;
            }
        });
    }

    /**
     * 设置报表列的标题
     * 
     * @param cols
     * @param ctx
     * @return
     */
    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols,
        ReportDataCtx ctx) {
        for (AbstractReportColumn col : cols) {
            // Every column is cast to ReportColumn to read its field key; keys not listed in the
            // switch keep their existing caption.
            ReportColumn column = (ReportColumn)col;
            String fieldKey = column.getFieldKey();
            // Captions come from resource keys SalRankRptHandle_0 to SalRankRptHandle_14 in
            // scmc-sm-report, with the Chinese text as the fallback.
            switch (fieldKey) {
                case "customer":
                    col.setCaption(
                        ResManager.getLocaleString("订货客户编码", "SalRankRptHandle_0", "scmc-sm-report"));
                    break;
                case "customer_ref_name":
                    col.setCaption(
                        ResManager.getLocaleString("订货客户名称", "SalRankRptHandle_1", "scmc-sm-report"));
                    break;
                case "material":
                    col.setCaption(
                        ResManager.getLocaleString("物料编码", "SalRankRptHandle_2", "scmc-sm-report"));
                    break;
                case "material_ref_name":
                    col.setCaption(
                        ResManager.getLocaleString("物料名称", "SalRankRptHandle_3", "scmc-sm-report"));
                    break;
                case "dept":
                    col.setCaption(ResManager.getLocaleString("销售部门编码", "SalRankRptHandle_4", "scmc-sm-report"));
                    break;
                case "dept_ref_name":
                    col.setCaption(ResManager.getLocaleString("销售部门名称", "SalRankRptHandle_5", "scmc-sm-report"));
                    break;
                case "operatorgroup":
                    col.setCaption(ResManager.getLocaleString("销售组编码", "SalRankRptHandle_6", "scmc-sm-report"));
                    break;
                case "operatorgroup_ref_name":
                    col.setCaption(ResManager.getLocaleString("销售组名称", "SalRankRptHandle_7", "scmc-sm-report"));
                    break;
                case "operator":
                    col.setCaption(
                        ResManager.getLocaleString("销售员编码", "SalRankRptHandle_8", "scmc-sm-report"));
                    break;
                case "operator_ref_operatorname":
                    col.setCaption(
                        ResManager.getLocaleString("销售员名称", "SalRankRptHandle_9", "scmc-sm-report"));
                    break;
                case "modelnum":
                    col.setCaption(ResManager.getLocaleString("规格型号", "SalRankRptHandle_10", "scmc-sm-report"));
                    break;
                case "unit":
                    col.setCaption(ResManager.getLocaleString("基本单位", "SalRankRptHandle_11", "scmc-sm-report"));
                    break;
                case "qty":
                    col.setCaption(ResManager.getLocaleString("销售数量", "SalRankRptHandle_12", "scmc-sm-report"));
                    break;
                case "currency":
                    col.setCaption(ResManager.getLocaleString("本位币", "SalRankRptHandle_13", "scmc-sm-report"));
                    break;
                case "amount":
                    col.setCaption(ResManager.getLocaleString("销售金额", "SalRankRptHandle_14", "scmc-sm-report"));
                    break;
                default:
                    break;
            }
        }
        // The same list is returned, with its captions changed in place.
        return cols;
    }

    /**
     * 增加过滤条件
     * 
     * @param filterInfo
     * @return
     */
    public static List<QFilter> getFilters(Map<String, Object> filterInfo) {
        // Each non-empty multi-select adds an "in" filter on the primary keys of its selections.
        // An empty selection adds nothing, except for material, which then requires a non-null
        // master id instead.
        List<QFilter> filters = new ArrayList<>();
        // 没有选择组织过滤条件时查询所有组织数据。

        // 组织
        DynamicObjectCollection orgList = (DynamicObjectCollection)filterInfo.get(HEAD_ORG);
        if (orgList != null && orgList.size() > 0) {
            // The organization filter matches the org field against the primary keys of the
            // selected organizations.
            Object[] orgIds = getBaseDataPkIds(orgList);
            filters.add(new QFilter("org", "in", orgIds));
        }
        // 开始日期
        Date startDate = (Date)filterInfo.get("startdate");
        // Both dates are widened to whole days. A start and end of the same day therefore cover
        // 00:00:00.000 to 23:59:59.999 of that day.
        filters.add(new QFilter("bizdate", ">=", getStartOrEndDate(startDate, false)));
        // 结束日期
        Date endDate = (Date)filterInfo.get("enddate");
        filters.add(new QFilter("bizdate", "<=", getStartOrEndDate(endDate, true)));

        // 物料
        DynamicObjectCollection materials = (DynamicObjectCollection)filterInfo.get("materialfield");
        if (materials != null && materials.size() > 0) {
            Object[] materialIdS = getBaseDataPkIds(materials);
            // The selected material primary keys are compared with the master id of each entry's
            // material, not with the material id itself.
            filters.add(new QFilter("billentry.material.masterid", "in", materialIdS));
        } else {
            // With no material selected, orders whose entries have no material master id are still
            // excluded.
            filters.add(QFilter.isNotNull("billentry.material.masterid"));
        }
        // 已选择销售部门
        DynamicObjectCollection bizdepts = (DynamicObjectCollection)filterInfo.get("bizdeptfield");
        if (bizdepts != null && bizdepts.size() > 0) {
            Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
            // The department, sales group and salesman filters follow the same pattern: they apply
            // only when something is selected in that field.
            filters.add(new QFilter("dept", "in", bizdeptsIds));
        }
        // 销售组
        DynamicObjectCollection operatorgroups =
            (DynamicObjectCollection)filterInfo.get("bizoperatorgroupfield");
        if (operatorgroups != null && operatorgroups.size() > 0) {
            Object[] bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
        }
        // 销售员
        DynamicObjectCollection operators =
            (DynamicObjectCollection)filterInfo.get("bizoperatorfield");
        if (operators != null && operators.size() > 0) {
            Object[] bizoperatorIds = getBaseDataPkIds(operators);
            filters.add(new QFilter("operator", "in", bizoperatorIds));
        }
        return filters;
    }

    /**
     * 获得某日期的开始或结束
     * 
     * @param date
     * @param isEnd
     * @return
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {
        // Uses the JVM default time zone. Example: 10:30:15 becomes 00:00:00.000 of the same day
        // as a start and 23:59:59.999 as an end. The date must not be null.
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
     * Collects getPkValue for each element in order. Null or empty input returns null, but every
     * caller here checks for a non-empty collection first.
     */
    private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1) {
            return null;
        }
        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            pkIds[i] = baseData.getPkValue();
        }
        return pkIds;
    }

}
