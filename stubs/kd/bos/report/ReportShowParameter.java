/* Stand-in of the host platform: how a report opens; the runner opens each report itself, with no caller's query parameters. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
	public ReportQueryParam getReportQueryParam() {
		return null;
	}
}
