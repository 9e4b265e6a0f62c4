/*
 * Runs a sales gross profit report task. It takes the given sales-out bill ids, or searches for
 * them by the query's filters. It computes profit rows batch by batch and stores each batch as
 * mid-result records of the task. After all batches, it builds totals for the task, replaces the
 * task's records with them and marks the task done. setUseSQL and setSaloutIdList take effect only
 * when called before run.
 */
package kd.scmc.sm.report.thread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.sm.report.SalGrossProfitRptXQuery;
import kd.scmc.sm.report.consts.SalProfitKeyConst;
import kd.scmc.sm.report.helper.SalGrossProfitRptHelper;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;
import kd.scmc.sm.report.tpl.AbstractSalRptTaskQuery;

/**
 * 销售毛利表报表任务：按批次(batchnum 张出库单)计算毛利并存入中间结果，全部批次完成后按分组重新汇总，
 * 以汇总结果替换本任务的中间结果，再将任务置为已完成。
 */
public class SalGrossProfitRptTaskRunnable implements Runnable {

	/**
	 * Entity of the mid-result records, each tied to its task through the reporttask field.
	 */
	private static final String MIDRESULT = "sm_salprofitmidresult";

	private ReportQueryParam queryParam;
	private DynamicObject reportTask;
	/** 是否用SQL查询出库单 */
	private boolean useSQL;
	/**
	 * When set, these ids are used as they stand and no search runs.
	 */
	private List<Long> saloutIdList;

	/**
	 * initRunnable in AbstractSalRptTaskQuery creates runnables by reflection through exactly this
	 * (ReportQueryParam, DynamicObject) constructor.
	 */
	public SalGrossProfitRptTaskRunnable(ReportQueryParam queryParam, DynamicObject reportTask) {
		this.queryParam = queryParam;
		this.reportTask = reportTask;
	}

	public void setUseSQL(boolean useSQL) {
		this.useSQL = useSQL;
	}

	public void setSaloutIdList(List<Long> saloutIdList) {
		this.saloutIdList = saloutIdList;
	}

	@Override
	public void run() {
		Long reportTaskID = (Long) reportTask.getPkValue();
		List<Long> ids = saloutIdList != null ? saloutIdList : searchSaloutIds();
		Object batchNum = queryParam.getFilter().getValue("batchnum");
		// An absent batchnum counts as 0.
		long batchValue = batchNum == null ? 0L : ((Number) batchNum).longValue();
		// For example, 250 bills with batchnum 100 give batches of 100, 100 and 50. With batchnum
		// 0 or below, all 250 go in one batch. The size is at least 1 and capped at the int range.
		int batchSize = batchValue <= 0 ? Math.max(ids.size(), 1) : (int) Math.min(batchValue, Integer.MAX_VALUE);
		try {
			for (int from = 0; from < ids.size(); from += batchSize) {
				// Copied because subList is only a view of ids.
				List<Long> batch = new ArrayList<>(ids.subList(from, Math.min(from + batchSize, ids.size())));
				saveMidResult(reportTaskID, SalGrossProfitRptXQuery.searchTotolProfit(queryParam, batch, true));
			}
		} catch (Exception e) {
			throw new KDBizException(e.getMessage());
		}
		// Totals are built for this task id only after every batch has been stored.
		DataSet total = SalGrossProfitRptXQuery.buildTotalResult4Task(reportTaskID, queryParam);
		// The per-batch records are removed, and the totals are saved in their place under the
		// same task.
		DeleteServiceHelper.delete(MIDRESULT, new QFilter[] { new QFilter("reporttask", "=", reportTaskID) });
		saveMidResult(reportTaskID, total);
		// The status becomes done only after the totals are saved.
		reportTask.set("status", AbstractSalRptTaskQuery.STATUS_DONE);
		SaveServiceHelper.save(new DynamicObject[] { reportTask });
	}

	/** The sales-out bills of the query, by the same filters as the direct query. */
	private List<Long> searchSaloutIds() {
		FilterInfo filterInfo = queryParam.getFilter();
		QFilter[] dateFilters = SalGrossProfitRptHelper.getDateFilters(filterInfo, "biztime", "invdate_startdate",
				"invdate_enddate");
		// The date ranges are joined with or onto the first filter, so a bill in any range
		// qualifies; at least one date filter is expected.
		QFilter dateAllFilter = dateFilters[0];
		for (int i = 1; i < dateFilters.length; i++) {
			dateAllFilter.or(dateFilters[i]);
		}
		// Without SQL, the search shared with the direct query supplies the ids.
		if (!useSQL) {
			return SalGrossProfitRptXQuery.searchSaloutList(queryParam, dateAllFilter);
		}
		List<Long> ids = new ArrayList<>();
		QFilter filter = SalGrossProfitXQueryHelper.getSalOutFilters(filterInfo).and(dateAllFilter);
		// Ordered by org and then business time, so batches follow that order. An id repeated by
		// the query is kept once, at its first position.
		try (DataSet saloutBills = QueryServiceHelper.queryDataSet(getClass().getName(), SalProfitKeyConst.MAINENTITY, "id",
				new QFilter[] { filter }, "org,biztime")) {
			for (Row row : saloutBills) {
				if (!ids.contains(row.getLong("id"))) {
					ids.add(row.getLong("id"));
				}
			}
		}
		return ids;
	}

	private void saveMidResult(Long reportTaskID, DataSet rows) {
		// Only fields that are both in the result selector and in the rows are copied; any other
		// row field is dropped.
		List<String> midFields = Arrays.asList(SalGrossProfitRptHelper.getResultSelector().split(","));
		String[] fieldNames = rows.getRowMeta().getFieldNames();
		List<DynamicObject> midResults = new ArrayList<>();
		for (Row row : rows) {
			DynamicObject midResult = BusinessDataServiceHelper.newDynamicObject(MIDRESULT);
			midResult.set("reporttask", reportTaskID);
			for (String field : fieldNames) {
				if (midFields.contains(field)) {
					midResult.set(field, row.get(field));
				}
			}
			midResults.add(midResult);
		}
		// All rows of one call are saved together.
		SaveServiceHelper.save(midResults.toArray(new DynamicObject[midResults.size()]));
	}
}
