/*
 * Works on the delivery plan data set in two steps. A filter keeps only rows with bill status C
 * and row terminate status A. An anonymous MapFunction then appends ontimenum and overduenum after
 * the source fields, matching the two fields its getResultRowMeta adds.
 */
package kd.scmc.sm.report.deliverplan;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * Keeps the delivery plan rows of audited orders whose row is not terminated, and splits each row's
 * actual quantity into the part delivered by the planned date (ontimenum) and the part delivered
 * after it (overduenum).
 */
public class SmDeliverTransform implements IDataXTransform {

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        return srcData.filter("billstatus = 'C' and rowterminatestatus = 'A'").map(new MapFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public RowX map(RowX row) {
                RowMeta meta = getSourceRowMeta();
                BigDecimal actQty = row.getBigDecimal(meta.getFieldIndex("actualtodelivernum"));
                Date planDate = row.getDate(meta.getFieldIndex("plandeliverydate"));
                Date actDate = row.getDate(meta.getFieldIndex("actdeliverydate"));
                // A missing actual quantity counts as 0, so both new columns become 0.
                BigDecimal done = actQty == null ? BigDecimal.ZERO : actQty;
                // The split is all or nothing. Actual 50 delivered one day after plan gives
                // ontimenum 0 and overduenum 50; delivered on or before plan, it gives 50 and 0.
                // No actual date puts everything in overduenum. A row needs a plan date whenever
                // it has an actual date, and the check compares full timestamps.
                BigDecimal onTime = actDate != null && !actDate.after(planDate) ? done : BigDecimal.ZERO;
                row.set(meta.getFieldCount(), onTime);
                row.set(meta.getFieldCount() + 1, done.subtract(onTime));
                return row;
            }

            @Override
            public RowMeta getResultRowMeta() {
                RowMeta meta = getSourceRowMeta();
                Field[] fields = Arrays.copyOf(meta.getFields(), meta.getFieldCount() + 2);
                fields[meta.getFieldCount()] = new Field("ontimenum", DataType.BigDecimalType);
                fields[meta.getFieldCount() + 1] = new Field("overduenum", DataType.BigDecimalType);
                return new RowMeta(fields);
            }
        });
    }
}
