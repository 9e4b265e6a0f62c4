/* Stand-in of the host platform: a Java function over each group of rows of a DataSetX. */
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class ReduceGroupFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	private RowMeta sourceRowMeta;

	public abstract void reduce(Iterable<RowX> rows, Collector collector);

	public abstract RowMeta getResultRowMeta();

	public RowMeta getSourceRowMeta() {
		return sourceRowMeta;
	}

	public void setSourceRowMeta(RowMeta sourceRowMeta) {
		this.sourceRowMeta = sourceRowMeta;
	}
}
