/*
 * Checks how SmBcmFormulaParserHelper maps a formula's quoted arguments, in order, onto the
 * parameter names of its account type. With four values against six names, only the first four
 * names get entries, and an empty quoted value stays an empty string. A null formula, an empty
 * argument list or an unknown type gives an empty map.
 */
package kd.scmc.sm.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmBcmFormulaParserHelperTest {

	@Test
	void parsesTheQuotedValuesByParameterOrder() {
		assertEquals(List.of("org", "billtype", "biztype", "customer", "begindate", "enddate"),
				SmBcmFormulaParserHelper.getFormulaParamNameList("SMRETURNAPPLY"));
		Map<String, String> values = SmBcmFormulaParserHelper.explainFormulaValue("SMRETURNAPPLY",
				"=SMRETURNAPPLY(\"ORG01\",\"\",\"BT1\",\"C01,C02\")");
		assertEquals(Map.of("org", "ORG01", "billtype", "", "biztype", "BT1", "customer", "C01,C02"), values);
	}

	@Test
	void noValuesWithoutFormulaOrArgumentsOrKnownNumber() {
		assertTrue(SmBcmFormulaParserHelper.explainFormulaValue("SMSALORDER", null).isEmpty());
		assertTrue(SmBcmFormulaParserHelper.explainFormulaValue("SMSALORDER", "=SMSALORDER()").isEmpty());
		assertTrue(SmBcmFormulaParserHelper.explainFormulaValue("NONE", "=NONE(\"a\")").isEmpty());
	}
}
