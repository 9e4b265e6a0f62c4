/*
 * Runs the new sales ranking report for March 2026 and checks its rankings by customer, material
 * and sales group, along with its F7 lists. The run helper sets the dates first, so each test only
 * sets the statistic basis, organization and choices. The first test relies on a query without a
 * basis being refused with a tip.
 */
package kd.scmc.sm.report.salrank;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scmc.sm.report.HostRun;

class SalRankRptTest {

	private static String run(String commands) throws Exception {
		return HostRun.run("sm_salrankrpt_new", "example/salrank.sql",
				"set startdate 2026-03-01\nset enddate 2026-03-31\n" + commands);
	}

	@Test
	void ranksCustomersByAuditedAmountOfTheWholeDateRange() throws Exception {
		String out = run("query\nset statisticfield B\nquery\nf7 bizoperatorgroupfield\n");
		assertTrue(out.contains("tip: 统计依据不允许为空。"), out);
		// the order of 03-31 16:00 counts; the unaudited one, April's and the other org's don't
		assertTrue(out.contains("row 0: C03 | 丙客户 | CNY | 7910.00\nrow 1: C01 | 甲客户 | CNY | 6780.00\n"
				+ "row 2: C02 | 乙客户 | CNY | 3390.00\n"), out);
		// the sales group F7 keeps its sales-group filter beside the organization's
		assertTrue(out.contains("  41 G01") && !out.contains("44 G04"), out);
	}

	@Test
	void materialChoiceAndSalesGroupIsolation() throws Exception {
		String out = run("set statisticfield A\nset materialfield 301\nquery\nset head_org 2\nset statisticfield D\n"
				+ "query\nf7 bizoperatorgroupfield\nf7 materialfield\n");
		// Under basis A with material 301 chosen, only M01 is ranked: 40 units for 4520.00.
		assertTrue(out.contains("row 0: M01 | 螺栓 | M8 | PCS | CNY | 40.00 | 4520.00\n> set head_org"), out);
		assertTrue(out.contains("row 0: G03 | 南方组 | CNY | 4520.00\n>"), out);
		// For org 2 the sales group F7 lists only G03.
		assertTrue(out.contains("  43 G03 南方组\n>") && !out.contains("  41 G01"), out);
		assertTrue(out.contains("303 M03") && out.contains("304 M04") && !out.contains("301 M01 螺栓\n"), out);
		assertFalse(out.contains("row 1:"), out);
	}
}
