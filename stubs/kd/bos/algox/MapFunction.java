/* Stand-in of the host platform: a row-by-row Java function over a DataSetX. */
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class MapFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	private RowMeta sourceRowMeta;

	public abstract RowX map(RowX row);

	public abstract RowMeta getResultRowMeta();

	public RowMeta getSourceRowMeta() {
		return sourceRowMeta;
	}

	public void setSourceRowMeta(RowMeta sourceRowMeta) {
		this.sourceRowMeta = sourceRowMeta;
	}
}
