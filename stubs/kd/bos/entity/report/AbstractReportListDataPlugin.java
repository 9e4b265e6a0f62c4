/* Stand-in of the host platform: a report's query plug-in; the host runs query for the report's rows. */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
	public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
