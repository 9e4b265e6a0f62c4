/*
 * Supplies the query fields, filters and report-column helpers for sales ranking reports. Each
 * get...Field method returns a comma-joined select string for one ranking dimension: material,
 * customer, operator group, department or operator. The non-material ones alias the line amount as
 * curtotalallamount and include currency. getFilters always requires an organization and a date
 * range. The remaining helpers hide report columns by field key and work out which sales operator
 * groups apply for a user and an organization.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class SalRankRptHelper {

	/**
	 * Material-level select list. Quantity is the base quantity in the base unit, aliased qty and
	 * unit, so quantities share one unit for each material.
	 */
	public static String getSelectField() {

		List<String> selectorSet = new ArrayList<String>();
		selectorSet.add("billentry.material.masterid.id as material");
		selectorSet.add("billentry.material.masterid.name as materialname");
		selectorSet.add("billentry.material.masterid.modelnum as modelnum");
		selectorSet.add("billentry.baseqty as qty"); // 销售数量
		selectorSet.add("curtotalallamount");
		selectorSet.add("billentry.curamountandtax as materialamount");
		selectorSet.add("currency"); // 币别
		selectorSet.add("billentry.baseunit as unit"); // 单位

		return String.join(",", selectorSet);

	}

	/**
	 * For customer ranking, each order line's curamountandtax is exposed under the alias
	 * curtotalallamount, so per-customer totals have to be summed from line rows.
	 */
	public static String getCustomerField() {

		List<String> selectorSet = new ArrayList<String>();
		selectorSet.add("customer");
		selectorSet.add("customer.name as customername");
		selectorSet.add("billentry.curamountandtax as curtotalallamount");
		selectorSet.add("currency"); // 币别
		return String.join(",", selectorSet);

	}

	public static String getOperatorGroupField() {

		List<String> selectorSet = new ArrayList<String>();
		selectorSet.add("operatorgroup");
		selectorSet.add("operatorgroup.name as operatorgroupname");
		selectorSet.add("billentry.curamountandtax as curtotalallamount");
		selectorSet.add("currency"); // 币别
		return String.join(",", selectorSet);

	}

	public static String getDeptField() {

		List<String> selectorSet = new ArrayList<String>();
		selectorSet.add("dept");
		selectorSet.add("dept.name as deptname");
		selectorSet.add("billentry.curamountandtax as curtotalallamount");
		selectorSet.add("currency"); // 币别
		return String.join(",", selectorSet);

	}
	
	/**
	 * Selects the operator group name next to the operator, so each operator row also shows its
	 * group.
	 */
	public static String getOperatorField() {

		List<String> selectorSet = new ArrayList<String>();
		selectorSet.add("operator");
		selectorSet.add("operatorgroup.name as operatorgroupname");
		selectorSet.add("operator.operatorname as operatorname");
		selectorSet.add("billentry.curamountandtax as curtotalallamount");
		selectorSet.add("currency"); // 币别
		return String.join(",", selectorSet);

	}

	/**
	 * Unlike the order report, the organization here is applied without a null check, so orgfield
	 * must be filled in or getPkValue is called on null. The two dates are also required, for the
	 * same reason as in getStartOrEndDate.
	 */
	public static List<QFilter> getFilters(FilterInfo filterInfo) {
		List<QFilter> filters = new ArrayList<>();
		DynamicObject org = filterInfo.getDynamicObject("orgfield");
		filters.add(new QFilter("org", "=", org.getPkValue()));

		Date startDate = filterInfo.getDate("startdate");
		filters.add(new QFilter("bizdate", ">=", getStartOrEndDate(startDate, false)));
		Date endDate = filterInfo.getDate("enddate");
		filters.add(new QFilter("bizdate", "<=", getStartOrEndDate(endDate, true)));
		
		DynamicObjectCollection materials = filterInfo.getDynamicObjectCollection("materialfield");
		if (materials != null && materials.size() > 0) {
			Object[] materialIdS = getBaseDataPkIds(materials);
			filters.add(new QFilter("billentry.material.masterid", "in", materialIdS));
		} else {
			// With no material chosen, only a non-null material master is required here; the
			// material itself is not checked.
			filters.add(QFilter.isNotNull("billentry.material.masterid"));

		}
		
		DynamicObjectCollection bizdepts = filterInfo.getDynamicObjectCollection("bizdeptfield");
		if(bizdepts != null && bizdepts.size() > 0) {
			Object[] bizdeptsIds = getBaseDataPkIds(bizdepts);
			filters.add(new QFilter("dept", "in", bizdeptsIds));
		}
		
		DynamicObjectCollection operatorgroups = filterInfo.getDynamicObjectCollection("bizoperatorgroupfield");
		if(operatorgroups != null && operatorgroups.size() > 0) {
			Object[] bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
			filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds));
		}
		
		DynamicObjectCollection operators = filterInfo.getDynamicObjectCollection("bizoperatorfield");
		if(operators != null && operators.size() > 0) {
			Object[] bizoperatorIds = getBaseDataPkIds(operators);
			filters.add(new QFilter("operator", "in", bizoperatorIds));
		}

		return filters;
	}

	/**
	 * Pulls the date to the start of its day, or pushes it to the last millisecond of its day when
	 * isEnd is true, using the default time zone. A null date makes Calendar.setTime throw.
	 */
	public static Date getStartOrEndDate(Date date, boolean isEnd) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		if (isEnd) {
			cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
			cal.set(java.util.Calendar.MINUTE, 59);
			cal.set(java.util.Calendar.SECOND, 59);
			cal.set(java.util.Calendar.MILLISECOND, 999);
		} else {
			cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
			cal.set(java.util.Calendar.MINUTE, 0);
			cal.set(java.util.Calendar.SECOND, 0);
			cal.set(java.util.Calendar.MILLISECOND, 0);
		}
		return cal.getTime();
	}

	/**
	 * Returns the primary keys in collection order, or null for a null or empty collection;
	 * getFilters only calls it with non-empty collections.
	 */
	private static Object[] getBaseDataPkIds(DynamicObjectCollection col) {
		if (col != null && col.size() >= 1) {
			Object[] pkIds = new Object[col.size()];
			for (int i = 0; i < col.size(); i++) {
				DynamicObject baseData = col.get(i);
				pkIds[i] = baseData.getPkValue();
			}
			return pkIds;
		}
		return null;

	}


	/**
	 * <p> 根据字段Key将字段隐藏</p>
	 * @param rptColumns:报表列对象
	 * @param needHideCols:被隐藏字段Key列表
	 */
	public static void setHiddenColsForRpt(List<AbstractReportColumn> rptColumns, String ... needHideCols){
		// Delegates to the list overload and discards the list of hidden columns it returns.
		List<String> colArrToList = Arrays.asList(needHideCols);
		setHiddenColsForRpt(rptColumns, colArrToList);
	}
	
	/**
	 * Walks the column tree depth-first and sets hide on every leaf ReportColumn whose field key
	 * is listed. Group columns themselves are never hidden; only their matching children are. It
	 * returns the hidden leaves in traversal order, and columns of any other subtype are skipped.
	 */
	public static List<ReportColumn> setHiddenColsForRpt(List<AbstractReportColumn> rptColumns,List<String> needHideCols){

		List<ReportColumn> needHiddenColumn = new LinkedList<>();
		for(AbstractReportColumn abstractReportColumn:rptColumns){
			if(abstractReportColumn instanceof ReportColumn){
				ReportColumn rptColumn = (ReportColumn)abstractReportColumn;
				if(needHideCols.contains(rptColumn.getFieldKey())){
					rptColumn.setHide(true);
					needHiddenColumn.add(rptColumn);
				}
			}else if(abstractReportColumn instanceof ReportColumnGroup){
				ReportColumnGroup rptColumn = (ReportColumnGroup)abstractReportColumn;
				List<AbstractReportColumn> groupColumns = rptColumn.getChildren();
				// The recursion goes through nested groups to any depth.
				needHiddenColumn.addAll(setHiddenColsForRpt(groupColumns,needHideCols));
			}
		}

		return needHiddenColumn;
	}
	
	/**
	 * Works out which operator groups are valid for both the organization and the user. If the
	 * organization list is null or empty, the user list is returned as is, which may be null. If
	 * the user list is empty, the result is null. Otherwise the result keeps the organization
	 * entries found in the user list, in organization order and with duplicates kept. For example,
	 * org [1,2,3] and user [3,1] give [1,3]. An intersection with no matches gives an empty list,
	 * not null.
	 */
	public static List<Long> getValidOperatorGroup(List<Long> orgGrpList,List<Long> userGrpList){
		List<Long> grpList = new ArrayList<>();
		if(orgGrpList == null || orgGrpList.size() == 0){
			grpList = userGrpList;
		}else{
			if(userGrpList == null || userGrpList.size() == 0){
				grpList = null;
			}else{
				for(Long orgGrp:orgGrpList){
					if(userGrpList.contains(orgGrp)){
						grpList.add(orgGrp);
					}
				}
			}
		}
		return grpList;
	}

	/**
	 * 根据用户查找该用户隶属的业务组
	 * @param userID
	 * @return
	 */
	public static List<Long> getOperatorGroupByUser(long userID){
		List<Long> operatorGroupList = null;
		QFilter q1 = new QFilter("operatorid", "=",userID);
		QFilter q2 = new QFilter("opergrptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
		QFilter q3 = new QFilter("invalid", "=", Boolean.FALSE);
		// Loads the user's bd_operator entries of the sales group type that are not marked
		// invalid; each entry contributes its operatorgrpid.
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operator", "id,operatorid,opergrptype,operatorgrpid", new QFilter[] {q1,q2,q3});
		if(map != null && map.size() > 0){
			// The result is null rather than empty when nothing matches, which
			// getValidOperatorGroup then treats as an empty user list.
			operatorGroupList = new ArrayList<>(map.size());
			for(DynamicObject dyn:map.values()){
				if(dyn != null){
					operatorGroupList.add(dyn.getLong("operatorgrpid"));
				}
			}
		}
		return operatorGroupList;
	}
	
	/**
	 * 根据组织获取业务组
	 * @param orgId
	 * @return
	 */
	public static List<Long> getOperatorGroupByOrg(long orgId){
		List<Long> operatorGroupList = null;
		// The base-data filter limits the groups to those visible to the given organization, and
		// q2 keeps only sales-type groups.
		QFilter q1 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		QFilter q2 = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", "id,createorg,operatorgrouptype,enable", new QFilter[] {q1,q2});
		if(map != null && map.size() > 0){
			operatorGroupList = new ArrayList<>(map.size());
			for(DynamicObject dyn:map.values()){
				if(dyn != null){
					// The primary key is cast to Long, so this relies on bd_operatorgroup keys
					// being long values. As with the user lookup, the list is null when no group
					// matches.
					operatorGroupList.add((Long)dyn.getPkValue());
				}
			}
		}
		return operatorGroupList;
	}
}
