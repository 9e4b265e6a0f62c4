/*
 * Runs the delivery plan report for December 2026 and checks the two rows it prints. Each row
 * gives planned, actual, on-time and late quantities and a finish rate, e.g. 16 of 20 gives 80.00
 * and 4 of 12 gives 33.33.
 */
package kd.scmc.sm.report.deliverplan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scmc.sm.report.HostRun;

class SmDeliverPlanTest {

	@Test
	void plannedAndActualQuantitiesSplitIntoOnTimeAndLate() throws Exception {
		String out = HostRun.run("sm_deliverplanrpt", "example/deliverplan.sql",
				"set startdate 2026-12-01\nset enddate 2026-12-31\nquery\n");
		// unaudited, terminated, January's, material-less and the other org's plan rows left out
		assertTrue(out.endsWith("column group 实际完成\n  column ontimenum ontimenum\n  column overduenum overduenum\n"
				+ "column finnishrate finnishrate\n"
				+ "row 0: C01 | 甲客户 | M01 | 螺栓 | G01 | OP01 | PCS | 20.00 | 16.00 | 10.00 | 6.00 | 80.00\n"
				+ "row 1: C02 | 乙客户 | M02 | 钢板 | G01 | OP01 | PCS | 12.00 | 4.00 | 4.00 | 0.00 | 33.33\n"), out);
	}
}
