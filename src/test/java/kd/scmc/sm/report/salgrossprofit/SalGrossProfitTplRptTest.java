/*
 * Checks the template gross profit report through the same March run helper as
 * SalGrossProfitRptTest, and the sum-row transform on its own. The end-to-end test toggles deduct
 * cost and then the total-quantity row. The unit test builds a one-row DataSet without a rate
 * column, passes it through SalGrossProfitSumRowTansform and expects the row back unchanged.
 */
package kd.scmc.sm.report.salgrossprofit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;

class SalGrossProfitTplRptTest {

	@Test
	void profitRowsOfEachEntryGroupedByThePageGrouping() throws Exception {
		// The last query, with showtotalqty, appends a total row whose rate is recomputed as 740 /
		// 2100 = 35.24.
		String out = SalGrossProfitRptTest.run("sm_salgrossprofittplrpt", "query\nset isinclude true\nquery\nset showtotalqty true\nquery\n");
		// The amount column is laid out but hidden, and inventryid never becomes a column.
		assertTrue(out.contains("column amount amount (hidden)\n"), out);
		assertFalse(out.contains("column inventryid"), out);
		assertTrue(out.contains("row 0: ORG01 | PCS | C01 | M01 | 螺栓 | CNY | 10 | 1000.00 | 1130.00 | 600 | 400.00 | 600 | 400 | 1000 | 100 | 113.0 | 60 | 40 | 40.00\n"
				+ "row 1: ORG01 | PCS | C01 | M02 | 钢板 | CNY | 5 | 1500.00 | 1695.00 | 1000 | 500.00 | 1500 |  | 1500 | 300 | 339.0 | 200 | 100 | 33.33\n"
				+ "row 2: ORG01 | PCS | C02 | M01 | 螺栓 | CNY | 4 | 480.00 | 542.40 | 240 | 240.00 |  | 480 | 480 | 120 | 135.6 | 60 | 60 | 50.00\n"), out);
		// deduct: the unverified entry of C02 has no profit row and drops out
		assertTrue(out.contains("row 0: ORG01 | PCS | C01 | M01 | 螺栓 | CNY | 6 | 600.00 | 678.00 | 360 | 240.00 | 600 | 0 | 0 | 100 | 113 | 60 | 40 | 40.00\n"
				+ "row 1: ORG01 | PCS | C01 | M02 | 钢板 | CNY | 5 | 1500.00 | 1695.00 | 1000 | 500.00 | 1500 | 0 | 0 | 300 | 339 | 200 | 100 | 33.33\n"), out);
		// the total row: sums, the profit rate recomputed over them
		assertTrue(out.endsWith("row 2:  |  |  |  |  |  | 11 | 2100.00 | 2373.00 | 1360 | 740.00 | 2100 | 0 | 0 |  |  |  |  | 35.24 | 1\n"), out);
	}

	@Test
	void sumRowPassLeavesRowsWithoutTheRateColumnAsTheyAre() {
		RowMeta meta = new RowMeta(new Field[] { new Field("linetype", DataType.StringType),
				new Field("salamount", DataType.BigDecimalType), new Field("actualcost", DataType.BigDecimalType),
				new Field("salgrossprofit", DataType.BigDecimalType) });
		// The meta has no rate field. So this row, with line type 1, amount 100 and cost 60, comes
		// back as it was, its null profit included.
		DataSet rows = new DataSetBuilder(meta).append(new Object[] { "1", new BigDecimal("100"), new BigDecimal("60"), null }).build();
		DataSetX result = new SalGrossProfitSumRowTansform().doTransform(new DataSetX(null, () -> rows));
		assertEquals("[1, 100, 60, null]", Arrays.toString(result.data().rows().get(0)));
	}
}
