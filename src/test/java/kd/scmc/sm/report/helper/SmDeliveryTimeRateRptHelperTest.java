package kd.scmc.sm.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SmDeliveryTimeRateRptHelperTest {

	private static LocalDateTime local(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	@Test
	void rangesStartAtMidnightOfMondayTheFirstAndThreeMonthsAgoAndEndAtTheLastSecondOfToday() {
		LocalDate today = LocalDate.now();
		LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
		Date[][] ranges = { SmDeliveryTimeRateRptHelper.getWeekDate(), SmDeliveryTimeRateRptHelper.getThisMonth(),
				SmDeliveryTimeRateRptHelper.getRecentThreeMonths() };
		LocalDate[] starts = { monday, today.withDayOfMonth(1), today.minusMonths(3) };
		for (int i = 0; i < ranges.length; i++) {
			assertEquals(starts[i].atStartOfDay(), local(ranges[i][0]));
			assertEquals(today.atTime(23, 59, 59), local(ranges[i][1]));
		}
	}
}
