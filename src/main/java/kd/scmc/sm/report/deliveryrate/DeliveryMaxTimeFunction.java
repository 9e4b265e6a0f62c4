package kd.scmc.sm.report.deliveryrate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.algox.RowX;

/**
 * Gives each sales order row the latest business date of the sales out rows drawn from it (biztime,
 * null while nothing went out). Out rows come from the out bill block: they carry no customer, their
 * entryid is the order row they come from and their deliverydate the out bill's business date. Only
 * the order rows are kept.
 */
public class DeliveryMaxTimeFunction extends ReduceGroupFunction {
    private static final long serialVersionUID = 1L;

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        RowMeta meta = getSourceRowMeta();
        int customer = meta.getFieldIndex("customer");
        int entry = meta.getFieldIndex("entryid");
        int date = meta.getFieldIndex("deliverydate");
        Map<Object, Date> maxTimes = new HashMap<>();
        List<RowX> orderRows = new ArrayList<>();
        for (RowX row : rows) {
            if (row.get(customer) != null) {
                orderRows.add(row);
            } else if (row.getDate(date) != null) {
                maxTimes.merge(row.get(entry), row.getDate(date), (a, b) -> a.after(b) ? a : b);
            }
        }
        for (RowX row : orderRows) {
            row.set(meta.getFieldCount(), maxTimes.get(row.get(entry)));
            collector.collect(row);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        Field[] fields = Arrays.copyOf(getSourceRowMeta().getFields(), getSourceRowMeta().getFieldCount() + 1);
        fields[fields.length - 1] = new Field("biztime", DataType.TimestampType);
        return new RowMeta(fields);
    }
}
