/*
 * Builds the column lists, sort keys and date filters for a receivable gross-profit report that
 * combines verification rows with business rows. Most methods return a fresh array or comma-joined
 * string each call, starting from the shared base list fileds and then adding, removing or
 * aliasing columns. The verification side uses getVerifySelectors, getVerifyAlisFields and the
 * verification sort methods, and the business side uses the matching bus methods. getDateFilter
 * and getDateFilters turn a start and end date from the report filter into whole-day ranges, and
 * getDateFilters can also split a long range into several shorter ones.
 */
package kd.scmc.sm.report.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * 应收毛利报表功能函数类
 */
public class SalGrossProfitRptHelper {
    /**
     * Same field path as the second key in getVerifySort.
     */
    public static final String verifyDateField = "entry.e_billdate";
    /**
     * Base columns that all select lists start from; callers copy it into a new ArrayList before
     * changing it, so this list itself is never altered here.
     */
    private static List<String> fileds = Arrays.asList("id",
            "amount",
            "amountandtax",
            "auxpty",
            "salorg",
            "bizoperator",
            "customer",
            "taxrate",
            "exchangerate",
            "org",  //组织
            "material",
            "inventryid", // 分录ID
            "baseunit",
            "baseqty",
            "currency");

    /**
     * 需要求和的baseAlias. 不能重复
     */
    public static List<String> getSumFields() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List<String> sumFields = new ArrayList<>();
        sumFields.add("baseqty");
        sumFields.add("salamount");
        sumFields.add("taxsalamount");
        sumFields.add("actualcost");
        sumFields.add("salgrossprofit");
        sumFields.add("amount");
        sumFields.add("localverifyamt");
        sumFields.add("busamount");

