/* Stand-in of the host platform: the list control of a report, holding its rows. */
package kd.bos.report;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;

public class ReportList extends Control {
	private final IReportListModel reportModel;

	public ReportList(String key, IReportListModel reportModel) {
		super(key);
		this.reportModel = reportModel;
	}

	public IReportListModel getReportModel() {
		return reportModel;
	}
}
