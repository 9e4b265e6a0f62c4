/*
 * Prepares a grouped profit data set for unit calculation. Each field in REPLENISH_FIELDS that is
 * missing from the row meta is added as a BigDecimal column of zero. Every row is then mapped by
 * SalGrossProfitCalUnitFunction, which recomputes the price, tax price, unit cost, unit gross
 * profit and rate from the summed columns.
 */
package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.sm.report.consts.SalProfitMidResultConst;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;

/**
 * After grouping, adds the unit fields the grouping dropped as zero and works them out of the sums.
 */
public class SalGrossProfitCalUnitTansform implements IDataXTransform {

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		RowMeta rowMeta = srcData.getRowMeta();
		List<Field> fields = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (String f : SalProfitMidResultConst.REPLENISH_FIELDS) {
			// The fields must be added first because the map function writes a unit field only
			// when that field exists in the row meta; a missing field would stay absent.
			if (!SalGrossProfitXQueryHelper.isExistField(f, rowMeta)) {
				fields.add(new Field(f, DataType.BigDecimalType));
				values.add(BigDecimal.ZERO);
			}
		}
		// addFields is skipped when every field is already present.
		if (fields.size() > 0) {
			srcData = srcData.addFields(fields.toArray(new Field[0]), values.toArray());
		}
		return srcData.map(new SalGrossProfitCalUnitFunction());
	}

}
