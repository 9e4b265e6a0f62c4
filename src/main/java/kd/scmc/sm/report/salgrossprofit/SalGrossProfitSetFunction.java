/*
 * Copies joined profit ledger values into the report's own columns. For each profit field present
 * in the row, the value held under the RIGHTALIGS-prefixed alias replaces the plain column. The
 * result keeps the source row meta, so the schema is unchanged.
 */
package kd.scmc.sm.report.salgrossprofit;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.scmc.sm.report.consts.SalProfitKeyConst;
import kd.scmc.sm.report.consts.SalProfitMidResultConst;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;

public class SalGrossProfitSetFunction extends MapFunction {
	
	public RowX map(RowX rowX) {
		//将关联到的利润台账字段值赋给对应字段
		RowMeta rowMeta = this.getResultRowMeta();
		SalProfitMidResultConst.PROFIT_FIELDS.stream().forEach(s -> {
			if(SalGrossProfitXQueryHelper.isExistField(s,rowMeta)){
				int fieldIndex = rowMeta.getFieldIndex(s);
				String fieldAlias = new StringBuilder(SalProfitKeyConst.RIGHTALIGS).append(s).toString();
				int aliasIndex = rowMeta.getFieldIndex(fieldAlias);
				rowX.set(fieldIndex, rowX.get(aliasIndex));
			}
		});
		return rowX;
	}
	
	public RowMeta getResultRowMeta(){
		return super.getSourceRowMeta();
	}

}
