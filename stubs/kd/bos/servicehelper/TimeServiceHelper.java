/* Stand-in of the host platform: the clock. */
package kd.bos.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class TimeServiceHelper {
	private TimeServiceHelper() {
	}

	/** The start of the current day. */
	public static Date today() {
		return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
