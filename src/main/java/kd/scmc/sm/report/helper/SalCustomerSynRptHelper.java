/*
 * Builds the data source query for a customer sales report: the selected fields, with computed
 * delivery and receipt amounts, and filters from the report FilterInfo. The filters cover one
 * sales organization, a whole-day business date range and optional customers. getFilters relies on
 * getStartOrEndDate to widen dates to day boundaries and on getBaseDataPkIds to read customer
 * keys.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

public class SalCustomerSynRptHelper {
		
	private SalCustomerSynRptHelper(){}
		
	/**
	 * 获取数据源 查询字段。
	 */
	public static  String getSelectField(){
		// Fields are joined with commas into one select string; aliases such as lastsaldate,
		// salamount, deliveramount and receiveamount name the result columns.
		List<String> selectorSet = new ArrayList<>();
		selectorSet.add("org");
		selectorSet.add("bizdate as lastsaldate");
		selectorSet.add("customer");
		selectorSet.add("customer.name as customername");
		selectorSet.add("currency");
		selectorSet.add("billentry.curamountandtax as salamount");
		// Scales curamountandtax by invqty over qty, so qty 10, invqty 4 and amount 500 give 200;
		// a zero qty yields 0 instead of dividing by zero.
		selectorSet.add("case when (billentry.qty = 0) then 0 else (billentry.invqty / billentry.qty) * billentry.curamountandtax end as deliveramount");
		selectorSet.add("exchangerate");
		// The entry's aramount is multiplied by the bill's exchangerate.
		selectorSet.add("billentry.aramount * exchangerate as receiveamount");
		
		return String.join(",",selectorSet);
	}
	
	/**
	 * 生成查询条件s
	 */
	public static List<QFilter> getFilters(FilterInfo filterInfo){
    	List<QFilter> filters = new ArrayList<>();
    	
        //销售组织  
    	DynamicObject org =filterInfo.getDynamicObject("orgfield");
		// orgfield is required here, because a missing organization fails on getPkValue.
		filters.add(new QFilter("org","=",org.getPkValue()));
		//开始日期
		Date startDate = filterInfo.getDate("startdate");
		// The start is moved to 00:00:00.000 and the end to 23:59:59.999, so both bounds cover whole
		// days inclusively.
		filters.add(new QFilter("bizdate", ">=" , getStartOrEndDate(startDate,false)));

		//结束日期
		Date endDate = filterInfo.getDate("enddate");
		filters.add(new QFilter("bizdate", "<=" , getStartOrEndDate(endDate,true)));		
		
		//客户  bd_customer
		DynamicObjectCollection cusColl = filterInfo.getDynamicObjectCollection("customerfield");
		//筛选客户，非必录
		if(cusColl !=null && cusColl.size() > 0){
			List<Long> cusList = new ArrayList<>(16);
			List<String> cuss = getBaseDataPkIds(cusColl);
			for (int i = 0; i < cuss.size(); i++) {
				// Customer keys must be numeric, since their string form is parsed back to Long.
				cusList.add(Long.parseLong(cuss.get(i)));
			}
    		filters.add(new QFilter("customer", "in", cusList));
    	}
		return filters;
	}
	/*
	//获取开始日期或结束日期
	 * @param date 日期 
	 * @param isEnd 是否开始或结束日期, true : enddate , false : startdate
	 * @return date
	 */
	public static Date getStartOrEndDate(Date date , boolean isEnd) {
		// Uses the default time zone and keeps the date part while resetting the time fields; a
		// null date fails in setTime.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if(isEnd){
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
		}else{
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		return cal.getTime();
	}

	/**
	 * 获取 基础资料的  pk id
	 * @return List<String>
	 */
	public static List<String> getBaseDataPkIds(DynamicObjectCollection col) {
		// Null or empty input gives an empty list; otherwise each row's primary key is converted
		// with toString.
		if(col == null || col.size() < 1) {
			return new ArrayList<>();
		}
		List<String> pkIds = new ArrayList<>(col.size());
		DynamicObject baseData = null;
		for (int i = 0; i < col.size(); i++) {
			baseData  = col.get(i);
			pkIds.add(baseData.getPkValue().toString());
		}
		return pkIds;
	}

	
	
}
