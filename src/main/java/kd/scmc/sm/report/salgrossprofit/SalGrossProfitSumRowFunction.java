/*
 * Recomputes gross profit and its rate on summary rows. Summing the per-row rates would not give
 * the rate for the whole group.
 */
package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bos.util.StringUtils;

public class SalGrossProfitSumRowFunction extends MapFunction {

	private static final long serialVersionUID = -663520203019637568L;
	
	/**
	 * Index of the linetype column, looked up and checked by the caller before it builds this
	 * function.
	 */
	private int lineTypeIdx;
	
	public SalGrossProfitSumRowFunction(int lineTypeIdx){
		this.lineTypeIdx = lineTypeIdx;
	}
	
	public RowX map(RowX rowX) {
		//处理行数据
		RowMeta rowMeta = this.getResultRowMeta();
		int salAmountIndex = rowMeta.getFieldIndex("salamount");//销售金额
		int costIndex = rowMeta.getFieldIndex("actualcost");//实际成本
		int salGrossProfitIndex = rowMeta.getFieldIndex("salgrossprofit");//销售毛利
		int salgrossprofitRateIndex = rowMeta.getFieldIndex("salgrossprofitrate");//销售毛利率

		String lineType = rowX.getString(lineTypeIdx);
		//仅处理汇总行
		if(StringUtils.isNotEmpty(lineType) && !"0".equals(lineType)){
			// Null amounts count as zero, so a summary row with no cost keeps its full sales
			// amount as profit.
			BigDecimal cost = rowX.getBigDecimal(costIndex) != null ? rowX.getBigDecimal(costIndex) : BigDecimal.ZERO;
			BigDecimal salAmount = rowX.getBigDecimal(salAmountIndex) != null ? rowX.getBigDecimal(salAmountIndex) : BigDecimal.ZERO;
			BigDecimal salGrossProfit = (salAmount.subtract(cost));

			//销售毛利 = 销售金额 - 实际成本;
			rowX.set(salGrossProfitIndex, salGrossProfit);//销售毛利
			//毛利率 = 销售毛利 / 销售金额  * 100
			if(BigDecimal.ZERO.compareTo(salAmount) == 0){//防除0
				rowX.set(salgrossprofitRateIndex, BigDecimal.ZERO);//销售毛利率
			}else{
				// Scale 2, rounding mode 4 (half up): salamount 300 and cost 200 give 100 × 100 /
				// 300 = 33.33.
				rowX.set(salgrossprofitRateIndex, salGrossProfit.multiply(new BigDecimal("100")).divide(salAmount, 2, 4));//销售毛利率
			}
		}
		return rowX;
	}
	
	public RowMeta getResultRowMeta(){
		return super.getSourceRowMeta();
	}

}
