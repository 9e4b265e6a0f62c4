/*
 * Appends delivertimerate to every row of each group, one output row per input row. The value is
 * written at index getFieldCount, the slot getResultRowMeta adds after the source fields.
 */
package kd.scmc.sm.report.deliveryrate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.algox.RowX;

/**
 * Adds the delivery time rate of each row: ontimenum * 100 / expireordernum, two decimals rounded
 * half up (2 of 3 gives 66.67); 0 when no order is due.
 */
public class DeliveryTimeRateFunction extends ReduceGroupFunction {
    private static final long serialVersionUID = 1L;

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        RowMeta meta = getSourceRowMeta();
        for (RowX row : rows) {
            BigDecimal onTime = row.getBigDecimal(meta.getFieldIndex("ontimenum"));
            // Both counts must be non-null. Nothing caps the rate, so an ontimenum above
            // expireordernum gives more than 100.
            BigDecimal due = row.getBigDecimal(meta.getFieldIndex("expireordernum"));
            // The zero case keeps scale 2, matching the computed rates.
            BigDecimal rate = due.signum() == 0 ? BigDecimal.ZERO.setScale(2)
                    : onTime.multiply(BigDecimal.valueOf(100)).divide(due, 2, RoundingMode.HALF_UP);
            row.set(meta.getFieldCount(), rate);
            collector.collect(row);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        Field[] fields = Arrays.copyOf(getSourceRowMeta().getFields(), getSourceRowMeta().getFieldCount() + 1);
        fields[fields.length - 1] = new Field("delivertimerate", DataType.BigDecimalType);
        return new RowMeta(fields);
    }
}
