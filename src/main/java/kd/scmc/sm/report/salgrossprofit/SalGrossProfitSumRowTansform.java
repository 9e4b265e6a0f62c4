package kd.scmc.sm.report.salgrossprofit;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.sm.report.consts.SalProfitKeyConst;

public class SalGrossProfitSumRowTansform implements IDataXTransform {

	
	@Override
	public DataSetX doTransform(DataSetX srcData) {
		RowMeta rowMeta = srcData.getRowMeta();
		// The input is returned unchanged if linetype or any of the four amount and rate columns
		// is absent. The map only runs when it can read them.
		int typeIdx = rowMeta.getFieldIndex(SalProfitKeyConst.SUMFIELD, Boolean.FALSE);
		if(typeIdx < 0){
			return srcData;
		}
		int salAmountIndex = rowMeta.getFieldIndex("salamount", Boolean.FALSE);//销售金额
		int costIndex = rowMeta.getFieldIndex("actualcost", Boolean.FALSE);//实际成本
		int salGrossProfitIndex = rowMeta.getFieldIndex("salgrossprofit", Boolean.FALSE);//销售毛利
		int salgrossprofitRateIndex = rowMeta.getFieldIndex("salgrossprofitrate", Boolean.FALSE);//销售毛利率
		if(salAmountIndex < 0 || costIndex < 0 || salGrossProfitIndex < 0 || salgrossprofitRateIndex < 0){
			return srcData;
		}

		return srcData.map(new SalGrossProfitSumRowFunction(typeIdx));
	}

}
