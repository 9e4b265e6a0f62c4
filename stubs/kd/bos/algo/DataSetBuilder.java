/* Stand-in of the host platform: builds a DataSet from rows of values. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Tables;

public class DataSetBuilder {
	private final RowMeta meta;
	private final List<Object[]> rows = new ArrayList<>();

	public DataSetBuilder(RowMeta meta) {
		this.meta = meta;
	}

	public DataSetBuilder append(Object[] values) {
		rows.add(values);
		return this;
	}

	public DataSet build() {
		return new DataSet(Tables.fromRows(meta, rows), meta);
	}
}
