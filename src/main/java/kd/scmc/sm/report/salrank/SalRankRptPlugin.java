/*
 * Drives the sales ranking report's filter panel. It sets defaults: a permitted organization and
 * today's date. F7 lookups for organization, material, sales group and salesman are limited by
 * permission, by the selected organizations and by the selected groups. Changing the organization
 * clears the fields that depend on it, and changing the groups clears the salesman. The statistic
 * basis decides which columns are shown and summed. Before a query, the required filters are
 * checked, and the values are copied into custom parameters under the keys SalRankRptHandle reads.
 */
package kd.scmc.sm.report.salrank;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.StringUtils;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.MultiOrganHelper;

/**
 * Acts as the form plugin and also as the F7 listener that it registers on its own basedata
 * fields.
 */
public class SalRankRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

	private static final String HEAD_ORG = "head_org";

	@Override
	public void registerListener(EventObject e) {
		// The null checks let any of the five lookup fields be absent from the form without
		// failing.
		super.registerListener(e);
		BasedataEdit org = (BasedataEdit) this.getView().getControl(HEAD_ORG);
		if (org != null) {
			org.addBeforeF7SelectListener(this);
		}

		BasedataEdit material = (BasedataEdit) this.getView().getControl("materialfield");
		if (material != null) {
			material.addBeforeF7SelectListener(this);
		}

		BasedataEdit bizoperator = (BasedataEdit) this.getView().getControl("bizoperatorfield");
		if (bizoperator != null) {
			bizoperator.addBeforeF7SelectListener(this);
		}

		BasedataEdit bizoperatorgroup = (BasedataEdit) this.getView().getControl("bizoperatorgroupfield");
		if (bizoperatorgroup != null) {
			bizoperatorgroup.addBeforeF7SelectListener(this);
		}

		BasedataEdit bizdept = (BasedataEdit) this.getView().getControl("bizdeptfield");
		if (bizdept != null) {
			bizdept.addBeforeF7SelectListener(this);
		}

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Fills showkeycols and showqtycols from the default statistic basis as soon as new data
		// is created.
		Object statisticfield = this.getModel().getValue("statisticfield");
		setGroupKeys(statisticfield);
	}

	@Override
	public void beforeBindData(EventObject e) {
		IDataModel model = this.getModel();
		// If no organization is preset, it uses the current organization when that one is
		// permitted, and otherwise the first permitted one. For example, with permitted [101,
		// 205], current 205 gives 205 and current 300 gives 101. An empty permission list sets
		// nothing.
		DynamicObjectCollection org = (DynamicObjectCollection) model.getValue(HEAD_ORG);
		if (org == null || org.isEmpty()) {
			List<Long> orgList = OrgHelper.getHasPermissionOrg("sm_salrankrpt_new", OrgHelper.getFisSaleViewType());
			if (orgList != null && orgList.size() > 0) {
				long orgId = RequestContext.get().getOrgId();
				if (orgList.contains(orgId)) {
					this.getModel().setValue(HEAD_ORG, new Object[] { orgId });
				} else {
					this.getModel().setValue(HEAD_ORG, new Object[] { orgList.get(0) });
				}
			}
		}
		Object startdate = this.getModel().getValue("startdate");
		Object enddate = this.getModel().getValue("enddate");
		// Dates are defaulted only when both are empty; a single preset date keeps the other one
		// empty.
		if (startdate == null && enddate == null) {
			setdefaultDate();
		}
		DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel()
				.getValue("bizoperatorgroupfield");
		// On load, salesman editing follows the group selection, using the same rule as
		// changeOperatorGroup.
		if (operateGroup != null && operateGroup.size() != 0) {
			this.getView().setEnable(Boolean.TRUE, new String[] { "bizoperatorfield" });
		} else {
			this.getView().setEnable(Boolean.FALSE, new String[] { "bizoperatorfield" }); // 设置不可编辑
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
		DynamicObjectCollection salOrgs = (DynamicObjectCollection) this.getModel().getValue(HEAD_ORG);
		List<Long> listOrgId = null;
		switch (key) {
		// The organization lookup lists only the organizations that the user has permission for on
		// this report.
		case HEAD_ORG:
			List<Long> orgList = OrgHelper.getHasPermissionOrg("sm_salrankrpt_new", OrgHelper.getFisSaleViewType());
			formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
			break;
		case "materialfield":
			// The material, sales group and salesman lookups are cancelled with a tip until an
			// organization is chosen.
			if (salOrgs == null || salOrgs.isEmpty()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1", "scmc-sm-report"));
				e.setCancel(true);
				break;
			}
			// Material organization ids are read through the view, while the sales group case
			// builds them from the model collection.
			listOrgId = MultiOrganHelper.getBaseDataLongIds(getView(), HEAD_ORG);
			QFilter baseDataFilter = MultiOrganHelper.getBaseDataFilter("bd_material", listOrgId);
			// The list filter is replaced only when the helper returns a filter for bd_material.
			if (baseDataFilter != null) {
				formShowParameter.getListFilterParameter().setFilter(baseDataFilter);
				formShowParameter.setShowApproved(false);
			}
			break;
		case "bizoperatorgroupfield":
			if (salOrgs == null || salOrgs.isEmpty()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1", "scmc-sm-report"));
				e.setCancel(true);
				break;
			}
			// 过滤销售组
			listOrgId = MultiOrganHelper.getBaseDataIds(salOrgs);

			QFilter f = MultiOrganHelper.getOrgGrpQfilter(listOrgId);
			formShowParameter.getListFilterParameter().setFilter(f);
			baseDataFilter = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
			if (baseDataFilter != null) {
				// When a base-data filter exists, it is ANDed with the org-group filter, and the
				// result replaces the filter set just above.
				formShowParameter.getListFilterParameter().setFilter(f.and(baseDataFilter));
				formShowParameter.setShowApproved(false);
			}
			break;

		case "bizoperatorfield":
			if (salOrgs == null || salOrgs.isEmpty()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1", "scmc-sm-report"));
				e.setCancel(true);
				break;
			}
			DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel()
					.getValue("bizoperatorgroupfield");
			// A salesman can be picked only after at least one sales group is chosen, because the
			// lookup is filtered by group.
			if (operateGroup == null || operateGroup.size() == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请选择销售组。", "SalRankRptPlugin_1", "scmc-sm-report"));
				e.setCancel(true);
				break;
			}
			// Group ids are read from the fbasedataid_id property of each multi-select row.
			List<Long> groups = getBaseDataPkIds(operateGroup);
			getOperatorGroupByUser(groups, formShowParameter);

			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change in the change set is inspected.
		Object newValue = changeData[0].getNewValue();

		switch (key) {
		case "bizoperatorgroupfield":
			changeOperatorGroup((DynamicObjectCollection) newValue);
			break;
		case HEAD_ORG:
			// Changing the organization clears material, department, sales group and salesman,
			// since their lookups depend on the organization.
			this.getModel().setValue("materialfield", null);
			this.getModel().setValue("bizdeptfield", null);
			this.getModel().setValue("bizoperatorgroupfield", null);
			this.getModel().setValue("bizoperatorfield", null);
			break;
		case "statisticfield":
			setGroupKeys(newValue);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据统计方式，设置分组字段
	 * 
	 * @param value 统计方式
	 */
	private void setGroupKeys(Object value) {

		if (value != null) {
			String groupKeys = "";
			String sumKeys = "amount";
			String methodName = (String) value;
			switch (methodName) {
			// Codes A to E choose the grouping columns, and only A also sums qty. For example, C
			// gives showkeycols "dept,currency,amount" and showqtycols "amount", while an unknown
			// code clears both fields.
			case "A":
				groupKeys = "material,modelnum,unit,qty,currency,amount";
				sumKeys = "qty,amount";
				break;
			case "B":
				groupKeys = "customer,currency,amount";
				break;
			case "C":
				groupKeys = "dept,currency,amount";
				break;
			case "D":
				groupKeys = "operatorgroup,currency,amount";
				break;
			case "E":
				groupKeys = "operatorgroup,operator,currency,amount";
				break;
			default:
				break;
			}
			if (StringUtils.isNotEmpty(groupKeys)) {
				this.getModel().setValue("showkeycols", groupKeys);
				this.getModel().setValue("showqtycols", sumKeys);
			} else {
				this.getModel().setValue("showkeycols", null);
				this.getModel().setValue("showqtycols", null);
			}
		} else {
			this.getModel().setValue("showkeycols", null);
			this.getModel().setValue("showqtycols", null);
		}
	}

	/**
	 * 判断参数是否满足查询条件
	 */
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// Checks run in order: organization, statistic basis, then dates. The first one that fails
		// shows a tip and blocks the query.
		super.verifyQuery(queryParam);
		/**
		 * 1、销售组织，统计依据不能为空 2、开始、结束日期不能为空
		 **/
		FilterInfo filter = queryParam.getFilter();

		DynamicObjectCollection org = filter.getDynamicObjectCollection(HEAD_ORG);
		if (org == null || org.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1", "scmc-sm-report"));
			return false;
		}

		Object sign = filter.getFilterItem("statisticfield").getValue();
		// A blank string is rejected the same way as null.
		if (("".equals(sign)) || (sign == null)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("统计依据不允许为空。", "SalRankRptPlugin_2", "scmc-sm-report"));
			return false;
		}

		Date startdate = filter.getDate("startdate");
		Date enddate = filter.getDate("enddate");
		if (startdate == null || enddate == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择日期。", "SalOrderBillRptPlugin_3", "scmc-sm-report"));
			return false;
		}

		return true;
	}

	/**
	 * 将查询条件放入自定义参数
	 */
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// The keys written here are the ones SalRankRptHandle reads, so renaming one on either
		// side would drop that filter.
		super.beforeQuery(queryParam);
		FilterInfo filterInfo = queryParam.getFilter();
		// 销售组织
		queryParam.getCustomParam().put(HEAD_ORG, filterInfo.getDynamicObjectCollection(HEAD_ORG));
		// 开始日期
		queryParam.getCustomParam().put("startdate", filterInfo.getDate("startdate"));
		// 结束日期
		queryParam.getCustomParam().put("enddate", filterInfo.getDate("enddate"));
		// 物料
		queryParam.getCustomParam().put("materialfield", filterInfo.getDynamicObjectCollection("materialfield"));
		// 部门
		queryParam.getCustomParam().put("bizdeptfield", filterInfo.getDynamicObjectCollection("bizdeptfield"));
		// 销售组
		queryParam.getCustomParam().put("bizoperatorgroupfield",
				filterInfo.getDynamicObjectCollection("bizoperatorgroupfield"));
		// 销售员
		queryParam.getCustomParam().put("bizoperatorfield",
				filterInfo.getDynamicObjectCollection("bizoperatorfield"));
		// 统计依据
		queryParam.getCustomParam().put("statisticfield", filterInfo.getString("statisticfield"));
	}

	private void setdefaultDate() {
		IDataModel model = this.getModel();
		// Both defaults are today at midnight, local time; the handler later widens the end date
		// to the end of the day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		model.setValue("startdate", cal.getTime());
		model.setValue("enddate", cal.getTime());

	}

	/**
	 * 按所选销售组过滤销售员
	 * 
	 * @param list           销售组id列表
	 * @param showParameter
	 */
	private static void getOperatorGroupByUser(List<Long> list, ListShowParameter showParameter) {
		// An empty list leaves the lookup filter unchanged, but beforeF7Select already cancels the
		// lookup when no group is selected.
		if (list.size() > 0) {
			QFilter filter1 = new QFilter("operatorgrpid", "in", list);
			showParameter.getListFilterParameter().setFilter(filter1);
		}

	}

	/**
	 * Unlike the handler's version, this returns an empty list instead of null, with each id cast
	 * to Long.
	 */
	private static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
		if (col == null || col.size() < 1) {
			return new ArrayList<Long>(1);
		}
		List<Long> pkIds = new ArrayList<Long>(col.size());
		for (int i = 0; i < col.size(); i++) {
			DynamicObject baseData = col.get(i);
			pkIds.add((Long) baseData.get("fbasedataid_id"));
		}
		return pkIds;
	}

	/**
	 * The salesman is cleared on every group change. It stays editable only while at least one
	 * group remains selected.
	 */
	private void changeOperatorGroup(DynamicObjectCollection operatorGroup) {
		if (operatorGroup == null || operatorGroup.size() == 0) {
			this.getModel().setValue("bizoperatorfield", null);
			this.getView().setEnable(Boolean.FALSE, new String[] { "bizoperatorfield" });
		} else {
			this.getModel().setValue("bizoperatorfield", null);
			this.getView().setEnable(Boolean.TRUE, new String[] { "bizoperatorfield" });
		}

	}
}
