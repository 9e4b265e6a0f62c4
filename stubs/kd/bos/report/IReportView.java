/* Stand-in of the host platform: the view of an open report. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
	/** The parameters of the report's current query. */
	ReportQueryParam getQueryParam();
}
