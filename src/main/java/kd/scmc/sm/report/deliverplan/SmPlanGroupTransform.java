/*
 * Maps each grouped delivery plan row to itself plus one appended rate column. The column is named
 * finnishrate in getResultRowMeta and written at index getFieldCount, the matching slot.
 */
package kd.scmc.sm.report.deliverplan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * Adds the finish rate of each grouped row: actual quantity * 100 / planned quantity, two decimals
 * rounded half up; 0 when nothing is planned.
 */
public class SmPlanGroupTransform implements IDataXTransform {

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        return srcData.map(new MapFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public RowX map(RowX row) {
                RowMeta meta = getSourceRowMeta();
                BigDecimal plan = row.getBigDecimal(meta.getFieldIndex("plantodelivernum"));
                BigDecimal actual = row.getBigDecimal(meta.getFieldIndex("actualtodelivernum"));
                // Actual 7 of plan 8 gives 700 / 8 = 87.50, 1 of 3 gives 33.33, and 12 of 10 gives
                // 120.00, since nothing caps the rate. A null actual also yields 0, and that zero
                // keeps scale 2 like the computed rates.
                row.set(meta.getFieldCount(), plan == null || plan.signum() == 0 || actual == null
                        ? BigDecimal.ZERO.setScale(2)
                        : actual.multiply(BigDecimal.valueOf(100)).divide(plan, 2, RoundingMode.HALF_UP));
                return row;
            }

            @Override
            public RowMeta getResultRowMeta() {
                RowMeta meta = getSourceRowMeta();
                Field[] fields = Arrays.copyOf(meta.getFields(), meta.getFieldCount() + 1);
                fields[meta.getFieldCount()] = new Field("finnishrate", DataType.BigDecimalType);
                return new RowMeta(fields);
            }
        });
    }
}
