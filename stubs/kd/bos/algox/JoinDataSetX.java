/* Stand-in of the host platform: a join of two DataSetX, computed by H2 when first read. */
package kd.bos.algox;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;

public class JoinDataSetX extends DataSetX {
	private final JoinDataSet join;

	JoinDataSetX(DataSetX left, DataSetX right, JoinType type) {
		super(left.session, null);
		this.join = new JoinDataSet(left.data(), right.data(), type);
	}

	@Override
	protected DataSet compute() {
		return join.finish();
	}

	public JoinDataSetX on(String leftField, String rightField) {
		join.on(leftField, rightField);
		return this;
	}

	public JoinDataSetX select(String[] leftFields, String[] rightFields) {
		join.select(leftFields, rightFields);
		return this;
	}
}
