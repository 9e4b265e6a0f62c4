package kd.scmc.sm.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SmDeliveryTimeRateRptTest {

	@Test
	void countsTheSalespersonsOrderRowsOfTheLastThreeMonths() throws Exception {
		String out = HostRun.run("sm_deliverytimeraterpt", "example/deliveryrate.sql", "set daterange C\nset daterange D\nop refresh\n");
		// due / today / overdue / on time / late; not yet due, other org, other salesperson, unaudited left out
		assertTrue(out.contains("row 0: C01 | ORG01 | 3 | 0 | 0 | 2 | 1 | 66.666")
				&& out.contains("row 1: C02 | ORG01 | 4 | 1 | 2 | 2 | 0 | 50.000")
				&& out.contains("row 2: C03 | ORG01 | 1 | 0 | 0 | 0 | 1 | 0"), out);
		assertTrue(out.contains("label labelap13: 8\nlabel labelap10: 50.00%\n"), out);
		assertTrue(out.endsWith("> op refresh\ntip: 请选择日期范围。\nop refresh: cancelled\n"), out);
	}
}
