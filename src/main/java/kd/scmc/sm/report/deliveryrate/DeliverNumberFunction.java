package kd.scmc.sm.report.deliveryrate;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.ReduceGroupFunction;
import kd.bos.algox.RowX;

/**
 * Counts each order row once as an order (expireordernum, todaynum; the transform's date filters pick
 * the rows that count) and, when its delivery date lies in the range, once as overdue (open, not all
 * out), on time or late. A row is done when all went out, the row is closed or terminated, or the
 * bill is closed; done rows whose latest out date (biztime) is not after the delivery date are on
 * time, later ones late. A closed bill with nothing out counts as on time.
 */
public class DeliverNumberFunction extends ReduceGroupFunction {
    private static final long serialVersionUID = 1L;
    private final Date start;
    private final Date end;

    public DeliverNumberFunction(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        RowMeta meta = getSourceRowMeta();
        for (RowX row : rows) {
            Date deliveryDate = row.getDate(meta.getFieldIndex("deliverydate"));
            Date bizTime = row.getDate(meta.getFieldIndex("biztime"));
            BigDecimal qty = row.getBigDecimal(meta.getFieldIndex("qty"));
            BigDecimal invQty = row.getBigDecimal(meta.getFieldIndex("invqty"));
            String rowClose = row.getString(meta.getFieldIndex("rowclosestatus"));
            String rowTerminate = row.getString(meta.getFieldIndex("rowterminatestatus"));
            String close = row.getString(meta.getFieldIndex("closestatus"));
            boolean inRange = !deliveryDate.before(start) && !deliveryDate.after(end);
            boolean allOut = invQty.compareTo(qty) >= 0;
            boolean done = allOut || "B".equals(rowClose) || "B".equals(rowTerminate) || "B".equals(close);
            boolean overdue = !allOut && "A".equals(rowClose) && "A".equals(rowTerminate) && "A".equals(close);
            boolean onTime = done && bizTime != null && !deliveryDate.before(bizTime)
                    || "B".equals(close) && invQty.signum() == 0;
            boolean late = done && bizTime != null && deliveryDate.before(bizTime);
            row.set(meta.getFieldIndex("expireordernum"), 1);
            row.set(meta.getFieldIndex("todaynum"), 1);
            row.set(meta.getFieldIndex("overduenum"), inRange && overdue ? 1 : 0);
            row.set(meta.getFieldIndex("ontimenum"), inRange && onTime ? 1 : 0);
            row.set(meta.getFieldIndex("overnum"), inRange && late ? 1 : 0);
            collector.collect(row);
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return getSourceRowMeta();
    }
}