        return sumFields;
    }

    /**
     * Base columns plus the group and cost columns.
     */
    public static String[] getVerGroupFields() {
        return getSelectFieldAdd("group", "unitcost", "actualcost");
    }

    /**
     * Like getVerGroupFields but also keeps the verified quantity and local verified amount as
     * columns.
     */
    public static String[] getBusGroupFields() {
        return getSelectFieldAdd("group", "unitcost", "actualcost", "verbaseqty", "localverifyamt");
    }

    public static String[] getIncludeSelectFields() {
        // List.remove(String) drops the first match only, and a value that is absent is ignored.
        ArrayList<String> list = new ArrayList<String>(fileds);
        list.remove("baseqty");
        list.remove("amount");
        list.remove("amountandtax");

        // The base quantity, amount and amount-with-tax are replaced by values taken from the
        // verification row. The cost is verified quantity times unit cost. Both prices divide by
        // verified quantity, and the CASE returns 0 when that quantity is 0 so the division is
        // never run. The business amount columns are set to a BigDecimal zero so these rows still
        // carry them. Example: verbaseqty 4, localverifyamt 100 and unitcost 20 give price 25 and
        // actualcost 80.
        list.add("verbaseqty baseqty");
        list.add("group");
        list.add("unitcost");
        list.add("verbaseqty * unitcost actualcost");
        list.add("(CASE verbaseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE localverifyamt / verbaseqty  END) price");
        list.add("(CASE verbaseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE localverifyamtandtax / verbaseqty  END) taxprice");
        list.add("localverifyamt");
        list.add("localverifyamtandtax");
        list.add("Cast(0 as BigDecimal) amount");
        list.add("Cast(0 as BigDecimal) amountandtax");
        list.add("Cast(0 as BigDecimal) busamount");
        list.add("Cast(0 as BigDecimal) busamountandtax");
        return list.toArray(new String[list.size()]);
    }

    public static String[] getIncludeSelectFields(boolean isEqualsQty) {
        // With false this is the same as the no-argument version.
        if (!isEqualsQty) return getIncludeSelectFields();

        ArrayList<String> list = new ArrayList<String>(fileds);
        list.remove("baseqty");
        list.remove("amount");
        list.remove("amountandtax");

        list.add("verbaseqty baseqty");
        list.add("group");
        list.add("unitcost");
        // The only difference from the other overload: actualcost is read as an existing column,
        // not worked out as verbaseqty * unitcost.
        list.add("actualcost");
        list.add("(CASE verbaseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE localverifyamt / verbaseqty  END) price");
        list.add("(CASE verbaseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE localverifyamtandtax / verbaseqty  END) taxprice");
        list.add("localverifyamt");
        list.add("localverifyamtandtax");
        list.add("Cast(0 as BigDecimal) amount");
        list.add("Cast(0 as BigDecimal) amountandtax");
        list.add("Cast(0 as BigDecimal) busamount");
        list.add("Cast(0 as BigDecimal) busamountandtax");
        return list.toArray(new String[list.size()]);
    }


    public static String getVerifySelectors() {
        // Each entry is "source expression alias". Later steps use the aliases, such as createtime
        // and verbaseqty, and not the entry.* paths.
        List<String> selectors = Arrays.asList(
                "entry.e_billdate createtime",
                "billentryid",
                "entry.e_billentryid verifyentryid",
                "entry.e_verifybaseqty verbaseqty",
                "entry.e_localverifyamt localverifyamt",
                "entry.e_verifyamount verifyamount",
                "entry.e_verifytaxamount localverifyamtandtax");
        return String.join(",", selectors);
    }

    public static String[] getVerifySortFields() {
        // These keys are aliases from getVerifySelectors, so this order applies after those
        // aliases exist. getVerifySort gives the same order using the source field paths.
        ArrayList<String> list = new ArrayList<String>();
        list.add("billentryid");
        list.add("createtime");

        return list.toArray(new String[list.size()]);
    }

    public static String getVerifySort() {
        return "billentryid,entry.e_billdate";
    }

    public static String[] getBusSortFields() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("bussrcentryid");
        list.add("bizdate");

        return list.toArray(new String[list.size()]);
    }

    public static String getBusSort() {
        return "entry.e_srcentryid,bizdate";
    }

    public static String[] getVerifyAlisFields() {
        ArrayList<String> list = new ArrayList<String>();
        // Turns createtime into text in the form yyyy-MM-dd, so rows from the same day compare
        // equal whatever their time.
        list.add("TO_CHAR(createtime, 'yyyy-MM-dd') createtime");
        list.add("billentryid");
        list.add("verifyentryid");
        list.add("verbaseqty");
        list.add("localverifyamt");
        list.add("localverifyamtandtax");

        return list.toArray(new String[list.size()]);
    }

    public static String getBusSelectors() {
        // entry.e_baseunitqty is selected twice, under the aliases baseqty and busqty.
        // bussrcentryid is the source entry id that getBusSortFields and getBusSort sort by first.
        List<String> selectors = Arrays.asList(
                "exchangerate",
                "quotation",
                "bizdate",
                "basecurrency.amtprecision amtprecision",
                "entry.e_actunitprice busprice",
                "entry.e_acttaxunitprice buspriceandtax",
                "entry.e_localamt busamount",
                "entry.e_reclocalamt busamountandtax",
                "entry.e_baseunitqty baseqty",
                "entry.e_quantity qty",
                "entry.e_baseunitqty busqty",
                "entry.e_unitcoefficient busrate",
                "entry.e_srcentryid bussrcentryid"

        );
        return String.join(",", selectors);
    }

    public static String[] getBusAlisFields() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("exchangerate");
        list.add("quotation");
        // As on the verification side, bizdate is turned into yyyy-MM-dd text.
        list.add("TO_CHAR(bizdate, 'yyyy-MM-dd') bizdate");
        list.add("amtprecision");
        list.add("busprice");
        list.add("buspriceandtax");
        list.add("busamount");
        list.add("busamountandtax");
        list.add("baseqty");
        list.add("qty");
        list.add("busqty");
        list.add("busrate");
        list.add("bussrcentryid");


        return list.toArray(new String[list.size()]);
    }

    /**
     * 不带billentryid的
     */
    public static String[] getSelectFieldAdd(String... Field) {
        // Field may be null or empty, and then just the base columns are returned. Duplicates are
        // not checked.
        ArrayList<String> list = new ArrayList<String>(fileds);

        if (Field != null && Field.length > 0) {
            for (String string : Field) {
                list.add(string);
            }
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * 带billentryid
     */
    public static String[] getSelectField_rightSet(String... field) {
        // A null argument gives null, not an empty array. Otherwise billentryid always comes
        // first, before the given fields, and fileds is not included.
        if (field == null) return null;
        ArrayList<String> list = new ArrayList<String>(1 + field.length);

        list.add("billentryid");
        if (field.length > 0) {
            for (String string : field) {
                list.add(string);
            }
        }

        return list.toArray(new String[list.size()]);
    }

    public static String[] getSelectFieldAddExclude(String[] Field, String excludeField) {
        // Adding happens before removing, so excludeField can also remove a column that was just
        // passed in Field.
        ArrayList<String> list = new ArrayList<String>(fileds);

        if (Field != null && Field.length > 0) {
            for (String string : Field) {
                list.add(string);
            }
        }

        // excludeField is a comma-separated list, and each name removes one occurrence. Spaces are
        // not trimmed, so "a, b" tries to remove " b".
        String[] removeFields = excludeField.split(",");

        for (String removeField : removeFields) {
            list.remove(removeField);
        }
        return list.toArray(new String[list.size()]);
    }

    public static QFilter getDateFilter(FilterInfo filterInfo, String prop, String startDateProp, String endDateProp) {
        // Gives one whole-day range from 00:00:00 on the start date to 23:59:59 on the end date.
        Date startDate = filterInfo.getDate(startDateProp);
        Date endDate = filterInfo.getDate(endDateProp);
        if (startDate != null) {
            QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(startDate, Boolean.FALSE));
            filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(endDate, Boolean.TRUE)));
            return filter;
        } else {
            // With no start date the always-true 1=1 filter is returned, so the query has no date
            // limit.
            return QFilter.of("1=1");
        }
    }

    public static QFilter[] getDateFilters(FilterInfo filterInfo, String prop, String startDateProp, String endDateProp) {
        // Gives the same range as getDateFilter, but as an array of filters that together cover
        // it.
        List<QFilter> resultFilter = new ArrayList<QFilter>(16);
        Date startDate = filterInfo.getDate(startDateProp);
        Date endDate = filterInfo.getDate(endDateProp);

        if (startDate != null) {
            // Both bounds are moved to whole-day times first. startLocalDate and endlocalDate,
            // used for the splitting below, are read in the system default zone.
            startDate = getStartOrEndDate(startDate, Boolean.FALSE);
            endDate = getStartOrEndDate(endDate, Boolean.TRUE);
            //获取月份
            Instant instantStart = startDate.toInstant();
            ZoneId zone = ZoneId.systemDefault();
            LocalDateTime localDateTimeStart = LocalDateTime.ofInstant(instantStart, zone);
            LocalDate startLocalDate = localDateTimeStart.toLocalDate();
            int startMonth = startLocalDate.getMonth().getValue();
            int startYear = startLocalDate.getYear();
            Instant instantEnd = endDate.toInstant();
            LocalDateTime localDateTimeEnd = LocalDateTime.ofInstant(instantEnd, zone);
            LocalDate endlocalDate = localDateTimeEnd.toLocalDate();
            int endMonth = endlocalDate.getMonth().getValue();
            int endYear = endlocalDate.getYear();

            //开始日期与结束日期不在同一年内
            if (startYear != endYear) {
                // Each segment runs from startLocalDate to the last day of the month that is
                // dividePeriod months later, so it can cover up to four calendar months. Example:
                // a start on day 10 of month M gives a segment that ends on the last day of month
                // M+3, and the next segment starts on day 1 of month M+4.
                int dividePeriod = 3;
                //拆分起始日期不晚于查询结束日期时继续拆分
                while (startLocalDate.isBefore(endlocalDate) || startLocalDate.isEqual(endlocalDate)) {
                    // Turns the current segment start back into a Date at midnight in the default
                    // zone, to use as the lower bound.
                    startDate = Date.from(startLocalDate.atStartOfDay()
                            .atZone(ZoneId.systemDefault())
                            .toInstant());
                    QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(startDate, Boolean.FALSE));
                    //以3个月为依据，将周期拆分
                    LocalDate periodEndDate = startLocalDate.plusMonths(dividePeriod);
                    periodEndDate = periodEndDate.with(TemporalAdjusters.lastDayOfMonth());
                    //根据拆分后的结束时间与查询结束时间比对，拆分是否结束
                    if (periodEndDate.isBefore(endlocalDate)) {  //拆分未结束
                        // Each LocalDate bound is turned into a Date at midnight in the default
                        // zone, the zone in which getStartOrEndDate sets the hours.
                        filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(periodEndDate.atStartOfDay(zone).toInstant()), Boolean.TRUE)));
                        resultFilter.add(filter);
                    } else {  //拆分结束
                        // The last segment is cut at the real query end date and not at a month
                        // end.
                        filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(endlocalDate.atStartOfDay(zone).toInstant()), Boolean.TRUE)));
                        resultFilter.add(filter);
                        break;
                    }

                    //下一段从本段结束日期的次日开始
                    startLocalDate = periodEndDate.plusDays(1);
                }
            } else {

                //开始日期月份与结束日期月份相同，只需一条filter
                if (startMonth == endMonth) {
                    // Start and end are in the same year and month, so one range is enough.
                    QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(startDate, Boolean.FALSE));
                    filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(endDate, Boolean.TRUE)));
                    resultFilter.add(filter);
                    //开始日期月份与结束日期月份不同，至少需要两条filter，如果中间隔至少一个月，每一个月至少需要一条filter
                } else {
                    LocalDate midDivideDate = null;
                    // Example in one year: day 15 of month 3 to day 10 of month 6 gives four
                    // filters, 3/15–3/31, 4/1–4/30, 5/1–5/31 and 6/1–6/10. This loop only works
                    // because startMonth is not greater than endMonth within one year.
                    for (int i = startMonth; i <= endMonth; i++) {
                        //初始日期月份
                        if (i == startMonth) {
                            QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(startDate, Boolean.FALSE));
                            //获取开始月的末日
                            midDivideDate = startLocalDate.with(TemporalAdjusters.lastDayOfMonth());
                            filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(midDivideDate.atStartOfDay(zone).toInstant()), Boolean.TRUE)));
                            resultFilter.add(filter);
                            // midDivideDate now holds the first day of the next month, ready for
                            // the middle-month branch.
                            midDivideDate = midDivideDate.plusDays(1);
                            //结束日期月份
                        } else if (i == endMonth) {
                            //获取结束月的首日
                            LocalDate startDayOfEndMonth = endlocalDate.with(TemporalAdjusters.firstDayOfMonth());
                            QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(startDayOfEndMonth.atStartOfDay(zone).toInstant()), Boolean.FALSE));
                            filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(endDate, Boolean.TRUE)));
                            resultFilter.add(filter);
                            //中间月份处理
                        } else {
                            //如果有历经月份，说明开始时间与结束时间跨度超过两个月
                            if (midDivideDate != null) {
                                // midDivideDate is always day 1 of a month here, so plusMonths(1)
                                // moves it to day 1 of the following month. The Calendar branch
                                // below is used only when midDivideDate is still null.
                                QFilter filterX = getMidFilterX(prop, midDivideDate);
                                resultFilter.add(filterX);
                                midDivideDate = midDivideDate.plusMonths(1);
                            } else {
                                //初始化历经月对象
                                Calendar midYearAndMonth = Calendar.getInstance();
                                // The Calendar keeps the current time of day from getInstance, but
                                // getMidFilter only uses the date part.
                                midYearAndMonth.set(Calendar.YEAR, startYear);
                                midYearAndMonth.set(Calendar.MONTH, i - 1);
                                midYearAndMonth.set(Calendar.DAY_OF_MONTH, 1);
                                //获取中间月filter
                                QFilter filter = getMidFilter(prop, zone, midYearAndMonth);
                                resultFilter.add(filter);
                            }
                        }
                    }
                }
            }
            // The filters come in date order and do not overlap. Each one goes from 00:00:00 on
            // one day to 23:59:59 on a later or the same day.
            return resultFilter.toArray(new QFilter[resultFilter.size()]);
        } else {
            return new QFilter[]{QFilter.of("1=1")};
        }
    }

    private static QFilter getMidFilter(String prop, ZoneId zone, Calendar midYearAndMonth) {
        // The Calendar is turned into a LocalDate in the given zone. The filter then covers that
        // whole month, from its first day to its last day.
        Date midDate = midYearAndMonth.getTime();
        Instant instantMid = midDate.toInstant();
        LocalDateTime localDateTimeMid = LocalDateTime.ofInstant(instantMid, zone);
        LocalDate midLocalDate = localDateTimeMid.toLocalDate();
        //获取历经月的首日
        LocalDate startDayOfMidMonth = midLocalDate.with(TemporalAdjusters.firstDayOfMonth());
        QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(startDayOfMidMonth.atStartOfDay(zone).toInstant()), Boolean.FALSE));
        //获取历经月的末日
        LocalDate lastDayOfMidMonth = midLocalDate.with(TemporalAdjusters.lastDayOfMonth());
        filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(lastDayOfMidMonth.atStartOfDay(zone).toInstant()), Boolean.TRUE)));
        return filter;
    }

    private static QFilter getMidFilterX(String prop, LocalDate midLocalDate) {

        //获取历经月的首日
        LocalDate startDayOfMidMonth = midLocalDate.with(TemporalAdjusters.firstDayOfMonth());
        // Does the same job as getMidFilter, but takes a LocalDate directly and always uses the
        // system default zone.
        QFilter filter = new QFilter(prop, ">=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(startDayOfMidMonth.atStartOfDay(ZoneId.systemDefault()).toInstant()), Boolean.FALSE));
        //获取历经月的末日
        LocalDate lastDayOfMidMonth = midLocalDate.with(TemporalAdjusters.lastDayOfMonth());
        filter.and(new QFilter(prop, "<=", SalGrossProfitRptHelper.getStartOrEndDate(Date.from(lastDayOfMidMonth.atStartOfDay(ZoneId.systemDefault()).toInstant()), Boolean.TRUE)));
        return filter;
    }

    /**
     * 获取时间控件日期查询对应的开始或结束日期(00:00:00 或 23:59:59)
     */
    public static Date getStartOrEndDate(Date date, Boolean isEnd) {
        // The Calendar uses the default zone and locale, so hours are set in local time. The
        // Boolean is unboxed for the if test.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }

        //去掉时间的毫秒数
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = formatter.format(cal.getTime());
        try {
            Date dateNew = formatter.parse(dateStr);
            return dateNew;

        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static String getResultSelector() {
        // Output column order of the report result, joined with commas. Several of these, such as
        // salamount, salgrossprofit and salgrossprofitrate, are not built anywhere in this class.
        List<String> selectors = Arrays.asList(
                "org",
                "salorg",
                "customer",
                "bizoperator",
                "group",
                "material",
                "auxpty",
                "baseunit",
                "baseqty",
                "currency",
                "price",
                "taxprice",
                "salamount",
                "taxsalamount",
                "unitcost",
                "actualcost",
                "unitgrossprofit",
                "salgrossprofit",
                "localverifyamt",
                "busamount",
                "amount",
                "salgrossprofitrate"
        );

        return String.join(",", selectors);
    }
}
