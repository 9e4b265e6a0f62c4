/* Stand-in of the host platform: a report form plug-in; the host calls its query events around each query. */
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
	@Override
	public IReportView getView() {
		return (IReportView) super.getView();
	}

	protected ReportQueryParam getQueryParam() {
		return getView().getQueryParam();
	}

	public boolean verifyQuery(ReportQueryParam queryParam) {
		return true;
	}

	public void beforeQuery(ReportQueryParam queryParam) {
	}

	public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
	}

	public void afterQuery(ReportQueryParam queryParam) {
	}
}
