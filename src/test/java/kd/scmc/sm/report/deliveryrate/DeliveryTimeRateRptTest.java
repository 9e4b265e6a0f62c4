/*
 * Tests the template delivery rate report three ways: end to end through HostRun with sales group
 * and customer filters, the DeliverNumberFunction reducer directly on hand-built rows, and the
 * handle's modifyBlocks on a bare sales order block. The reducer test builds a RowMeta whose field
 * positions match the values in each RowX. That is why the counters read back at indexes 9 to 11
 * are overduenum, ontimenum and overnum.
 */
package kd.scmc.sm.report.deliveryrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.sm.report.HostRun;

class DeliveryTimeRateRptTest {

	@Test
	void ratesPerCustomerAndSalespersonOfTheLastThreeMonths() throws Exception {
		// Refresh lists four customer rows. The query with sales group 42 keeps only the G02 row.
		// Clearing the group and choosing customer 12 keeps only C02's row.
		String out = HostRun.run("sm_deliverytimeraterpt_new", "example/deliveryrate.sql",
				"set daterange C\nop refresh\nset bizoperatorgroup 42\nquery\nset bizoperatorgroup\nset bizcustomers 12\nquery\n");
		assertTrue(out.contains("row 0: C01 | 甲客户 | ORG01 | G01 | OP01 | 3 | 0 | 0 | 2 | 1 | 66.67\n"
				+ "row 1: C02 | 乙客户 | ORG01 | G01 | OP01 | 4 | 1 | 2 | 2 | 0 | 50.00\n"
				+ "row 2: C03 | 丙客户 | ORG01 | G01 | OP01 | 1 | 0 | 0 | 0 | 1 | 0.00\n"
				+ "row 3: C03 | 丙客户 | ORG01 | G02 | OP02 | 1 | 0 | 0 | 1 | 0 | 100.00\n> set"), out);
		// The labels sum the due counts, 3 + 4 + 1 + 1 = 9, and give the on-time share, 2 + 2 + 0
		// + 1 = 5, as 5 / 9 = 55.56%.
		assertTrue(out.contains("label labelap13: 9\nlabel labelap10: 55.56%\n"), out);
		assertTrue(out.contains("column delivertimerate delivertimerate\nrow 0: C03 | 丙客户 | ORG01 | G02 | OP02 | 1 | 0 | 0 | 1 | 0 | 100.00\n> set"), out);
		// the customer filter matches on the chosen customer's master id
		assertTrue(out.endsWith("column delivertimerate delivertimerate\nrow 0: C02 | 乙客户 | ORG01 | G01 | OP01 | 4 | 1 | 2 | 2 | 0 | 50.00\n"), out);
	}

	@Test
	void outOnTheDueDayIsOnTimeADayLaterIsLateOutOfRangeNeither() {
		Timestamp due = Timestamp.valueOf("2026-12-10 00:00:00");
		String[] names = { "deliverydate", "biztime", "qty", "invqty", "rowclosestatus", "rowterminatestatus",
				"closestatus", "expireordernum", "todaynum", "overduenum", "ontimenum", "overnum" };
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; i++) {
			// Positions 0 and 1 are timestamps, 2 and 3 decimals, 4 to 6 status strings and 7 to
			// 11 integer counters, in the order of names.
			fields[i] = new Field(names[i], i < 2 ? DataType.TimestampType : i < 4 ? DataType.BigDecimalType
					: i < 7 ? DataType.StringType : DataType.IntegerType);
		}
		List<RowX> rows = new ArrayList<>();
		for (String out : new String[] { "2026-12-10 00:00:00", "2026-12-11 00:00:00" }) {
			rows.add(new RowX(new Object[] { due, Timestamp.valueOf(out), BigDecimal.ONE, BigDecimal.ONE, "A", "A", "A", 0, 0, 0, 0, 0 }));
		}
		// a row due before the range
		rows.add(new RowX(new Object[] { Timestamp.valueOf("2026-11-30 00:00:00"), due, BigDecimal.ONE, BigDecimal.ONE, "A", "A", "A", 0, 0, 0, 0, 0 }));
		// The range 2026-12-01 to 2026-12-31 23:59:59 puts the third row, due 2026-11-30, outside,
		// so it gets no count even though it went out on a due day.
		DeliverNumberFunction function = new DeliverNumberFunction(Timestamp.valueOf("2026-12-01 00:00:00"),
				Timestamp.valueOf("2026-12-31 23:59:59"));
		function.setSourceRowMeta(new RowMeta(fields));
		List<String> counts = new ArrayList<>();
		// Each reduced row is collected as the digits of overduenum, ontimenum and overnum joined
		// together, so 010 means counted as on time only.
		function.reduce(rows, row -> counts.add(row.get(9) + "" + row.get(10) + row.get(11)));
		assertEquals(List.of("010", "001", "000"), counts);
	}

	@Test
	void orderBlockWithoutFilterGetsTheOrganizationCondition() {
		DynamicObjectCollection orgs = new DynamicObjectCollection();
		orgs.add(new DynamicObject("bos_org", Map.of("fbasedataid", new DynamicObject("bos_org", Map.of("id", 1L)))));
		Date day = Timestamp.valueOf("2026-12-01 00:00:00");
		SrcBlockConf block = new SrcBlockConf("sm_salorder");
		// The context carries an org collection and two dates but no other filter. The block must
		// come out with an org IN condition bound to one parameter.
		new DeliveryTimeRateRptHandle().modifyBlocks(List.of(block), new ReportDataCtx(
				Map.of("head_org", orgs, "startdate", day, "enddate", day), List.of(), List.of(), null));
		assertTrue(block.getDataFs().toSql(Set.of(), new ArrayList<>()).contains("\"org\" IN (?)"));
	}
}
