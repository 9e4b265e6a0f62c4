/* Stand-in of the host platform: where a DataSetX job writes its result, read back by id. */
package kd.bos.algo.output;

import java.util.UUID;

import kd.bos.algo.RowMeta;

public class DataSetOutput {
	private final String id = UUID.randomUUID().toString();
	private final RowMeta rowMeta;

	public DataSetOutput(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public String getId() {
		return id;
	}
}
