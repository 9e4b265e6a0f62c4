/*
 * Computes each sales order row's unit prices and ranks its local price against the filtered rows
 * of the same material. doTransform derives the two prices, then builds per-material maximum,
 * minimum and weighted average tables from those same price rows and left-joins them back one at a
 * time. It loads every currency's price precision into a map that CompareFunction uses to round
 * and classify each row. The three record price columns are dropped before the result is returned.
 */
package kd.scmc.pms.report.saleshistoricalprice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.MapFunction;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * 历史价格转换：每行算出历史价格（结算币种，含税金额/数量）与历史价格（本位币，本位币含税金额/基本数量），
 * 再与同一物料的历史最高、最低、平均价格（本位币，平均价按数量加权）比较，得出比较结果 compare：
 * A 历史最高，B 历史最低，C 等于平均价，D 高单价，E 低单价。数量或金额为 0 的行不参与，
 * 历史价格（结算币种）四舍五入为 0 的行不列出。
 */
public class SalHistPriceTransform implements IDataXTransform {

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // Removes the three output names from the incoming fields, so a source that already
        // carries them does not get them twice.
        List<String> priceFields = new ArrayList<>(Arrays.asList(srcData.getRowMeta().getFieldNames()));
        priceFields.removeAll(Arrays.asList("historyprice", "curhistoryprice", "compare"));
        // Snapshot of the plain source fields, taken before the computed prices are appended; it
        // seeds the join field lists below.
        String[] srcFields = priceFields.toArray(new String[0]);
        priceFields.add("amountandtax / qty as historyprice");
        priceFields.add("curamountandtax / baseqty as curhistoryprice");
        // The filter runs before the divisions: a zero qty or baseqty would divide by zero, and
        // rows with zero local amount stay out of the history and the averages.
        DataSetX prices = srcData.filter("qty <> 0 and baseqty <> 0 and curamountandtax <> 0")
                .select(priceFields.toArray(new String[0]));

        String[] material = new String[] { "material" };
        DataSetX high = prices.groupBy(material).max("curhistoryprice")
                .select(new String[] { "material", "curhistoryprice as recordhighprice" });
        DataSetX low = prices.groupBy(material).min("curhistoryprice")
                .select(new String[] { "material", "curhistoryprice as recordlowprice" });
        // Weighted rather than a mean of prices: rows with 10 for 1 unit and 200 for 10 units give
        // 210 / 11 = 19.09, where a plain mean of their prices would be 15.
        DataSetX avg = prices.groupBy(material).sum("curamountandtax").sum("baseqty")
                .select(new String[] { "material", "curamountandtax / baseqty as recordavgprice" });

        List<String> fields = new ArrayList<>(Arrays.asList(srcFields));
        fields.add("historyprice");
        fields.add("curhistoryprice");
        // Each join keeps the running field list and picks one new column. The list grows only
        // after the join that produces that column, so no later select names a column its left
        // side lacks.
        DataSetX withHigh = prices.join(high, JoinType.LEFT).on("material", "material")
                .select(fields.toArray(new String[0]), new String[] { "recordhighprice" });
        fields.add("recordhighprice");
        DataSetX withLow = withHigh.join(low, JoinType.LEFT).on("material", "material")
                .select(fields.toArray(new String[0]), new String[] { "recordlowprice" });
        fields.add("recordlowprice");
        DataSetX withAvg = withLow.join(avg, JoinType.LEFT).on("material", "material")
                .select(fields.toArray(new String[0]), new String[] { "recordavgprice" });

        Map<Long, Integer> pricePrecisions = new HashMap<>();
        // All currencies are read (condition 1=1), so any currency or settlement currency on a row
        // can be looked up by its id.
        Map<Object, DynamicObject> currencies = BusinessDataServiceHelper.loadFromCache("bd_currency",
                "id,priceprecision", new QFilter[] { QFilter.of("1=1") });
        for (DynamicObject currency : currencies.values()) {
            pricePrecisions.put(currency.getLong("id"), currency.getInt("priceprecision"));
        }
        // The zero filter runs after map, so it sees historyprice already rounded: 0.004 at
        // precision 2 becomes 0.00 and the row is dropped.
        return withAvg.map(new CompareFunction(pricePrecisions))
                .removeFields(new String[] { "recordhighprice", "recordlowprice", "recordavgprice" })
                .filter("historyprice <> 0");
    }

    /**
     * 按币种单价精度（缺省 2 位）四舍五入后比较：本位币价格用本位币精度，结算币种价格用结算币种精度。
     */
    private static class CompareFunction extends MapFunction {

        private static final long serialVersionUID = 1L;

        private final Map<Long, Integer> pricePrecisions;

        CompareFunction(Map<Long, Integer> pricePrecisions) {
            this.pricePrecisions = pricePrecisions;
        }

        @Override
        public RowX map(RowX row) {
            RowMeta meta = getSourceRowMeta();
            int pricePrecision = precision(row.getLong(meta.getFieldIndex("currency")));
            int settlePrecision = precision(row.getLong(meta.getFieldIndex("settlecurrency")));
            // The local price and all three record prices are rounded to the same precision, so C
            // means equal as displayed, not equal in every digit.
            BigDecimal curHistoryPrice = scale(row, meta, "curhistoryprice", pricePrecision);
            BigDecimal high = scale(row, meta, "recordhighprice", pricePrecision);
            BigDecimal low = scale(row, meta, "recordlowprice", pricePrecision);
            BigDecimal avg = scale(row, meta, "recordavgprice", pricePrecision);
            row.set(meta.getFieldIndex("curhistoryprice"), curHistoryPrice);
            row.set(meta.getFieldIndex("historyprice"), scale(row, meta, "historyprice", settlePrecision));
            String compare;
            // The order of checks decides ties. A material with only one row has price, high, low
            // and average all equal, and gets C. With high 12, low 8 and average 10, a price of 12
            // gives A, 8 gives B, 11 gives D and 9 gives E.
            if (curHistoryPrice.compareTo(avg) == 0) {
                compare = "C";
            } else if (curHistoryPrice.compareTo(high) >= 0) {
                compare = "A";
            } else if (curHistoryPrice.compareTo(low) <= 0) {
                compare = "B";
            } else if (curHistoryPrice.compareTo(avg) > 0) {
                compare = "D";
            } else {
                compare = "E";
            }
            // getFieldCount is one past the last source field, which is the slot getResultRowMeta
            // adds for compare.
            row.set(meta.getFieldCount(), compare);
            return row;
        }

        /**
         * A null id finds no entry, so it also gets 2.
         */
        private int precision(Long currencyId) {
            Integer precision = pricePrecisions.get(currencyId);
            return precision == null ? 2 : precision;
        }

        /**
         * The field must hold a value. HALF_UP rounds 2.345 at precision 2 to 2.35.
         */
        private static BigDecimal scale(RowX row, RowMeta meta, String field, int precision) {
            return row.getBigDecimal(meta.getFieldIndex(field)).setScale(precision, BigDecimal.ROUND_HALF_UP);
        }

        @Override
        public RowMeta getResultRowMeta() {
            List<Field> fields = new ArrayList<>(Arrays.asList(getSourceRowMeta().getFields()));
            fields.add(new Field("compare", DataType.StringType));
            return new RowMeta(fields.toArray(new Field[0]));
        }
    }
}
