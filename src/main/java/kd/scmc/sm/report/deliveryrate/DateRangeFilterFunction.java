/*
 * Filters rows on one named date field against two stored bounds, looking up the field index in
 * the source row meta for every row.
 */
package kd.scmc.sm.report.deliveryrate;

import java.util.Date;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

/**
 * Keeps the rows whose date field lies between start and end, both included.
 */
public class DateRangeFilterFunction extends FilterFunction {
    private static final long serialVersionUID = 1L;
    private final String field;
    private final Date start;
    private final Date end;

    public DateRangeFilterFunction(String field, Date start, Date end) {
        this.field = field;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean test(RowX row) {
        Date date = row.getDate(getSourceRowMeta().getFieldIndex(field));
        // Both bounds must be non-null. The comparison uses full timestamps, so an end set to
        // midnight excludes later times on that day.
        return date != null && !date.before(start) && !date.after(end);
    }
}
