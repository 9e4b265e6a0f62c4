/* Stand-in of the host platform: an input of a DataSetX job. */
package kd.bos.algo.input;

import kd.bos.algo.DataSet;

public interface Input {
	/** The input's rows, typed as its row meta says. */
	DataSet toDataSet();
}
