/*
 * Covers the gross profit report form end to end, plus its date chunking helper. The run helper
 * always sets March 2026 invoice dates and grouping by customer and material ahead of the given
 * commands. The tests then switch on deduct cost, clear the end date, or change the batch size and
 * start date so the query runs as a report task instead of directly. The chunking test sets the
 * JVM's default zone to UTC, since the chunks are cut and formatted at midnight in that zone.
 */
package kd.scmc.sm.report.salgrossprofit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.scmc.sm.report.HostRun;
import kd.scmc.sm.report.helper.SalGrossProfitRptHelper;

class SalGrossProfitRptTest {

	static String run(String formId, String commands) throws Exception {
		return HostRun.run(formId, "example/salgrossprofit.sql",
				"set invdate_startdate 2026-03-01\nset invdate_enddate 2026-03-31\nset groupby customer,material\n" + commands);
	}

	@Test
	void directQueryWithCommonAndDeductCostAndTotalRow() throws Exception {
		// The total row's rate is worked from its sums rather than averaged from the rows. With
		// common cost, 1140 / 2980 gives 38.26, whereas the row rates 40, 50 and 33.33 average
		// 41.11. With deduct cost, 740 / 2100 gives 35.24.
		String out = run("sm_salgrossprofitrpt", "query\nset isinclude true\nquery\nset invdate_enddate\nquery\n");
		// common cost: sales-out quantities and amounts, the main account's cost; the total row's rate
		// is worked out of its sums
		assertTrue(out.contains("row 0: ORG01 | PCS | CNY | C01 | M01 | 10 | 1000.00 | 1130.00 | 600 | 400.00 | 1000 | 600 | 400 | 100 | 113.0 | 60 | 40 | 40.00 | \n"
				+ "row 1: ORG01 | PCS | CNY | C02 | M01 | 4 | 480.00 | 542.40 | 240 | 240.00 | 480 | 0 | 480 | 120 | 135.6 | 60 | 60 | 50.00 | \n"
				+ "row 2: ORG01 | PCS | CNY | C01 | M02 | 5 | 1500.00 | 1695.00 | 1000 | 500.00 | 1500 | 1500 | 0 | 300 | 339.0 | 200 | 100 | 33.33 | \n"
				+ "row 3:  |  |  |  |  | 19 | 2980.00 | 3367.40 | 1840 | 1140.00 | 2980 | 2100 | 880 |  |  |  |  | 38.26 | 总计行\n"), out);
		// deduct: only verified quantities, cost by verified quantity unless all of it is verified
		assertTrue(out.contains("row 0: ORG01 | PCS | CNY | C01 | M01 | 6 | 600.00 | 678.00 | 360 | 240.00 | 0 | 600 | 0 | 100 | 113 | 60 | 40 | 40.00 | \n"
				+ "row 1: ORG01 | PCS | CNY | C01 | M02 | 5 | 1500.00 | 1695.00 | 1000 | 500.00 | 0 | 1500 | 0 | 300 | 339 | 200 | 100 | 33.33 | \n"
				+ "row 2:  |  |  |  |  | 11 | 2100.00 | 2373.00 | 1360 | 740.00 | 0 | 2100 | 0 |  |  |  |  | 35.24 | 总计行\n"), out);
		// The direct queries print no conditiontext label, which only appears when a query runs as
		// a report task in the last test.
		assertFalse(out.contains("conditiontext"), out);
		// a cleared end date is refused with a tip
		assertTrue(out.endsWith("> query\ntip: 请选择销售出库单日期范围。\nquery: stopped by verifyQuery\n"), out);
	}

	@Test
	void monthChunksEndOnTheirLastDayInTheServersZone() throws Exception {
		// The default zone is saved here so that finally can put it back even if an assertion
		// fails.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<String> bounds = new ArrayList<>();
			// February 10 to April 20 splits at each month end into three chunks. December 15 to
			// April 20 gives only two, the first running from December 15 to March 31, so a chunk
			// can span several months.
			for (String[] range : new String[][] { { "2026-02-10", "2026-04-20" }, { "2025-12-15", "2026-04-20" } }) {
				FilterInfo filter = new FilterInfo();
				filter.addFilterItem("start", day.parse(range[0]), "=");
				filter.addFilterItem("end", day.parse(range[1]), "=");
				for (QFilter chunk : SalGrossProfitRptHelper.getDateFilters(filter, "biztime", "start", "end")) {
					List<Object> params = new ArrayList<>();
					// toSql fills params with the two bounds, start then end, which the next line
					// reads as indexes 0 and 1.
					chunk.toSql(Set.of("biztime"), params);
					bounds.add(time.format(params.get(0)) + " - " + time.format(params.get(1)));
				}
			}
			assertEquals(List.of("2026-02-10 00:00:00 - 2026-02-28 23:59:59", "2026-03-01 00:00:00 - 2026-03-31 23:59:59",
					"2026-04-01 00:00:00 - 2026-04-20 23:59:59", "2025-12-15 00:00:00 - 2026-03-31 23:59:59",
					"2026-04-01 00:00:00 - 2026-04-20 23:59:59"), bounds);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void moreBillsThanBatchOrOverOneMonthRunAsTask() throws Exception {
		// With batchnum 1 and two March bills, the first query becomes task RT-1. With batchnum 0
		// and the start moved to 2026-02-01, the range exceeds one month and becomes task RT-2.
		String out = run("sm_salgrossprofitrpt", "set batchnum 1\nquery\nop refresh\nset batchnum 0\n"
				+ "set invdate_startdate 2026-02-01\nquery\nop salreporttask\nop refresh\n");
		assertTrue(out.contains("label conditiontext: 报表任务RT-1已完成，查询条件：bizorg_f=ORG01; invdate_startdate=2026-03-01; "
				+ "invdate_enddate=2026-03-31; matstandard=JBFLBZ; groupby=customer,material\nvisible exportexcel: true\n"
				+ "column org org\n"), out);
		// A query that became a task prints none of the direct result rows.
		assertFalse(out.contains("row 0: ORG01 | PCS | CNY"), out);
		// the task's regrouped rows, by material
		assertTrue(out.contains("> op refresh\nvisible conditionflex: true\nlabel conditiontext: 报表任务RT-1已完成"), out);
		// After refresh the task's regrouped rows show, with quantities and amounts carried at ten
		// decimal places.
		assertTrue(out.contains("row 2: ORG01 |  | C01 |  |  | M02 |  | PCS | 5.0000000000 | CNY | 300.0000000000"), out);
		assertTrue(out.contains("> op salreporttask\nvisible conditionflex: true\nlabel conditiontext: 报表任务RT-2已完成，"
				+ "查询条件：bizorg_f=ORG01; invdate_startdate=2026-02-01;"), out);
		// February's bill only in the second task
		assertTrue(out.contains("row 3: ORG01 |  | C02 |  |  | M02 |  | PCS | 2.0000000000 | CNY | 320.0000000000 | 361.6000000000 | "
				+ "640.0000000000 | 723.2000000000 | 210.0000000000 | 420.0000000000 | 110.0000000000 | 220.0000000000 | 640.0000000000 | 0.0000000000 | "
				+ "640.0000000000 | 34.3800000000\n"), out);
	}
}
