package kd.scmc.sm.report.tpl;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.sm.report.consts.SalProfitKeyConst;

/**
 * Form plug-in of a report that may run as a report task. The query carries the page filter as the
 * custom parameter PAGEFILTER. When the query is a report task, its number, status and conditions
 * show in the condition text after the query and on the condition controls' operations.
 */
public abstract class AbstractSalRptTaskPlugin extends AbstractReportFormPlugin {

	protected abstract String[] getConditonControl();

	protected abstract String getContionTextControl();

	protected abstract String getContionTextFlex();

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.getView().setVisible(false, new String[] { getContionTextFlex() });
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		super.beforeQuery(queryParam);
		queryParam.getCustomParam().put(SalProfitKeyConst.PAGEFILTER, queryParam.getFilter());
	}

	@Override
	public void afterQuery(ReportQueryParam queryParam) {
		super.afterQuery(queryParam);
		showReportTask(queryParam);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if (args.getSource() instanceof DefaultEntityOperate) {
			String key = ((DefaultEntityOperate) args.getSource()).getOperateKey();
			// refresh reruns the query, and afterQuery shows the task then
			if (!"refresh".equals(key) && Arrays.asList(getConditonControl()).contains(key)) {
				showReportTask(this.getQueryParam());
			}
		}
	}

	private void showReportTask(ReportQueryParam queryParam) {
		Object reportTaskID = queryParam == null ? null : queryParam.getCustomParam().get(AbstractSalRptTaskQuery.REPORTTASKID);
		if (reportTaskID == null) {
			return;
		}
		DynamicObject reportTask = BusinessDataServiceHelper.loadSingleFromCache(reportTaskID, "sm_reporttask");
		String status = AbstractSalRptTaskQuery.STATUS_DONE.equals(reportTask.getString("status"))
				? ResManager.loadKDString("已完成", "AbstractSalRptTaskPlugin_1", "scmc-sm-report")
				: ResManager.loadKDString("执行中", "AbstractSalRptTaskPlugin_2", "scmc-sm-report");
		String text = ResManager.loadKDString("报表任务{0}{1}，查询条件：{2}", "AbstractSalRptTaskPlugin_0",
				"scmc-sm-report", reportTask.getString("billno"), status, reportTask.getString("conditiontext"));
		this.getView().setVisible(true, new String[] { getContionTextFlex() });
		((Label) this.getView().getControl(getContionTextControl())).setText(text);
	}
}
