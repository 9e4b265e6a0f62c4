/* Stand-in of the host platform: a Java test that keeps rows of a DataSetX. */
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class FilterFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	private RowMeta sourceRowMeta;

	public abstract boolean test(RowX row);

	public RowMeta getSourceRowMeta() {
		return sourceRowMeta;
	}

	public void setSourceRowMeta(RowMeta sourceRowMeta) {
		this.sourceRowMeta = sourceRowMeta;
	}
}
