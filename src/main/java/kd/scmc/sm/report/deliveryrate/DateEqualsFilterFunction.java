package kd.scmc.sm.report.deliveryrate;

import java.util.Date;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

/**
 * Keeps the rows whose date field holds the given moment.
 */
public class DateEqualsFilterFunction extends FilterFunction {
    private static final long serialVersionUID = 1L;
    private final String field;
    private final Date date;

    public DateEqualsFilterFunction(String field, Date date) {
        this.field = field;
        this.date = date;
    }

    @Override
    public boolean test(RowX row) {
        Date value = row.getDate(getSourceRowMeta().getFieldIndex(field));
        // by time value: a Timestamp never equals a Date
        return value != null && value.getTime() == date.getTime();
    }
}
