package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.algox.RowX;
import kd.scmc.sm.report.consts.SalProfitKeyConst;

/**
 * Passes every row through and appends one sum row: the plan's quantity columns summed, its key
 * columns taken from the group's first row, and the plan's sum column name as the line type.
 */
public class SalRptAddSumRowFunc extends ReduceGroupFunction {

	private static final long serialVersionUID = 1L;

	private RowMeta rowMeta;
	private SalRowSumPlan sumPlan;

	public SalRptAddSumRowFunc(RowMeta rowMeta, SalRowSumPlan sumPlan) {
		this.rowMeta = rowMeta;
		this.sumPlan = sumPlan;
	}

	@Override
	public void reduce(Iterable<RowX> rows, Collector collector) {
		Map<Integer, BigDecimal> sums = new HashMap<>();
		RowX first = null;
		for (RowX row : rows) {
			if (first == null) {
				first = row;
			}
			for (String qtyCol : sumPlan.getSumQtyCols()) {
				int index = rowMeta.getFieldIndex(qtyCol);
				BigDecimal value = row.getBigDecimal(index);
				sums.merge(index, value == null ? BigDecimal.ZERO : value, BigDecimal::add);
			}
			collector.collect(row);
		}
		if (first == null) {
			return;
		}
		RowX sumRow = new RowX(new Object[rowMeta.getFieldCount()]);
		if (sumPlan.getSumKeyCols() != null) {
			for (String keyCol : sumPlan.getSumKeyCols()) {
				int index = rowMeta.getFieldIndex(keyCol);
				sumRow.set(index, first.get(index));
			}
		}
		sums.forEach(sumRow::set);
		sumRow.set(rowMeta.getFieldIndex(SalProfitKeyConst.SUMFIELD), sumPlan.getSumColumnName());
		collector.collect(sumRow);
	}

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}
}
