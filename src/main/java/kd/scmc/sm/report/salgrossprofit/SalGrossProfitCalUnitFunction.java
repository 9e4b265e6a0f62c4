package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;

/**
 * Works the unit values of a summed row out of its sums: price, tax price, unit cost and unit gross
 * profit per base quantity, and the gross profit rate per sales amount. A zero divisor gives 0; a
 * unit field missing from the row is skipped.
 */
public class SalGrossProfitCalUnitFunction extends MapFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public RowX map(RowX rowX) {
		RowMeta rowMeta = this.getResultRowMeta();
		BigDecimal qty = value(rowX, rowMeta, "baseqty");
		divide(rowX, rowMeta, "price", "salamount", qty, 10);//单价
		divide(rowX, rowMeta, "taxprice", "taxsalamount", qty, 10);//含税单价
		divide(rowX, rowMeta, "unitcost", "actualcost", qty, 10);//单位成本
		divide(rowX, rowMeta, "unitgrossprofit", "salgrossprofit", qty, 10);//单位毛利
		BigDecimal salAmount = value(rowX, rowMeta, "salamount").divide(new BigDecimal("100"));
		divide(rowX, rowMeta, "salgrossprofitrate", "salgrossprofit", salAmount, 2);//销售毛利率
		return rowX;
	}

	private static void divide(RowX rowX, RowMeta rowMeta, String target, String source, BigDecimal divisor, int scale) {
		int index = rowMeta.getFieldIndex(target, false);
		if (index >= 0 && rowMeta.getFieldIndex(source, false) >= 0) {
			rowX.set(index, divisor == null || divisor.signum() == 0 ? BigDecimal.ZERO
					: value(rowX, rowMeta, source).divide(divisor, scale, RoundingMode.HALF_UP).stripTrailingZeros());
		}
	}

	private static BigDecimal value(RowX rowX, RowMeta rowMeta, String field) {
		int index = rowMeta.getFieldIndex(field, false);
		BigDecimal value = index < 0 ? null : rowX.getBigDecimal(index);
		return value == null ? BigDecimal.ZERO : value;
	}

	@Override
	public RowMeta getResultRowMeta() {
		return super.getSourceRowMeta();
	}
}
