package kd.scmc.sm.report.tpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Query of a report that may run as a report task. A query names its task by the custom parameter
 * REPORTTASKID: without one, queryResult runs, and may hand the work to a task with excuteTask;
 * with one, the task's stored mid results are shown.
 */
public abstract class AbstractSalRptTaskQuery extends AbstractReportListDataPlugin {

	/** 自定义参数：报表任务id */
	public static final String REPORTTASKID = "reporttaskid";

	/** 任务状态：执行中 */
	public static final String STATUS_RUNNING = "A";

	/** 任务状态：已完成 */
	public static final String STATUS_DONE = "B";

	public abstract String getMidResultEntity();

	public abstract String getReportView();

	public abstract String getResultSelector();

	public abstract String getResultSort(ReportQueryParam queryParam);

	protected abstract List<String> getConditionKey(ReportQueryParam queryParam);

	public abstract String getTaskRunningClass();

	public abstract DataSet queryResult(ReportQueryParam queryParam, Object argObj) throws Throwable;

	@Override
	public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
		Object reportTaskID = queryParam.getCustomParam().get(REPORTTASKID);
		if (reportTaskID != null) {
			return QueryServiceHelper.queryDataSet(getClass().getName(), getMidResultEntity(), getResultSelector(),
					new QFilter[] { new QFilter("reporttask", "=", reportTaskID) }, getResultSort(queryParam));
		}
		return queryResult(queryParam, selectedObj);
	}

	/**
	 * Records a report task with the query's conditions, names it in the query's custom parameters
	 * and runs the task's runnable.
	 */
	protected void excuteTask(ReportQueryParam queryParam, Object argObj) {
		DynamicObject reportTask = BusinessDataServiceHelper.newDynamicObject("sm_reporttask");
		reportTask.set("reportview", getReportView());
		reportTask.set("conditiontext", getConditionText(queryParam));
		reportTask.set("status", STATUS_RUNNING);
		SaveServiceHelper.save(new DynamicObject[] { reportTask });
		reportTask.set("billno", "RT-" + reportTask.getPkValue());
		SaveServiceHelper.save(new DynamicObject[] { reportTask });
		queryParam.getCustomParam().put(REPORTTASKID, reportTask.getPkValue());
		initRunnable(queryParam, reportTask, argObj).run();
	}

	/** The runnable named by getTaskRunningClass, made with the query and its task. */
	public Runnable initRunnable(ReportQueryParam queryParam, DynamicObject reportTask, Object argObj) {
		try {
			return (Runnable) Class.forName(getTaskRunningClass())
					.getConstructor(ReportQueryParam.class, DynamicObject.class).newInstance(queryParam, reportTask);
		} catch (ReflectiveOperationException e) {
			throw new KDBizException(e.getMessage());
		}
	}

	/** No rows, with the columns of the mid result. */
	protected DataSet getEmptyResult() {
		return QueryServiceHelper.queryDataSet(getClass().getName(), getMidResultEntity(), getResultSelector(),
				new QFilter[] { QFilter.of("1=-1") }, null);
	}

	/** The set condition values, "key=value" joined by "; ": base data by number, dates as yyyy-MM-dd. */
	private String getConditionText(ReportQueryParam queryParam) {
		List<String> texts = new ArrayList<>();
		for (String key : getConditionKey(queryParam)) {
			Object value = queryParam.getFilter().getValue(key);
			if (value instanceof DynamicObjectCollection) {
				List<String> numbers = new ArrayList<>();
				((DynamicObjectCollection) value).forEach(row -> numbers.add(row.getString("number")));
				value = numbers.isEmpty() ? null : String.join(",", numbers);
			} else if (value instanceof DynamicObject) {
				value = ((DynamicObject) value).getString("number");
			} else if (value instanceof Date) {
				value = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
			}
			if (value != null) {
				texts.add(key + "=" + value);
			}
		}
		return String.join("; ", texts);
	}
}
