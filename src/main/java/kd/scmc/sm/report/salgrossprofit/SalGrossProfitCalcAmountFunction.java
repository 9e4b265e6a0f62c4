package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.sm.report.consts.SalProfitKeyConst;

/**
 * Fills the calculated fields of a profit row in its currency's precision: sales amount (with and
 * without tax) = price × quantity, gross profit = sales amount - actual cost, unit gross profit =
 * price - unit cost, gross profit rate = gross profit × 100 / sales amount. A field is found under
 * its own name or with the RIGHTALIGS prefix.
 */
public class SalGrossProfitCalcAmountFunction extends MapFunction {

	private static final long serialVersionUID = 1L;

	private Map<Object, DynamicObject> currencyMap;

	public SalGrossProfitCalcAmountFunction(Map<Object, DynamicObject> currencyMap) {
		this.currencyMap = currencyMap;
	}

	@Override
	public RowX map(RowX rowX) {
		RowMeta rowMeta = this.getResultRowMeta();
		DynamicObject currency = currencyMap.get(rowX.getLong(index(rowMeta, "currency")));
		int amtPrecision = currency == null ? 2 : currency.getBigDecimal("amtprecision").intValue();
		int pricePrecision = currency == null ? 2 : currency.getBigDecimal("priceprecision").intValue();

		BigDecimal qty = value(rowX, rowMeta, "baseqty");
		BigDecimal salAmount = value(rowX, rowMeta, "price").multiply(qty).setScale(amtPrecision, RoundingMode.HALF_UP);
		BigDecimal taxSalAmount = value(rowX, rowMeta, "taxprice").multiply(qty).setScale(amtPrecision, RoundingMode.HALF_UP);
		BigDecimal salGrossProfit = salAmount.subtract(value(rowX, rowMeta, "actualcost"));
		BigDecimal unitGrossProfit = value(rowX, rowMeta, "price").subtract(value(rowX, rowMeta, "unitcost"))
				.setScale(pricePrecision, RoundingMode.HALF_UP);
		rowX.set(index(rowMeta, "salamount"), salAmount);//销售金额
		rowX.set(index(rowMeta, "taxsalamount"), taxSalAmount);//含税销售金额
		rowX.set(index(rowMeta, "salgrossprofit"), salGrossProfit);//销售毛利
		rowX.set(index(rowMeta, "unitgrossprofit"), unitGrossProfit);//单位毛利
		rowX.set(index(rowMeta, "salgrossprofitrate"), salAmount.signum() == 0 ? BigDecimal.ZERO
				: salGrossProfit.multiply(new BigDecimal("100")).divide(salAmount, 2, RoundingMode.HALF_UP));//销售毛利率
		return rowX;
	}

	private static int index(RowMeta rowMeta, String field) {
		int index = rowMeta.getFieldIndex(field, false);
		return index >= 0 ? index : rowMeta.getFieldIndex(SalProfitKeyConst.RIGHTALIGS + field);
	}

	private static BigDecimal value(RowX rowX, RowMeta rowMeta, String field) {
		BigDecimal value = rowX.getBigDecimal(index(rowMeta, field));
		return value == null ? BigDecimal.ZERO : value;
	}

	@Override
	public RowMeta getResultRowMeta() {
		return super.getSourceRowMeta();
	}
}
