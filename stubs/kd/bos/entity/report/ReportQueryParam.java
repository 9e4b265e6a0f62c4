/* Stand-in of the host platform: the parameters of a report query, its filter and custom values. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
	private FilterInfo filter = new FilterInfo();
	private final Map<String, Object> customParam = new HashMap<>();

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public Map<String, Object> getCustomParam() {
		return customParam;
	}
}
