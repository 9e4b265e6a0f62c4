/* Stand-in of the host platform: creates DataSets from rows. */
package kd.bos.algo;

import java.util.Iterator;

public class Algo {
	private Algo() {
	}

	public static Algo create(String algoKey) {
		return new Algo();
	}

	public DataSetBuilder createDataSetBuilder(RowMeta meta) {
		return new DataSetBuilder(meta);
	}

	public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
		DataSetBuilder builder = new DataSetBuilder(meta);
		rows.forEachRemaining(builder::append);
		return builder.build();
	}
}
