/*
 * Drives the filter form of a sales gross profit report. On creation it fills a default accounting
 * org, a default sales org, a date range of about one month and the preset material group
 * standard. It also restricts the org, operator, material, customer and group pickers to what the
 * chosen orgs allow. The radio group chooses whether the accounting orgs ("1") or the sales orgs
 * drive those checks and filters, and changing an org or the standard clears the pickers that
 * depend on it. Before a query runs, verifyQuery checks the required filters and the date range,
 * and export stays hidden until a query has finished.
 */
package kd.scmc.sm.report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.SalGrossProfitRptHelper;
import kd.scmc.sm.report.tpl.AbstractSalRptTaskPlugin;

/**
 * Registered as the F7 listener for several pickers, so a single beforeF7Select handles all of
 * them by switching on the property name.
 */
public class SalGrossProfitRptPlugin extends AbstractSalRptTaskPlugin implements BeforeF7SelectListener {

	private static final Log log = LogFactory.getLog(SalGrossProfitRptPlugin.class);

	/**
	 * Page cache key for the permitted sales org ids worked out in afterCreateNewData.
	 * beforeF7Select caches under its own keys "org" and "bizorg_f", so these caches are filled
	 * separately.
	 */
	private static final String HAS_PERMISSION_SAL_ORG="hasPermissionPurOrg";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Each picker is looked up by key and only registered when that control exists, so a
		// layout lacking one of them still loads.
		BasedataEdit settleorg = (BasedataEdit) this.getView().getControl("entrysettleorg_f");
		if (settleorg != null)
			settleorg.addBeforeF7SelectListener(this);

		BasedataEdit salorg = (BasedataEdit) this.getView().getControl("bizorg_f");
		if (salorg != null)
			salorg.addBeforeF7SelectListener(this);

		BasedataEdit mat = (BasedataEdit) this.getView().getControl("matstandard");
		if (mat != null)
			mat.addBeforeF7SelectListener(this);

		BasedataEdit operator = (BasedataEdit) this.getView().getControl("bizoperator_f");
		if (operator != null)
			operator.addBeforeF7SelectListener(this);

		BasedataEdit material_f = (BasedataEdit) this.getView().getControl("material_f");
		if (material_f != null)
			material_f.addBeforeF7SelectListener(this);

		BasedataEdit customer_f = (BasedataEdit) this.getView().getControl("customer_f");
		if (customer_f != null)
			customer_f.addBeforeF7SelectListener(this);

