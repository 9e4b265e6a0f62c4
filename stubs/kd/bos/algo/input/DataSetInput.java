/* Stand-in of the host platform: a DataSet as the input of a DataSetX job. */
package kd.bos.algo.input;

import kd.bos.algo.DataSet;

public class DataSetInput implements Input {
	private final DataSet dataSet;

	public DataSetInput(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	public DataSet toDataSet() {
		return dataSet;
	}
}
