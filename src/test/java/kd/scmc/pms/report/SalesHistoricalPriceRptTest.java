/*
 * Drives the two historical sales price reports through HostRun on one data script and checks the
 * printed text. The query form is checked for its date-range and price-source tips and for how
 * each sale compares with its material's history. The template form is checked for its rows with
 * and without virtual bills. Each command script is read line by line, so a later set changes the
 * filter that the next query uses. The assertions match substrings of the whole output.
 */
package kd.scmc.pms.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scmc.sm.report.HostRun;

class SalesHistoricalPriceRptTest {

	@Test
	void queryReportComparesEachSaleWithTheMaterialsHistory() throws Exception {
		// The first query spans one year and a day and is refused. The second, 2026-03-01 to
		// 2027-03-01, passes the range check but has no price source yet. Only the third query,
		// with the March range and source 1, prints rows.
		String out = HostRun.run("sal_historicalpricerpt", "example/historicalprice.sql",
				"set startdate 2026-03-01\nset enddate 2027-03-02\nquery\nset enddate 2027-03-01\nquery\n"
						+ "set enddate 2026-03-31\nset pricesourceentityfield 1\nquery\n");
		assertTrue(out.contains("tip: 请选择一年内的日期范围。\nquery: stopped by verifyQuery\n> set enddate 2027-03-01\n"
				+ "> query\ntip: 请选择“价格来源单据”。"), out);
		// one sale of M02: equal to its average; M01 against the weighted average 100 of March's valid sales
		assertTrue(out.contains("SO-111 | 1 | CNY | CNY | 1.0000000000 | PCS | 5.00 | 50.0000 | A | 0.000000 | C | 50.000 | 50.00\n"
				+ "row 1: M01 | M8 |  | ORG01 | C01 | 31 | 41 | 51 | 2026-03-20 | SO-105 | 1 | CNY | CNY | 1.0000000000 | PCS | 10.00 | 90.0000 | A | 0.000000 | E |"), out);
		// SO-104 uses exchange rate 7, and its row shows both 15.7143 and 110.00: 110 / 7 =
		// 15.714285…, which is 15.7143 at four places.
		assertTrue(out.contains("SO-104 | 1 | USD | CNY | 7.0000000000 | PCS | 10.00 | 15.7143 | A | 0.000000 | D | 15.714 | 110.00\n")
				&& out.contains("SO-103 | 1 | CNY | CNY | 1.0000000000 | PCS | 10.00 | 80.0000 | A | 0.000000 | B |")
				&& out.contains("SO-102 | 1 | CNY | CNY | 1.0000000000 | PCS | 10.00 | 120.0000 | A | 0.000000 | A |")
				&& out.contains("SO-101 | 1 | CNY | CNY | 1.0000000000 | PCS | 10.00 | 100.0000 | A | 2.12 | C |")
				&& out.endsWith("2.12 | C | 100.000 | 100.00\n"), out);
	}

	@Test
	void templateReportCountsVirtualBillsOnlyWhenTicked() throws Exception {
		String out = HostRun.run("sal_historicalpricerpt_new", "example/historicalprice.sql",
				"set startdate 2026-03-01\nset enddate 2026-03-31\nset pricesourceentityfield 1\n"
						+ "set showkeycols billno,compare\nset materialfield 301\nquery\nset virtualfield true\nquery\nset enddate\nset materialfield\nquery\n");
		// Without the virtual flag, material 301 has the five real sales SO-101 to SO-105, and the
		// last column is the grade each one gets against the others.
		assertTrue(out.contains("row 0: 螺栓 | SO-101 | 1.0000000000 | 10.0000 | 100.00 | 100.00 | C\n"
				+ "row 1: 螺栓 | SO-102 | 1.0000000000 | 10.0000 | 120.00 | 120.00 | A\n"
				+ "row 2: 螺栓 | SO-103 | 1.0000000000 | 10.0000 | 80.00 | 80.00 | B\n"
				+ "row 3: 螺栓 | SO-104 | 7.0000000000 | 10.0000 | 15.71 | 15.71 | D\n"
				+ "row 4: 螺栓 | SO-105 | 1.0000000000 | 10.0000 | 90.00 | 90.00 | E\n>"), out);
		// with the virtual sale at 50 the average falls below 100 and 80 is no longer the lowest
		assertTrue(out.contains("row 0: 螺栓 | SO-101 | 1.0000000000 | 10.0000 | 100.00 | 100.00 | D\n")
				&& out.contains("SO-103 | 1.0000000000 | 10.0000 | 80.00 | 80.00 | E\n")
				&& out.contains("SO-108 | 1.0000000000 | 10.0000 | 50.00 | 50.00 | B\n"), out);
		// no end date, every material: the rows from the start date on, but for SO-112 whose price rounds to 0
		assertTrue(out.contains("> set materialfield\n> query\ncolumn") && !out.contains("SO-112") && out.endsWith("SO-108 | 1.0000000000 | 10.0000 | 50.00 | 50.00 | B\n"), out);
	}
}
