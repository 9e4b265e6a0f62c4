/*
 * Sets up the on-time delivery rate report over sales orders. It narrows the sales order source
 * block by the organization, operator, operator group and customer parameters and by a delivery
 * date window. It also names the columns the report data must carry, maps the id and entry id
 * columns, and adds a transform that runs after the block data is united. Finally it regroups the
 * columns shown to the user. The class keeps no state beyond constant parameter keys, so each hook
 * works only from its arguments and the ReportDataCtx.
 */
package kd.scmc.sm.report.deliveryrate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.sm.report.helper.MultiOrganHelper;

/**
 * @Description 准时发货率报表处理定义
 */
public class DeliveryTimeRateRptHandle implements IReportDataHandle {
    /**
     * Keys of multi-select parameters that modifyBlocks reads from the context; each value is cast
     * to a DynamicObjectCollection.
     */
    private static final String BIZOPTERATOR = "bizoperator";
    private static final String BIZOPERATORGROUP = "bizoperatorgroup";
    private static final String BIZCUSTOMERS = "bizcustomers";

    /**
     * 表头组织，基础资料
     */
    private static final String HEAD_ORG = "head_org";

    /**
     * Only blocks whose source entity equals sm_salorder, ignoring case, are changed; each
     * condition is ANDed onto the block's existing data filter.
     */
    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            if ("sm_salorder".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                // A missing filter is replaced with an always-true filter so the later and calls
                // have an object to extend.
                if (dataFs == null) {
                    dataFs = QFilter.of("1=1");
                    srcBlockConf.setDataFs(dataFs);
                }
                // 销售组织
                DynamicObjectCollection orgList = (DynamicObjectCollection)ctx.getParam(HEAD_ORG);
                // An empty or absent selection adds no condition, so it does not restrict the data
                // at all.
                if(orgList != null && orgList.size() > 0){
                    List<Long> orgIds = MultiOrganHelper.getBaseDataIds(orgList);
                    dataFs.and(new QFilter("org", "in", orgIds));
                }
                // 业务员
                DynamicObjectCollection operators = (DynamicObjectCollection)ctx.getParam(BIZOPTERATOR);
                if(operators != null && operators.size() > 0){
                    List<Long> bizoperatorIds = MultiOrganHelper.getBaseDataIds(operators);
                    dataFs.and(new QFilter("operator", "in", bizoperatorIds));
                }
                // 业务员组
                DynamicObjectCollection bizoperatorgroups = (DynamicObjectCollection)ctx.getParam(BIZOPERATORGROUP);
                if(bizoperatorgroups != null && bizoperatorgroups.size() > 0){
                    List<Long> bizoperatorgroupIds = MultiOrganHelper.getBaseDataIds(bizoperatorgroups);
                    dataFs.and( new QFilter("operatorgroup", "in", bizoperatorgroupIds));
                }
                // 业务客户
                DynamicObjectCollection customers = (DynamicObjectCollection)ctx.getParam(BIZCUSTOMERS);
                // Customers are matched on master id rather than on the selected record's id.
                if(customers != null && customers.size() > 0){
                    Set<Object> customersIds = getMasterIDs(customers);
                    dataFs.and(new QFilter("customer.masterid", "in", customersIds));
                }

                // The window spans from midnight of the start date to 23:59:59 of the end date, so
                // both whole days are included.
                Date startDate = getStartDate((Date) (ctx.getParam("startdate")));
                Date endDate = getEndDate((Date) (ctx.getParam("enddate")));

                // 增加筛选：1. 时间范围 2. 当日发货
                QFilter deliveryRangeFilter = new QFilter("billentry.deliverydate", "<=", endDate).and("billentry.deliverydate", ">=", startDate);
                // Entry rows whose delivery date is today's midnight are kept even when today lies
                // outside the chosen window.
                QFilter deliveryTodayFilter = new QFilter("billentry.deliverydate", "=", getDate(TimeServiceHelper.today()));
                dataFs.and(deliveryRangeFilter.or(deliveryTodayFilter));
            }
        }
    }

    /**
     * Adds the report column keys the shared data must carry, including the counters and rate that
     * the transform fills.
     */
    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        repoColFilter.add("id");
        repoColFilter.add("entryid");
        repoColFilter.add("auditdate");//销售订单-审核日期
        repoColFilter.add("closestatus");//销售订单-订单关闭状态
        repoColFilter.add("unit");//销售订单-销售单位
        repoColFilter.add("qty");//销售订单-数量
        repoColFilter.add("invqty");//销售订单-已发货数量
        repoColFilter.add("deliverydate");//销售订单-交货日期
        repoColFilter.add("rowclosestatus");//销售订单-明细关闭状态
        repoColFilter.add("rowterminatestatus");//销售订单-行业务终止状态
        repoColFilter.add("expireordernum");//销售订单-已逾期订单数
        repoColFilter.add("todaynum");//销售订单-当日发货订单数
        repoColFilter.add("overduenum");//销售订单-逾期未发货订单数
        repoColFilter.add("ontimenum");//销售订单-准时发货订单数
        repoColFilter.add("overnum");//销售订单-已过期订单数
        repoColFilter.add("delivertimerate");//销售订单-准时发货率
        repoColFilter.add("operatorgroup"); // 业务员组
        repoColFilter.add("operator");      // 业务员
    }

    /**
     * Unlike modifyBlocks, this match is case-sensitive. putIfAbsent keeps any mapping the block
     * already has; entryid maps to billentry.id in the full map and to entryid in the short map.
     */
    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        String srcEntity = blockConf.getSrcEntity();
        if ("sm_salorder".equals(srcEntity)) {
            Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
            repoColFullSrcColMap.putIfAbsent("id", "id");
            repoColFullSrcColMap.putIfAbsent("entryid", "billentry.id");

            Map<String, String> repoColSrcColMap = blockConf.getRepoColSrcColMap();
            repoColSrcColMap.putIfAbsent("id", "id");
            repoColSrcColMap.putIfAbsent("entryid", "entryid");
        }
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new DeliveryTimeRateTransform(ctx));
    }

    /**
     * Columns other than the five special ones keep their order at the front, followed by the 待发货
     * group, the 已发货 group and then the rate column. Each input column is cast to ReportColumn.
     */
    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
        List<AbstractReportColumn> showCols = new LinkedList<>();
        List<AbstractReportColumn> shippingColumns = new LinkedList<>();
        List<AbstractReportColumn> deliveredColumns = new LinkedList<>();

		AbstractReportColumn rate = null;
		for(AbstractReportColumn col : cols) {
			ReportColumn column = (ReportColumn) col;
			String fieldKey = column.getFieldKey();
			// 待发货-当日发货订单数，待发货-逾期未发货订单数
			if("todaynum".equals(fieldKey) || "overduenum".equals(fieldKey)) {
				shippingColumns.add(col);
				continue;
			}
			// 已发货-准时发货订单数，已发货-已过期订单数
			if("ontimenum".equals(fieldKey) || "overnum".equals(fieldKey)) {
				deliveredColumns.add(col);
				continue;
			}
			// 准时发货率
			if("delivertimerate".equals(fieldKey)) {
				column.setNoDisplayScaleZero(false);
				column.setScale(2);
				rate = col;
				continue;
			}
			showCols.add(col);
		}
        ReportColumnGroup dropShipping = createColumnGroup("dropshipping", ResManager.getLocaleString("待发货", "DeliveryTimeRateRptHandle_0", "scmc-sm-report"), shippingColumns);
        showCols.add(dropShipping);
        ReportColumnGroup delivered = createColumnGroup("delivered", ResManager.getLocaleString("已发货", "DeliveryTimeRateRptHandle_1", "scmc-sm-report"), deliveredColumns);
        showCols.add(delivered);
        showCols.add(rate);
        return showCols;
    }

    /**
     * Children are added in list order, so the group shows its columns in the order they came in.
     */
    private ReportColumnGroup createColumnGroup(String groupKey, LocaleString caption, List<AbstractReportColumn> columns) {
        ReportColumnGroup columnGroup = new ReportColumnGroup();
        columnGroup.setCaption(caption);
        columnGroup.setFieldKey(groupKey);
        columnGroup.getChildren().addAll(columns);
        return columnGroup;
    }

    private Date getStartDate(Date date){
        return getDate(date);
    }

    /**
     * Returns the same day at 00:00:00.000 in the default time zone. Both HOUR and HOUR_OF_DAY are
     * cleared so the 12-hour field cannot leave an afternoon hour. The date must not be null.
     */
    public static Date getDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR,0);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }

    /**
     * Formats the day as yyyy-MM-dd, appends 23:59:59 and parses the result, so any time on day D
     * becomes D 23:59:59.000 in the default zone. A parse failure is rethrown as KDBizException
     * with the original message.
     */
    private Date getEndDate(Date date){
        Date endDate = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(date) + " 23:59:59";
        try {
            endDate = sdf1.parse(format);
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
        return endDate;
    }

    /**
     * getLong boxes each master id. The set drops duplicates, so two selected versions of one
     * customer give a single id.
     */
    private Set<Object> getMasterIDs(DynamicObjectCollection col){
        return col.stream().<Object>map(item -> item.getLong("fbasedataid.masterid")).collect(Collectors.toSet());
    }

}
