/* Stand-in of the host platform: where a DataSetX job writes its result, read back by id. */
package kd.bos.algo.output;

import java.util.UUID;

import kd.bos.algo.RowMeta;

public class DataSetOutput {
	private final String id = UUID.randomUUID().toString();

	/** The result's row meta is not needed: the job's result is read back by id. */
	public DataSetOutput(RowMeta rowMeta) {
	}

	public String getId() {
		return id;
	}
}
