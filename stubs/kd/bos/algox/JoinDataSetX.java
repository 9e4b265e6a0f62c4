/* Stand-in of the host platform: a join of two DataSetX, computed by H2 when first read. */
package kd.bos.algox;

import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;

public class JoinDataSetX extends DataSetX {
	private final JoinDataSet join;

	JoinDataSetX(DataSetX left, DataSetX right, JoinType type) {
		this(left, right, type, new JoinDataSet[1]);
	}

	private JoinDataSetX(DataSetX left, DataSetX right, JoinType type, JoinDataSet[] holder) {
		super(left.session, () -> holder[0].finish());
		holder[0] = new JoinDataSet(left.data(), right.data(), type);
		this.join = holder[0];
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
