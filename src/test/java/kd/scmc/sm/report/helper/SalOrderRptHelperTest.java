/*
 * Exercises SalOrderRptHelper's select fields and filters against the sales order rows of
 * example/salorder.sql, and the start-of-day bound of both it and SalRankRptHelper. The rows
 * helper always adds the March 2026 start and end dates and then reads its varargs as name and
 * value pairs. It runs the query and returns billno/rowseq strings, sorted so the comparisons
 * don't depend on query order.
 */
package kd.scmc.sm.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.host.Db;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class SalOrderRptHelperTest {

	@BeforeAll
	static void load() {
		Db.reset();
		Db.runScript(Path.of("example/salorder.sql"));
	}

	private static List<String> rows(String... settings) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		FilterInfo filter = new FilterInfo();
		filter.addFilterItem("startdate", day.parse("2026-03-01"), "=");
		filter.addFilterItem("enddate", day.parse("2026-03-31"), "=");
		// Settings are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// missing value.
		for (int i = 0; i < settings.length; i += 2) {
			filter.addFilterItem(settings[i], settings[i + 1], "=");
		}
		List<String> rows = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query("sm_salorder", SalOrderRptHelper.getSelectField(),
				SalOrderRptHelper.getFilters(filter).toArray(new QFilter[0]))) {
			rows.add(row.getString("billno") + "/" + row.getString("rowseq"));
		}
		// A null comparator sorts in natural string order, e.g. SO-001/2 before SO-002/1.
		rows.sort(null);
		return rows;
	}

	@Test
	void listsTheOrderRowsInRangeWithMaterial() throws Exception {
		assertEquals(List.of("SO-001/1", "SO-001/2", "SO-002/1", "SO-003/1"), rows("billstatusfield", "A"));
	}

	@Test
	void billStatusCloseStatusAndProgressFilter() throws Exception {
		// Status C keeps three rows and status A keeps all four, so SO-003 is the only bill left
		// out as not audited.
		assertEquals(List.of("SO-001/1", "SO-001/2", "SO-002/1"), rows("billstatusfield", "C"));
		// any other bill status keeps the non-audited bills only, whatever the other settings
		assertEquals(List.of("SO-003/1"), rows("billstatusfield", "X", "closestatusfield", "B"));
		assertEquals(List.of("SO-002/1"), rows("billstatusfield", "A", "closestatusfield", "B"));
		assertEquals(List.of("SO-001/2", "SO-002/1"), rows("billstatusfield", "C", "rowstatusfield", "B"));
		assertEquals(List.of("SO-001/1", "SO-003/1"), rows("billstatusfield", "A", "rowstatusfield", "A"));
	}

	@Test
	void startBoundIsTheFirstMillisecondOfTheDay() throws Exception {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// A noon time with milliseconds shows that both helpers clear the hours, minutes, seconds
		// and milliseconds alike.
		Date noon = time.parse("2026-03-01 12:15:30.250");
		for (Date start : List.of(SalOrderRptHelper.getStartOrEndDate(noon, false), SalRankRptHelper.getStartOrEndDate(noon, false))) {
			assertEquals("2026-03-01 00:00:00.000", time.format(start));
		}
	}
}
