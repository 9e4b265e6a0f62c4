/* Stand-in of the host platform: a DataSetX grouped by key fields. */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;

public class Grouper {
	private final DataSetX source;
	private final String[] keys;

	Grouper(DataSetX source, String[] keys) {
		this.source = source;
		this.keys = keys;
	}

	/** A DataSetX of the groups with these aggregates and one more. */
	DataSetX aggregate(List<String[]> before, String function, String field) {
		List<String[]> aggregates = new ArrayList<>(before == null ? new ArrayList<>() : before);
		aggregates.add(new String[] { function, field });
		return new DataSetX(source.session, () -> {
			GroupbyDataSet grouped = source.data().groupBy(keys);
			for (String[] a : aggregates) {
				if ("SUM".equals(a[0])) {
					grouped.sum(a[1]);
				} else if ("MAX".equals(a[0])) {
					grouped.max(a[1]);
				} else {
					grouped.min(a[1]);
				}
			}
			return grouped.finish();
		}, this, aggregates);
	}

	public DataSetX sum(String field) {
		return aggregate(null, "SUM", field);
	}

	public DataSetX max(String field) {
		return aggregate(null, "MAX", field);
	}

	public DataSetX min(String field) {
		return aggregate(null, "MIN", field);
	}

	public DataSetX reduceGroup(ReduceGroupFunction function) {
		return new DataSetX(source.session, () -> {
			DataSet in = source.data();
			return DataSetX.reduce(in, keys, function);
		});
	}
}
