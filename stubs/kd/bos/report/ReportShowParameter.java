/* Stand-in of the host platform: how a report opens, with the query parameters a caller gives it. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
	private ReportQueryParam reportQueryParam;

	public ReportQueryParam getReportQueryParam() {
		return reportQueryParam;
	}
}
