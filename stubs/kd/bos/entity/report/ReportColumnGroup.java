/* Stand-in of the host platform: a group of report columns under one caption. */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {
	private final List<AbstractReportColumn> children = new ArrayList<>();

	public List<AbstractReportColumn> getChildren() {
		return children;
	}

	private String fieldKey;

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
}
