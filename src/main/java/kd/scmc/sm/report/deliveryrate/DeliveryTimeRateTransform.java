/*
 * Reshapes raw delivery rows into one row per customer, organization, sales group and salesperson,
 * carrying five counts and the delivery timeliness rate. Rows first pass through two reduce steps
 * that take the start and end dates from the report context, trimmed to whole days. The rows are
 * then split three ways: rows inside the date range supply the due-order count, rows whose
 * delivery date is today supply the today count, and all rows supply the overdue, on-time and over
 * counts. Each part is summed per key and padded with zero columns by sum so that the three share
 * one layout. The parts are unioned, summed again per key, stripped of all-zero rows, given the
 * rate and ordered by customer.
 */
package kd.scmc.sm.report.deliveryrate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

public class DeliveryTimeRateTransform implements IDataXTransform {

    private ReportDataCtx ctx;
    /**
     * The five count columns that every partial sum must carry before the union; sum adds any of
     * them that are missing as integer zeros.
     */
    private static String[] allFields = new String[]{"overduenum", "ontimenum", "overnum", "todaynum", "expireordernum"};

    public DeliveryTimeRateTransform(ReportDataCtx ctx) {
        this.ctx = ctx;
    }

    @Override
    public DataSetX doTransform(DataSetX srcData) {
        // When any required column is missing, the data is returned untouched rather than failing.
        if (hasField(srcData.getRowMeta(), new String[]{"customer", "customername", "org", "deliverydate", "expireordernum", "todaynum", "overduenum", "ontimenum", "overnum", "operatorgroup", "operator"})) {
            Date startDate = getStartDate((Date) ctx.getParam("startdate"));
            Date endDate = getEndDate((Date) ctx.getParam("enddate"));
            srcData = srcData.reduceGroup(new DeliveryMaxTimeFunction()).reduceGroup(new DeliverNumberFunction(startDate, endDate));
            // 进入时间段的出库单,expireordernum
            DataSetX expire = srcData.filter(new DateRangeFilterFunction("deliverydate", startDate, endDate));
            DataSetX expireNum = sum(expire, new String[]{"customer", "customername", "org", "operatorgroup", "operator"}, new String[]{"expireordernum"});
            // 进入今日的出库单,todaynum
            // 交货日期等于今天 00:00:00 的行
            DataSetX today = srcData.filter(new DateEqualsFilterFunction("deliverydate", getDate(TimeServiceHelper.today())));
            DataSetX todayNum = sum(today, new String[]{"customer", "customername", "org", "operatorgroup", "operator"}, new String[]{"todaynum"});
            // 其他,overduenum ontimenum overnum
            DataSetX overDueNum = sum(srcData, new String[]{"customer", "customername", "org", "operatorgroup", "operator"}, new String[]{"overduenum", "ontimenum", "overnum"});

            // union起来
            DataSetX union = expireNum.union(todayNum).union(overDueNum)
                    .groupBy(new String[]{"customer", "customername", "org", "operatorgroup", "operator"})
                    .sum("expireordernum")
                    .sum("todaynum")
                    .sum("overduenum")
                    .sum("ontimenum")
                    .sum("overnum");
            // 过滤全是0的行
            union = union.filter("overduenum!=0 or ontimenum!=0 or overnum!=0 or todaynum!=0 or expireordernum!=0");
            // reduceGroup方式计算交货及时率
            DataSetX result = union.reduceGroup(new DeliveryTimeRateFunction());
            return result.orderBy(new String[]{"customer"});
        } else {
            return srcData;
        }
    }

    /**
     * Groups by the key columns and sums the named columns: the first sum starts on the grouper,
     * and later ones chain onto its result. Count columns that were not summed are then added as
     * constant integer zeros. For example, sum with only "expireordernum" adds overduenum,
     * ontimenum, overnum and todaynum as 0. The final select fixes the column order so that the
     * three partial sets line up column for column in the union.
     */
    private DataSetX sum(DataSetX dataSetX, String[] groupBy, String[] sum) {
        List<String> needFields = new ArrayList<>();
        Grouper grouper = dataSetX.groupBy(groupBy);
        for (int i = 0; i < sum.length; i++) {
            dataSetX = i == 0 ? grouper.sum(sum[i]) : dataSetX.sum(sum[i]);
        }
        List<String> list = new ArrayList<>(groupBy.length + sum.length);
        for (String g : groupBy) {
            list.add(g);
        }
        for (String s : sum) {
            list.add(s);
        }
        // 补齐数字列
        for (String field : allFields) {
            if (!list.contains(field)) {
                needFields.add(field);
            }
        }
        // 添加字段
        if (needFields.size() > 0) {
            Field[] fields = new Field[needFields.size()];
            Object[] values = new Object[needFields.size()];
            for (int i = 0; i < needFields.size(); i++) {
                String name = needFields.get(i);
                fields[i] = new Field(name, DataType.IntegerType);
                values[i] = 0;
            }
            dataSetX = dataSetX.addFields(fields, values);
        }
        // 对齐字段
        return dataSetX.select(new String[]{"customer", "customername", "org", "overduenum", "ontimenum", "overnum", "todaynum", "expireordernum", "operatorgroup", "operator"});
    }

    /**
     * Moves a date to midnight of the same day, for example a time of 14:35:20.500 becomes
     * 00:00:00.000. Both the 12-hour and 24-hour hour fields are cleared.
     */
    private Date getDate(Date date) {
        Calendar cal = Calendar.getInstance();
        // 将Date值对象放到cal中
        cal.setTime(date);
        // 设置小时数为0
        cal.set(Calendar.HOUR, 0);
        // 设置24小时数为0
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // 设置分钟数为0
        cal.set(Calendar.MINUTE, 0);
        // 设置秒为0
        cal.set(Calendar.SECOND, 0);
        // 设置毫秒为0
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns false as soon as one name is absent from the row layout. The code relies on getField
     * returning null when the second argument is false.
     */
    private boolean hasField(RowMeta rowMeta, String[] fields) {
        for (String field : fields) {
            Field metaField = rowMeta.getField(field, false);
            if (metaField == null) {
                return false;
            }
        }
        return true;
    }

    private Date getStartDate(Date date) {
        return getDate(date);
    }

    /**
     * Gives 23:59:59 on the day of the given date, with zero milliseconds, by formatting the day
     * and parsing it back with that time appended. A parse failure becomes a KDBizException
     * instead of being ignored.
     */
    private Date getEndDate(Date date) {
        Date endDate = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(date) + " 23:59:59";
        try {
            endDate = sdf1.parse(format);
            return endDate;
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }

}
