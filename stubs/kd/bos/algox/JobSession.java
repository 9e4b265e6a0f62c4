/* Stand-in of the host platform: a DataSetX job; commit computes its outputs, read back by id. */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.Input;
import kd.bos.algo.output.DataSetOutput;

public class JobSession {
	private final Map<String, DataSetX> outputs = new LinkedHashMap<>();
	private final Map<String, DataSet> results = new HashMap<>();

	JobSession() {
	}

	/** The rows of all inputs, one after another. */
	public DataSetX fromInput(Input... inputs) {
		return new DataSetX(this, () -> {
			List<DataSet> sets = new ArrayList<>();
			for (Input input : inputs) {
				sets.add(input.toDataSet());
			}
			DataSet all = sets.get(0);
			for (int i = 1; i < sets.size(); i++) {
				all = all.union(sets.get(i));
			}
			return all;
		});
	}

	void addOutput(DataSetOutput output, DataSetX dataSetX) {
		outputs.put(output.getId(), dataSetX);
	}

	/**
	 * This stub ignores timeout and unit and computes the outputs at once, while the platform's
	 * commit waits for the job only up to the timeout.
	 */
	public void commit(long timeout, TimeUnit unit) {
		for (Map.Entry<String, DataSetX> output : outputs.entrySet()) {
			results.put(output.getKey(), output.getValue().data());
		}
		outputs.clear();
	}

	public DataSet readDataSet(String outputId) {
		return results.get(outputId);
	}
}
