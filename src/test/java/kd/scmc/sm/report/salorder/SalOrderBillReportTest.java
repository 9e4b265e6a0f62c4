/*
 * Runs the sales order bill report for org 1 in March 2026 with audited bills, then again for
 * finished rows. It checks the printed order rows with their receivables, grouped by settlement
 * currency. Row 0's 904.00 is two audited receivables summed, and a row without any receivable
 * leaves its last cell empty.
 */
package kd.scmc.sm.report.salorder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scmc.sm.report.HostRun;

class SalOrderBillReportTest {

	@Test
	void auditedRowsWithTheirReceivablesOrderedPerSettlementCurrency() throws Exception {
		String out = HostRun.run("sm_salorderbillrpt", "example/salorderbill.sql",
				"set head_org 1\nset startdate 2026-03-01\nset enddate 2026-03-31\nset billstatusfield C\nquery\n"
						+ "set rowstatusfield B\nquery\n");
		// two audited receivables of the row summed; another settle org's and an unaudited one left out
		assertTrue(out.contains("row 0: CNY | ORG01 | SO-101 | 2026-03-02 | C01 | 甲客户 | 1 | M01 | 螺栓 | 10.00 | 1130.00 | 904.00\n"
				+ "row 1: CNY | ORG01 | SO-101 | 2026-03-02 | C01 | 甲客户 | 2 | M02 | 钢板 | 2.00 | 2260.00 | \n"
				+ "row 2: CNY | ORG01 | SO-103 | 2026-03-20 | C02 | 乙客户 | 1 | M02 | 钢板 | 4.00 | 4520.00 | \n"
				+ "row 3: USD | ORG01 | SO-102 | 2026-03-05 | C02 | 乙客户 | 1 | M01 | 螺栓 | 5.00 | 500.00 | 500.00\n"
				+ "row 4: USD"), out);
		// Bills outside the filters are absent, and no audit date column is printed.
		assertFalse(out.contains("SO-104") || out.contains("SO-105") || out.contains("SO-106") || out.contains("auditdate"), out);
		// finished rows: row-closed or terminated
		assertTrue(out.contains("> set rowstatusfield B\n> query\n") && out.endsWith("row 1: USD | ORG01 | SO-102 | 2026-03-05 | C02 | 乙客户 | 2 | M02 | 钢板 | 1.00 | 300.00 | \n"), out);
	}
}