		BasedataEdit matroup = (BasedataEdit) this.getView().getControl("matroup");
		if (matroup != null)
			matroup.addBeforeF7SelectListener(this);
	}

	@Override
	protected String[] getConditonControl() {
		// Control keys handed to the base report task plugin.
		return new String[] { "reportfilterap", "salreporttask", "refresh" };
	}

	@Override
	protected String getContionTextControl() {
		return "conditiontext";
	}

	@Override
	protected String getContionTextFlex() {
		return "conditionflex";
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The batch number and period limit filters show only when the opener passes the matching
		// custom parameter. Export is hidden here and shown again in afterQuery.
		if (this.getView().getFormShowParameter().getCustomParam("openBatchnum") == null)
			this.getView().setVisible(false, new String[] { "batchnum" });

		if (this.getView().getFormShowParameter().getCustomParam("openPeriodlimit") == null)
			this.getView().setVisible(false, new String[] { "periodlimit" });
		this.getView().setVisible(false, new String[] { "exportexcel" });

	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Only the salreporttask operation gets extra handling: it opens the sm_reporttask list in
		// a new main tab, after the base class has handled the operation.
		if (args.getSource() != null && args.getSource() instanceof DefaultEntityOperate) {
			if ("salreporttask".equals(((DefaultEntityOperate) args.getSource()).getOperateKey())) {
				ListShowParameter listShowParameter = new ListShowParameter();
				listShowParameter.setBillFormId("sm_reporttask");
				listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				this.getView().showForm(listShowParameter);
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The default accounting org is the current org when it is an accounting org and is among
		// the orgs permitted for this report; otherwise it is the first permitted org. With no
		// permitted org, the field is left unset.
		Long orgId = RequestContext.get().getOrgId();
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		List<Long> orgList = OrgHelper.getHasPermissionOrg("sm_salgrossprofitrpt",
				OrgHelper.getFisAccountViewType());
		if (orgList != null && orgList.size() > 0) {
			if (org.getBoolean("fisaccounting")&&orgList.contains(orgId)) {
				this.getModel().setValue("entrysettleorg_f", new Object[] {orgId});
			} else {
				this.getModel().setValue("entrysettleorg_f",
						new Object[] { orgList.get(0).longValue() });
			}
		}
		// Sales org permission is looked up with this form's own id, while the accounting orgs
		// above use the fixed report id.
		String formId = getView().getFormShowParameter().getFormId();
		// The permitted sales orgs are worked out once per page and stored as JSON; later calls
		// read them back.
		String pkSet = getPageCache().get(HAS_PERMISSION_SAL_ORG);
		List<Long> salOrgList;
		if (pkSet == null || pkSet.length() < 1) {
			salOrgList = OrgHelper.getHasPermissionOrg(formId,
					OrgHelper.getFisSaleViewType());
			getPageCache().put(HAS_PERMISSION_SAL_ORG, SerializationUtils.toJsonString(salOrgList));
		} else {
			salOrgList = (List<Long>) SerializationUtils.fromJsonString(pkSet, List.class);
		}

		// Same default rule as for the accounting org, using the fissale flag and the permitted
		// sales orgs.
		if (salOrgList != null && salOrgList.size() > 0) {
			if (org.getBoolean("fissale")&&salOrgList.contains(orgId)) {
				this.getModel().setValue("bizorg_f",
						 new Object[] { orgId });
			} else {
				this.getModel().setValue("bizorg_f",
						new Object[] { salOrgList.get(0).longValue() });
			}
		}
		// The end date comes from today. The calendar is then moved back one month, so the start
		// date comes from the same day of the previous month; each is passed through the helper
		// with TRUE for the end and FALSE for the start.
		Calendar now = Calendar.getInstance();
		getModel().setValue("invdate_enddate", SalGrossProfitRptHelper.getStartOrEndDate(now.getTime(), Boolean.TRUE));
		now.add(Calendar.MONTH, -1);
		getModel().setValue("invdate_startdate",
				SalGrossProfitRptHelper.getStartOrEndDate(now.getTime(), Boolean.FALSE));

		// The material group standard flagged as preset becomes the default.
		QFilter filter = new QFilter("ispreset", "=", true);
		DynamicObject one = BusinessDataServiceHelper.loadSingle("bd_materialgroupstandard", "id",
				new QFilter[] { filter });
		getModel().setValue("matstandard", one.get("id"));
	}

	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String key = e.getProperty().getName();
		// Only the first change row is read, both here and in the org branch below.
		ChangeData[] changeSet = e.getChangeSet();
		Object oldValue = changeSet[0].getOldValue();
		switch (key) {
		case "bizorg_f":
		case "entrysettleorg_f":
			// A null old value means the field was empty before, as when defaults are first set,
			// so nothing is cleared then. Otherwise the operator, material and customer picks made
			// under the old orgs are dropped.
			if (oldValue != null) {
				getModel().setValue("bizoperator_f", null);
				getModel().setValue("material_f", null);
				getModel().setValue("customer_f", null);
				Object newValue = changeSet[0].getNewValue();
				// A non-empty new selection resets the standard to the preset one and clears the
				// group; an empty one clears the standard. Setting matstandard raises its own
				// change event, which clears the group and material again when the old standard
				// was set.
				if (null != newValue && !((MulBasedataDynamicObjectCollection) newValue).isEmpty()) {
					QFilter filter = new QFilter("ispreset", "=", true);
					DynamicObject one = BusinessDataServiceHelper.loadSingle("bd_materialgroupstandard", "id",
							new QFilter[] { filter });
					getModel().setValue("matstandard", one.get("id"));
					getModel().setValue("matroup", null);
				} else
					getModel().setValue("matstandard", null);
			}
			break;
		case "matstandard":
			if (oldValue != null) {
				getModel().setValue("matroup", null);
				getModel().setValue("material_f", null);
			}
			break;
		// Switching between accounting and sales mode drops the material, customer and operator
		// picks made under the other mode.
		case "radiogroup":
			getModel().setValue("material_f", null);
			getModel().setValue("customer_f", null);
			getModel().setValue("bizoperator_f", null);
			break;
		}
	}

	public void beforeF7Select(BeforeF7SelectEvent e) {
		DynamicObject matstandardX;
		DynamicObjectCollection accountOrgsX;
		DynamicObjectCollection salOrgsX;
		String fieldKey = e.getProperty().getName();
		// The cast assumes every registered picker opens a list.
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		switch (fieldKey) {
		case "entrysettleorg_f":
			// Permitted accounting org ids are computed on the first open and cached as JSON under
			// "org". An empty entry or the text "null" triggers a fresh lookup; later opens reuse
			// the cached ids for the "in" filter.
			String pkSet = this.getPageCache().get("org");
			if (StringUtils.isEmpty(pkSet) || "null".equals(pkSet)) {
				java.util.List<Long> orgList = OrgHelper.getHasPermissionOrg("sm_salgrossprofitrpt",
						OrgHelper.getFisAccountViewType());
				this.getPageCache().put("org", SerializationUtils.toJsonString(orgList));
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
			} else {
				showParameter.getListFilterParameter().setFilter(
						new QFilter("id", "in", SerializationUtils.fromJsonString(pkSet, java.util.List.class)));
			}
			break;
		case "bizorg_f":
			// Same caching scheme for sales orgs, under the key "bizorg_f".
			String salpkSet = this.getPageCache().get("bizorg_f");
			if (StringUtils.isEmpty(salpkSet) || "null".equals(salpkSet)) {
				java.util.List<Long> orgList = OrgHelper.getHasPermissionOrg("sm_salgrossprofitrpt",
						OrgHelper.getFisSaleViewType());
				this.getPageCache().put("bizorg_f", SerializationUtils.toJsonString(orgList));
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
			} else {
				showParameter.getListFilterParameter().setFilter(
						new QFilter("id", "in", SerializationUtils.fromJsonString(salpkSet, java.util.List.class)));
			}
			break;
		case "bizoperator_f":
			// In sales mode a sales org is required, and operators are limited to groups reachable
			// from the selected sales orgs. In accounting mode only an accounting org is required,
			// and the list is filtered by the sales group type.
			if (!"1".equals(getModel().getValue("radiogroup"))) {
				DynamicObjectCollection salorg = (DynamicObjectCollection) getModel().getValue("bizorg_f");
				if (salorg == null || salorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
				String formId = getView().getFormShowParameter().getFormId();
				getOperatorGroupByUser(((DynamicObjectCollection) getModel().getValue("bizorg_f")), formId,
						showParameter);
			} else {
				DynamicObjectCollection accorg = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
				if (accorg == null || accorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "SalGrossProfitRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}

				QFilter typeFilter = new QFilter("opergrptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
				showParameter.getListFilterParameter().setFilter(typeFilter);
			}
			break;
		case "matstandard":
			// Only checks that the current mode's org is chosen; the standard list itself gets no
			// extra filter.
			if ("1".equals(getModel().getValue("radiogroup"))) {
				DynamicObjectCollection accorg = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
				if (accorg == null || accorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "SalGrossProfitRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			} else {
				DynamicObjectCollection salorg = (DynamicObjectCollection) getModel().getValue("bizorg_f");
				if (salorg == null || salorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			}
			break;
		case "matroup":
			// Without a standard the picker is cancelled without a tip.
			matstandardX = (DynamicObject) getModel().getValue("matstandard");
			if (matstandardX == null) {
				e.setCancel(true);
				return;
			}
			salOrgsX = (DynamicObjectCollection) getModel().getValue("bizorg_f");
			accountOrgsX = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
			// useOrg is first taken from the first sales org. When accounting orgs are also
			// chosen, the first accounting org overwrites it because it is set last.
			if (salOrgsX != null && salOrgsX.size() > 0) {
				// The row property at index 1 is read as the base data object, and its primary key
				// becomes the useOrg value.
				DynamicObject org = (DynamicObject) salOrgsX.get(0).get(1);
				showParameter.setCustomParam("useOrg", org.getPkValue().toString());
			}
			if (accountOrgsX != null && accountOrgsX.size() > 0) {
				DynamicObject org = (DynamicObject) accountOrgsX.get(0).get(1);
				showParameter.setCustomParam("useOrg", org.getPkValue().toString());
			}
			showParameter.setCustomParam("groupStandard", matstandardX.getPkValue());
			break;
		case "material_f":
			if ("1".equals(getModel().getValue("radiogroup"))) {
				DynamicObjectCollection accorg = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
				if (accorg == null || accorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "SalGrossProfitRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			} else {
				DynamicObjectCollection salorg = (DynamicObjectCollection) getModel().getValue("bizorg_f");
				if (salorg == null || salorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			}
			// getCurrentOrgIds returns null when radiogroup is neither "1" nor "2". In that case
			// the picker opens without the base data filter and without the custom parameters
			// below.
			java.util.List<Long> materiaOrgIds = getCurrentOrgIds();
			if (materiaOrgIds == null)
				return;
			// Limits materials to base data usable by the selected orgs of the current mode.
			QFilter materialFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material", materiaOrgIds, true);
			showParameter.getListFilterParameter().setFilter(materialFilter);

			DynamicObjectCollection salOrgs = (DynamicObjectCollection) getModel().getValue("bizorg_f");
			DynamicObjectCollection accountOrgs = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
			// Same useOrg precedence as for matroup: an accounting org overrides a sales org.
			if (salOrgs != null && salOrgs.size() > 0) {
				DynamicObject org = (DynamicObject) salOrgs.get(0).get(1);
				showParameter.setCustomParam("useOrg", org.getPkValue().toString());
			}
			if (accountOrgs != null && accountOrgs.size() > 0) {
				DynamicObject org = (DynamicObject) accountOrgs.get(0).get(1);
				showParameter.setCustomParam("useOrg", org.getPkValue().toString());
			}

			// Unlike matroup, a missing standard shows a tip here. The check runs after the filter
			// is set, but cancelling discards the open anyway.
			DynamicObject matstandard = (DynamicObject) getModel().getValue("matstandard");
			if (matstandard == null) {
				getView().showTipNotification(ResManager.loadKDString("请选择物料分类标准。", "SalGrossProfitRptPlugin_2",
						"scmc-sm-report", new Object[0]));
				e.setCancel(true);
				return;
			}

			// The standard's key is passed as a string here, while matroup passes the raw primary
			// key value.
			showParameter.setCustomParam("groupStandard", String.valueOf(matstandard.getPkValue()));
			showParameter.setShowApproved(false);
			break;
		case "customer_f":
			if ("1".equals(getModel().getValue("radiogroup"))) {
				DynamicObjectCollection accorg = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
				if (accorg == null || accorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "SalGrossProfitRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			} else {
				DynamicObjectCollection salorg = (DynamicObjectCollection) getModel().getValue("bizorg_f");
				if (salorg == null || salorg.size() == 0) {
					getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					e.setCancel(true);
					return;
				}
			}
			// Unlike material_f, an empty id list also returns early, leaving the customer list
			// unfiltered.
			java.util.List<Long> cusOrgIds = getCurrentOrgIds();
			if (cusOrgIds == null || cusOrgIds.size() == 0)
				return;
			QFilter customerFilter = BaseDataServiceHelper.getBaseDataFilter("bd_customer", cusOrgIds, true);
			showParameter.getListFilterParameter().setFilter(customerFilter);
			showParameter.setShowApproved(false);
		}
	}

	public void afterQuery(ReportQueryParam queryParam) {
		super.afterQuery(queryParam);
		// Export becomes available only after a query has run.
		this.getView().setVisible(true, new String[] { "exportexcel" });
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		FilterInfo filter = queryParam.getFilter();
		// A null filter is rejected without a tip; a filter with no items asks the user to query
		// before refreshing.
		if (filter == null) {
			return false;
		} else if (filter != null && filter.getFilterItems() != null && filter.getFilterItems().size() == 0) {
			getView().showTipNotification(ResManager.loadKDString("无法刷新，请先进行查询。", "SalGrossProfitRptPlugin_6",
					"scmc-sm-report", new Object[0]));
			return false;
		} else {
			String value = filter.getString("radiogroup");
			// The required org follows the mode, with the accounting org for "1" and the sales org
			// for any other value, matching the picker checks.
			if ("1".equals(value)) {
				DynamicObjectCollection org = filter.getDynamicObjectCollection("entrysettleorg_f");
				if (org == null || org.size() < 1) {
					getView().showTipNotification(ResManager.loadKDString("请选择核算组织。", "SalGrossProfitRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					return false;
				}
			} else {
				DynamicObjectCollection salorg = filter.getDynamicObjectCollection("bizorg_f");
				if (salorg == null || salorg.size() < 1) {
					getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalOrderBillRptPlugin_1",
							"scmc-sm-report", new Object[0]));
					return false;
				}
			}
			// Both dates are needed: the end date is read later for the range checks.
			Date date = filter.getDate("invdate_startdate");
			if (date == null || filter.getDate("invdate_enddate") == null) {
				getView().showTipNotification(ResManager.loadKDString("请选择销售出库单日期范围。", "SalGrossProfitRptPlugin_3",
						"scmc-sm-report", new Object[0]));
				return false;
			}
			DynamicObject mat = filter.getDynamicObject("matstandard");
			if (mat == null) {
				getView().showTipNotification(ResManager.loadKDString("请选择物料分类标准。", "SalGrossProfitRptPlugin_2",
						"scmc-sm-report", new Object[0]));
				return false;
			}

			// Only a null grouping is rejected; the later range checks run in this branch.
			String groupBy = filter.getString("groupby");
			if (groupBy == null) {
				getView().showTipNotification(ResManager.loadKDString("分级汇总方式不能为空，请至少选择一种。",
						"SalGrossProfitRptPlugin_4", "scmc-sm-report", new Object[0]));
				return false;
			} else {
				Date startDate = filter.getDate("invdate_startdate");
				Date endDate = filter.getDate("invdate_enddate");
				// The end date is turned into a local date in the system default zone, and that
				// date anchors both range limits.
				java.time.Instant instant = endDate.toInstant();
				java.time.ZoneId zone = java.time.ZoneId.systemDefault();
				java.time.LocalDateTime localDateTime = java.time.LocalDateTime.ofInstant(instant, zone);
				// a missing or zero period limit means no month limit
				int diffMonth = 999999999;
				// If periodlimit cannot be read, the error is logged and the default limit stays
				// in place.
				try {
					diffMonth = filter.getInt("periodlimit");
				} catch (Exception e) {
					log.error(e.getMessage());
				}
				// The very large default pushes the compared date far into the past, so the
				// three-year check is what bounds the range.
				if (diffMonth == 0)
					diffMonth = 999999999;
				// Example: with a limit of 6 and an end date on the 15th of a month, the compared
				// date is the 15th six months earlier. java.sql.Date.valueOf gives local midnight
				// of that day, so any start date before it is rejected.
				java.time.LocalDate compareDate = localDateTime.toLocalDate().minusMonths(diffMonth);
				if (startDate.before(java.sql.Date.valueOf(compareDate))) {
					String message = ResManager.loadKDString("销售出库单日期范围不允许超过%s个月。", "SalGrossProfitRptPlugin_5",
							"scmc-sm-report", new Object[0]);
					message = String.format(message, new Object[] { Integer.valueOf(diffMonth) });
					this.getView().showTipNotification(message);
					return false;
				} else {
					// A fixed second bound applies whatever the month limit is: the start may not
					// be more than three years before the end date.
					compareDate = localDateTime.toLocalDate().minusYears(3L);
					if (startDate.before(java.sql.Date.valueOf(compareDate))) {
						String message = ResManager.loadKDString("销售出库单日期范围不允许超过3年。",
								"SalGrossProfitRptPlugin_7", "scmc-sm-report", new Object[0]);
						this.getView().showTipNotification(message);
						return false;
					} else {
						FormShowParameter showParam = this.getView().getFormShowParameter();
						// isUseSQL is forwarded to the query's custom parameters as a string, and
						// only when the opener supplied it.
						Object isUseSQL = showParam.getCustomParam("isUseSQL");
						if (isUseSQL != null) {
							queryParam.getCustomParam().put("isUseSQL", String.valueOf(isUseSQL));
						}
						return true;
					}
				}
			}
		}
	}

	/**
	 * Maps the mode to its org collection: "2" uses the sales orgs and "1" the accounting orgs.
	 * Any other value yields null.
	 */
	private java.util.List<Long> getCurrentOrgIds() {
		DynamicObjectCollection bizOrgs = null;
		if ("2".equals(getModel().getValue("radiogroup"))) {
			bizOrgs = (DynamicObjectCollection) getModel().getValue("bizorg_f");
		} else if ("1".equals(getModel().getValue("radiogroup"))) {
			bizOrgs = (DynamicObjectCollection) getModel().getValue("entrysettleorg_f");
		}
		return getBaseDataPkIds(bizOrgs);
	}

	/**
	 * Collects the Long id stored under fbasedataid_id in each row, in row order. Returns null for
	 * null or empty input instead of an empty list.
	 */
	private static java.util.List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
		if (col == null || col.size() < 1)
			return null;
		java.util.List<Long> pkIds = new java.util.ArrayList(col.size());
		for (int i = 0; i < col.size(); i++) {
			DynamicObject baseData = col.get(i);
			pkIds.add((Long) baseData.get("fbasedataid_id"));
		}
		return pkIds;
	}

	private static void getOperatorGroupByUser(DynamicObjectCollection sals, String formId,
			ListShowParameter showParameter) {
		// The caller has already checked that sales orgs are selected, so orgid holds at least one
		// id here.
		if (sals != null) {
			ArrayList<Long> opergrplist = new ArrayList<>();
			List<Long> orgid = getBaseDataPkIds(sals);
			QFilter typeFilters = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
			// Sales-type groups are kept when their ctrlstrategy is '5' or they were created by
			// one of the selected sales orgs. Their masterid values form the allowed operatorgrpid
			// set.
			QFilter f2 = (new QFilter("ctrlstrategy", "in", '5').or(new QFilter("createorg", "in", orgid)));
			DynamicObject[] operatorGroupList = BusinessDataServiceHelper.load("bd_operatorgroup", "masterid",
					new QFilter[] { typeFilters, f2 });
			for (int i = 0; i < operatorGroupList.length; i++) {
				opergrplist.add(operatorGroupList[i].getLong("masterid"));
			}
			// When no group matches, the "in" filter is still set, with an empty id list.
			QFilter filter1 = new QFilter("operatorgrpid", "in", opergrplist);
			showParameter.getListFilterParameter().setFilter(filter1);
		}
	}
}
