/* Stand-in of the host platform: the filters of a list. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
	private List<QFilter> qFilters = new ArrayList<>();
	private QFilter filter;

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	public QFilter getFilter() {
		return filter;
	}

	/** The list's one filter beside its QFilters; a new one replaces it. */
	public void setFilter(QFilter filter) {
		this.filter = filter;
	}
}
