/*
 * Restricts and reshapes the sales order report built from "sm_salorder" source blocks. getFilters
 * turns the report parameters into query filters, and modifyBlocks ANDs them into every sales
 * order block. The other hooks keep settlement currency as a grouping key and add extra ids and
 * settlement columns to the data. They also join finance data after the union step, then drop
 * those helper columns, sort after grouping and after the sum row, and hide the audit date column.
 */
package kd.scmc.sm.report.salorder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.DataSetX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.sm.enums.CloseStatusEnum;
import kd.scmc.sm.enums.RowCloseStatusEnum;
import kd.scmc.sm.enums.RowStatusRptEnum;
import kd.scmc.sm.enums.RowTerminateStatusEnum;
import kd.scmc.sm.enums.StatusEnum;
import kd.scmc.sm.report.helper.MultiOrganHelper;

public class SalOrderBillReportHandle implements IReportDataHandle {
    @Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        // The filters are built once from the parameters and then reused for every matching block.
        Map<String, Object> params = ctx.getParams();
        List<QFilter> filters = getFilters(params);
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            if ("sm_salorder".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                // With no existing filter, "1=1" gives a condition that keeps all rows, so the
                // parameter filters can be ANDed onto it.
                if (dataFs == null) {
                    dataFs = QFilter.of("1=1");
                }
				for (QFilter filter : filters) {
					dataFs.and(filter);
				}
                srcBlockConf.setDataFs(dataFs);
            }
        }
    }

    @Override
    public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new OrderByTransform(ctx));
    }

    @Override
    public void beforeGroupData(ReportDataCtx ctx) {
        Collection<String> keyCols = ctx.getGroupPlan().getKeyCols();
        // Adding settlement currency to the key columns keeps rows in different currencies in
        // separate groups. The check avoids adding the key twice.
        if (!keyCols.contains("settlecurrency")) {
            keyCols.add("settlecurrency");
        }
    }

    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // These columns are carried in the data so later transforms can use them. The union step
        // removes id, billentryid, entrysettleorg and settlecustomer, and buildShowColumn hides
        // auditdate.
        repoColFilter.add("id");
        repoColFilter.add("billentryid");
        repoColFilter.add("entrysettleorg");
        repoColFilter.add("settlecustomer");
        repoColFilter.add("auditdate");
		repoColFilter.add("settlecurrency");
    }

    @Override
    public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        // The join is added before the removal transform, so it still sees the ids and settlement
        // columns that the removal then drops.
        transCollector.add(new JoinFinArBillTransform(ctx));
        transCollector.add(new IDataXTransform() {

            @Override
            public DataSetX doTransform(DataSetX srcData) {
                return srcData.removeFields(
                        new String[] { "billentryid", "entrysettleorg",
                                "settlecustomer", "id" });
            }
        });
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new OrderByTransform(ctx));
    }

	@Override
	public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {

		// The loop runs backwards so that removing an element does not shift the columns not yet
		// checked. Each element is cast to ReportColumn to read its field key.
		for (int i = cols.size() - 1; i >= 0; i--) {
			if ("auditdate".equals(((ReportColumn)cols.get(i)).getFieldKey())) {
				cols.remove(i);
			}
		}
		return cols;
	}

	@Override
	public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
		String srcEntity = blockConf.getSrcEntity();
		if ("sm_salorder".equals(srcEntity)) {
			Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
			// putIfAbsent keeps any mapping the block already has. It only supplies the header id,
			// entry id and entry sequence paths when they are missing.
			repoColFullSrcColMap.putIfAbsent("id", "id");
			repoColFullSrcColMap.putIfAbsent("billentryid", "billentry.id");
			repoColFullSrcColMap.putIfAbsent("rowseq", "billentry.seq");
		}
	}

	/**
	 * 设置销售订单报表过滤条件
	 *
	 * @param filterInfo 报表过滤参数
	 * @return 过滤条件列表
	 */
    private List<QFilter> getFilters(Map<String, Object> filterInfo) {
        final String HEAD_ORG = "head_org";
        List<QFilter> filters = new ArrayList<>();
        
        // Each multi-select parameter becomes an "in" filter on primary keys only when it has at
        // least one entry. This is why getBaseDataPkIds never gets an empty collection here.
        DynamicObjectCollection org = (DynamicObjectCollection) filterInfo.get(HEAD_ORG);
        if(org != null && !org.isEmpty()) {
        	Object[] pkIds = getBaseDataPkIds(org);
			filters.add(new QFilter("org", "in", pkIds));
        }

        Date startDate = (Date) filterInfo.get("startdate");
        // The start and end dates are always applied and expected in the parameters, since
        // Calendar.setTime needs a non-null Date. They widen to whole days, so both boundary days
        // are included.
        filters.add(new QFilter("bizdate", ">=", getStartOrEndDate(startDate, false)));

        Date endDate = (Date) filterInfo.get("enddate");
        filters.add(new QFilter("bizdate", "<=", getStartOrEndDate(endDate, true)));

        DynamicObjectCollection customers = (DynamicObjectCollection) filterInfo.get("customerfield");
        if (customers != null && customers.size() > 0) {
        	// 客户过滤
        	List<Object> ids = MultiOrganHelper.getMasterIds(customers);
    		filters.add(new QFilter("customer.masterid", "in", ids));
        }
        
        DynamicObjectCollection materials = (DynamicObjectCollection) filterInfo.get("materialfield");
        if (materials != null && materials.size() > 0) {
            Object[] materialIds = getBaseDataPkIds(materials);
            filters.add(new QFilter("billentry.material.masterid", "in", materialIds));
        } else{
			// 如果物料没有值，则只查询物料非空的行
			filters.add(QFilter.isNotNull("billentry.material.masterid"));
			filters.add(QFilter.isNotNull("billentry.material"));
		}
        DynamicObjectCollection bizdepts = (DynamicObjectCollection) filterInfo.get("bizdeptfield");
        if (bizdepts != null && bizdepts.size() > 0) {
            Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
            filters.add(new QFilter("dept", "in", bizdeptsIds));
        }
        DynamicObjectCollection bizoperatorgroups = (DynamicObjectCollection) filterInfo.get("bizoperatorgroupfield");
        if (bizoperatorgroups != null && bizoperatorgroups.size() > 0) {
            Object[] bizoperatorgroupIds = getBaseDataPkIds(bizoperatorgroups);
            filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
        }
        DynamicObjectCollection bizoperators = (DynamicObjectCollection) filterInfo.get("bizoperatorfield");
        if (bizoperators != null && bizoperators.size() > 0) {
            Object[] bizoperatorIds = getBaseDataPkIds(bizoperators);
			filters.add(new QFilter("operator", "in", bizoperatorIds));
        }
		DynamicObjectCollection salOrders = (DynamicObjectCollection)filterInfo.get("selectbill");
		if(salOrders != null && salOrders.size() > 0) {
			Object[] salOrderIds = getBaseDataPkIds(salOrders);
			filters.add(new QFilter("id", "in", salOrderIds));
		}

		// The bill type is a single value, so it becomes an equality filter on its primary key.
		DynamicObject billtype = (DynamicObject) filterInfo.get("billtypefield");
		if (billtype != null) {
			filters.add(new QFilter("billtype", "=", billtype.getPkValue()));
		}

		// 获取单据状态、关闭状态、行状态
		// 销售订单分录上的行关闭状态、行终止状态与报表上的行状态对应关系：行关闭状态、行终止状态任一个为关闭时，行状态=已完成
		filters.addAll(getStatusFilter(filterInfo));

        return filters;
    }

    private static List<QFilter> getStatusFilter(Map<String, Object> filterInfo) {

        List<QFilter> filters = new ArrayList<>();
        //单据状态
        String billstatus = (String) filterInfo.get("billstatusfield");
		// “全部”才不传billstatus条件
		if (StatusEnum.AUDIT.getValue().equals(billstatus) || "A".equals(billstatus)) {
			if (StatusEnum.AUDIT.getValue().equals(billstatus)) {
				filters.add(new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue()));
			}
        }else{
			// Any other value, including null, matches bills that are not audited. The method then
			// returns at once, so the close status and row status filters are skipped for this
			// case.
			filters.add(new QFilter("billstatus", "!=", StatusEnum.AUDIT.getValue()));
			return filters;
		}
        //关闭状态
		String closestatus = (String) filterInfo.get("closestatusfield");
		// A close status filter is added only for the closed or unclosed values. Any other value
		// leaves close status unfiltered.
		if(CloseStatusEnum.CLOSED.getValue().equals(closestatus)
			||	CloseStatusEnum.UNCLOSED.getValue().equals(closestatus)
		){
			filters.add(new QFilter("closestatus", "=", closestatus));
		}

        //行状态
        String rowstatus = (String) filterInfo.get("rowstatusfield");
		// 已完成
		if (RowStatusRptEnum.FINISH.getValue().equals(rowstatus)) {
			QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.ROWCLOSE.getValue());
			// A finished row is one whose row close status is closed OR whose terminate status is
			// terminated.
			qFilter.or(new QFilter("billentry.rowterminatestatus", "=", RowTerminateStatusEnum.ROWTERMINATE.getValue()));
			filters.add(qFilter);
		}
		// 进行中
		else if(RowStatusRptEnum.UNFINISH.getValue().equals(rowstatus)) {
			// An in-progress row needs both conditions: not row-closed AND not terminated. Any
			// other row status value adds no row filter.
			QFilter qFilter = new QFilter("billentry.rowclosestatus", "=", RowCloseStatusEnum.UNROWCLOSE.getValue());
			qFilter.and(new QFilter("billentry.rowterminatestatus", "=", RowTerminateStatusEnum.UNROWTERMINATE.getValue()));
			filters.add(qFilter);
		}
        return filters;
    }

    /**
     * The result keeps the date's day and sets its time of day to one end of that day. For
     * example, a value at 14:30 becomes 00:00:00.000 as a start, or 23:59:59.999 as an end. The
     * default time zone is used.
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

	private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
		// Returns null, not an empty array, for a null or empty collection. Otherwise the array
		// holds one primary key per element, in collection order.
		if (col == null || col.size() < 1)
			return null;
		Object[] pkIds = new Object[col.size()];
		for (int i = 0; i < col.size(); i++) {
			DynamicObject baseData = col.get(i);
			pkIds[i] = baseData.getPkValue();
		}
		return pkIds;
	}

}
