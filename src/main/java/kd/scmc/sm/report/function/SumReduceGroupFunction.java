/*
 * Sums selected columns per group into one new row, laid out by the caller's rowMeta. The four
 * index arrays pair up by position: key source i is copied to key target i, and sum source i is
 * added into sum target i. Each pair of arrays must therefore have the same length. Target slots
 * that no array names stay null.
 */
package kd.scmc.sm.report.function;

import java.math.BigDecimal;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.algox.RowX;

/**
 * 分组求和：每组输出一行，分组字段取组内首行的值，求和字段累加(空值按0)
 */
public class SumReduceGroupFunction extends ReduceGroupFunction {

	private static final long serialVersionUID = 1L;

	private RowMeta rowMeta;
	private int[] indexKeyTarget;
	private int[] indexSumTarget;
	private int[] indexKeySource;
	private int[] indexSumSource;

	public SumReduceGroupFunction(RowMeta rowMeta, int[] indexKeyTarget, int[] indexSumTarget, int[] indexKeySource,
			int[] indexSumSource) {
		this.rowMeta = rowMeta;
		this.indexKeyTarget = indexKeyTarget;
		this.indexSumTarget = indexSumTarget;
		this.indexKeySource = indexKeySource;
		this.indexSumSource = indexSumSource;
	}

	@Override
	public void reduce(Iterable<RowX> rows, Collector collector) {
		RowX target = null;
		BigDecimal[] sums = new BigDecimal[indexSumTarget.length];
		for (RowX row : rows) {
			if (target == null) {
				// The target row is built from the first row only, so an empty group collects
				// nothing.
				target = new RowX(new Object[rowMeta.getFieldCount()]);
				for (int i = 0; i < indexKeyTarget.length; i++) {
					target.set(indexKeyTarget[i], row.get(indexKeySource[i]));
				}
			}
			for (int i = 0; i < sums.length; i++) {
				BigDecimal value = row.getBigDecimal(indexSumSource[i]);
				// Null values are skipped: null, 3, 4 gives 3 and then 7. A column that is null in
				// every row is written as 0.
				sums[i] = sums[i] == null ? value : value == null ? sums[i] : sums[i].add(value);
			}
		}
		if (target != null) {
			for (int i = 0; i < sums.length; i++) {
				target.set(indexSumTarget[i], sums[i] == null ? BigDecimal.ZERO : sums[i]);
			}
			collector.collect(target);
		}
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}
}
