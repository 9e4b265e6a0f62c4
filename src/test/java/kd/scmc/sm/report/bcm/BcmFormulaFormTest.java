/*
 * Opens the BCM formula forms for sales orders and return applications with an account type and
 * formula passed as parameters. It checks that the form restores its filters from the quoted
 * values, limits each F7 list, rejects a begin date after the end date and writes back the edited
 * formula. The shared run helper fixes the data script, so each test only lists its commands.
 */
package kd.scmc.sm.report.bcm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scmc.sm.report.HostRun;

class BcmFormulaFormTest {

	private static String run(String formId, String commands) throws Exception {
		return HostRun.run(formId, "example/bcmformula.sql", commands);
	}

	@Test
	void salesOrderFormulaRestoresFiltersAndReturns() throws Exception {
		// The first confirm has begin date 2026-04-01, after the 2026-03-31 end date, and is
		// refused. The second, with 2026-03-02, returns the formula with only that date changed.
		String out = run("sm_salorderbcmformula", "param accttype SMSALORDER\n"
				+ "param formula =SMSALORDER(\"ORG01\",\"SO-STD\",\"210\",\"C01,C03\",\"OP01\",\"2026-03-01\",\"2026-03-31\")\n"
				+ "f7 biztype\nf7 customer\nf7 operator\nset begindate 2026-04-01\nclick btn_confirm\nset begindate 2026-03-02\n"
				+ "click btn_confirm\nset billtype\nf7 biztype\n");
		assertTrue(out.contains("customer = C01,C03"), out);
		assertTrue(out.contains("71 210") && out.contains("72 211") && !out.contains("73 2101"), out);
		assertTrue(out.contains("11 C01") && out.contains("13 C03") && !out.contains("12 C02"), out);
		// the organization's sales groups only, not its purchase group
		assertTrue(out.contains("51 OP01") && !out.contains("53 OP03"), out);
		assertTrue(out.contains("tip: 开始日期不能大于结束日期。"), out);
		assertTrue(out.contains("returned: =SMSALORDER(\"ORG01\",\"SO-STD\",\"210\",\"C01,C03\",\"OP01\",\"2026-03-02\",\"2026-03-31\")"), out);
		assertTrue(out.contains("tip: 请选择单据类型。") && out.contains("f7 biztype: cancelled"), out);
	}

	@Test
	void returnApplyFormulaClearsOnBillTypeChange() throws Exception {
		String out = run("sm_returnapplybcmformula", "param accttype SMRETURNAPPLY\n"
				+ "param formula =SMRETURNAPPLY(\"ORG02\",\"RA-STD\",\"2101\",\"C02\",\"2026-03-01\",\"\")\n"
				+ "f7 biztype\nset billtype\nclick btn_confirm\n");
		assertTrue(out.contains("biztype = 2101") && out.contains("73 2101"), out);
		// Clearing the bill type empties the bill type, business type and customer in the returned
		// formula, while the org and begin date are kept.
		assertTrue(out.contains("returned: =SMRETURNAPPLY(\"ORG02\",\"\",\"\",\"\",\"2026-03-01\",\"\")"), out);
	}
}
