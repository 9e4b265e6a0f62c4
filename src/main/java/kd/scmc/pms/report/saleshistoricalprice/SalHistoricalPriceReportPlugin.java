/*
 * Supports a sales historical price report form: it fills default filter values, limits the F7
 * lookups of the filter fields, clears dependent fields when others change, checks the filter
 * before a query, hands the filter values to the query, and rounds discount rates in result rows.
 * registerListener routes seven lookups to beforeF7Select; beforeBindData sets the default
 * organization, dates and operator field state; propertyChanged and changeOperatorGroup keep
 * dependent fields consistent; verifyQuery blocks a query, and otherwise beforeQuery copies the
 * filter into custom parameters. The model fields, above all orgfield and operatorgroupfield, are
 * the state these methods share, and most lookups refuse to open until orgfield holds a value.
 */
package kd.scmc.pms.report.saleshistoricalprice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.MultiOrganHelper;
import kd.scmc.pms.report.helper.SalesHistoricalPriceRptHelper;

/**
 * 销售历史成交价格查询插件
 */
public class SalHistoricalPriceReportPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    /**
     * When the report is opened with the custom parameter isFormBill equal to the string "1", and
     * the incoming filter has no showkeycols item, the model's current showkeycols value is added
     * as a MULTICOMBOBOXLIKE item so the first query carries it. "1".equals keeps a missing
     * isFormBill entry from failing.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ReportShowParameter showParameter = (ReportShowParameter)this.getView().getFormShowParameter();
        if (showParameter.getReportQueryParam() != null && "1".equals(showParameter.getReportQueryParam().getCustomParam().get("isFormBill"))) {
            FilterInfo filterInfo = showParameter.getReportQueryParam().getFilter();
            if (!filterInfo.containProp("showkeycols")) {
                String showkeycols = (String)this.getModel().getValue("showkeycols");
                showParameter.getReportQueryParam().getFilter().addFilterItem("showkeycols",  showkeycols, CompareTypeEnum.MULTICOMBOBOXLIKE.getId());
            }
        }
    }

    /**
     * Registers this plugin as the before-F7 listener on seven lookup fields, so beforeF7Select
     * runs for each of them. Each key must name a BasedataEdit control on the form, because the
     * result is cast and used with no check.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = (BasedataEdit) this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        BasedataEdit customer = (BasedataEdit) this.getView().getControl("customerfield");
        customer.addBeforeF7SelectListener(this);
        BasedataEdit material = (BasedataEdit) this.getView().getControl("materialfield");
        material.addBeforeF7SelectListener(this);
        BasedataEdit bizoperator = (BasedataEdit) this.getView().getControl("operatorfield");
        bizoperator.addBeforeF7SelectListener(this);
        BasedataEdit bizoperatorgroup = (BasedataEdit) this.getView().getControl("operatorgroupfield");
        bizoperatorgroup.addBeforeF7SelectListener(this);
        BasedataEdit bizdept = (BasedataEdit) this.getView().getControl("deptfield");
        bizdept.addBeforeF7SelectListener(this);
        BasedataEdit biztype = (BasedataEdit) this.getView().getControl("biztypefield");
        biztype.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("orgfield");
        if (value == null || value.size() == 0) {
            String formId = this.getView().getFormShowParameter().getFormId();
            // Only organizations this form may use under the sales view type are candidates. The
            // current request organization wins if permitted, else the first in the list: with
            // [101, 205], a current organization of 205 gives 205 and one of 300 gives 101. A null
            // or empty list leaves orgfield empty, which verifyQuery later rejects.
            List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
            if (orgList != null && orgList.size() > 0) {
                long orgId = RequestContext.get().getOrgId();
                if (orgList.contains(orgId)) {
                    this.getModel().setValue("orgfield", new Object[]{orgId});
                } else {
                    this.getModel().setValue("orgfield", new Object[]{orgList.get(0)});
                }
            }
        }

        Object startdate = this.getModel().getValue("startdate");
        Object enddate = this.getModel().getValue("enddate");
        // If either date is missing, both are reset, so a start date set on its own is replaced as
        // well.
        if (startdate == null || enddate == null) {
            Calendar startMonth = Calendar.getInstance();
            // The default start is one month before today. Calendar clamps the day, so 31 March
            // gives 28 or 29 February.
            startMonth.add(Calendar.MONTH, -1);
            startMonth.set(Calendar.DATE, startMonth.get(Calendar.DATE));
            this.getModel().setValue("startdate", startMonth.getTime());
            this.getModel().setValue("enddate", TimeServiceHelper.today());
        }

        // The operator field is enabled only while a sales group is chosen, the same rule
        // changeOperatorGroup applies after each change, because the operator lookup needs group
        // ids to filter on.
        DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("operatorgroupfield");
        if (operateGroup != null && operateGroup.size() != 0) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"operatorfield"});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[]{"operatorfield"});
        }
    }

    /**
     * 基础资料字段过滤
     *
     * @param e F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The lookup's filter is chosen by field key. The customer, material, sales group and
        // department lookups first require orgfield to hold a value and otherwise cancel with a
        // tip; the operator lookup needs a sales group and the business type lookup needs a price
        // source document. Keys not listed open with no extra filter.
        String key = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("orgfield");
        List<Long> listOrgId = null;
        switch (key) {
            case "orgfield":
                String formId = this.getView().getFormShowParameter().getFormId();
                // 从有销售组织权限的组织中取销售组织
                List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
                // The permitted organization ids go straight into an "in" filter, so the lookup
                // lists only organizations the user may use for this form.
                formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;
            case "customerfield":
                if (org == null || org.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                // The helper reads the organization ids from the view's orgfield. When it builds
                // no base data filter for customers, the lookup keeps its default filter.
                listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), "orgfield");
                QFilter bd_customer = MultiOrganHelper.getBaseDataFilter("bd_customer", listOrgId);
                if (bd_customer != null) {
                    formShowParameter.getListFilterParameter().setFilter(bd_customer);
                }
                // Both the customer and material lookups call setShowApproved(false) whether or
                // not a filter was set.
                formShowParameter.setShowApproved(false);
                break;
            case "materialfield":
                if (org == null || org.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), "orgfield");
                QFilter bd_material = MultiOrganHelper.getBaseDataFilter("bd_material", listOrgId);
                if (bd_material != null) {
                    formShowParameter.getListFilterParameter().setFilter(bd_material);
                }
                formShowParameter.setShowApproved(false);
                break;
            case "operatorgroupfield":
                if (org == null || org.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), "orgfield");

                // The operator group list is limited to groups of the chosen organizations, and to
                // the base data filter where one exists.
                QFilter f = MultiOrganHelper.getOrgGrpQfilter(listOrgId);
                // The group filter is set first; when a base data filter exists it is replaced by
                // the two combined, and only then is setShowApproved(false) called.
                formShowParameter.getListFilterParameter().setFilter(f);
                QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                if (bd_operatorgroup != null) {
                    formShowParameter.getListFilterParameter().setFilter(f.and(bd_operatorgroup));
                    formShowParameter.setShowApproved(false);
                }
                break;
            case "operatorfield":
                DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("operatorgroupfield");
                if (operateGroup == null || operateGroup.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组。", "SalesHistoricalPriceRptPlugin_2", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                // Group ids come from the fbasedataid_id of each entry of the multi-select value;
                // the list is non-empty here because the empty case was cancelled above.
                List<Long> groups = getBaseDataPkIds(operateGroup);
                getOperatorGroupByUser(groups, formShowParameter);
                break;
            case "deptfield":
                // The department lookup gets no extra filter; this case only requires
                // organizations to be chosen before it opens.
                if (org != null && !org.isEmpty()) {
                    break;
                }
                this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report", new Object[0]));
                e.setCancel(true);
                return;
            case "biztypefield":
                // The business type lookup only requires a price source document; its list is not
                // filtered here.
                Object value = this.getModel().getValue("pricesourceentityfield");
                if (value == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。", "SalesHistoricalPriceRptPlugin_3", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                break;
            default:

                break;
        }
    }

    /**
     * 基础资料字段值改变事件监听
     *
     * @param e 字段值改变事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read. A new organization clears the customer,
        // material, operator, sales group and department fields, since each of their allowed
        // values depends on the chosen organizations.
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        switch (key) {
            case "orgfield":
                this.getModel().setValue("materialfield", null);
                this.getModel().setValue("customerfield", null);
                this.getModel().setValue("operatorfield", null);
                this.getModel().setValue("operatorgroupfield", null);
                this.getModel().setValue("deptfield", null);
                break;
            case "operatorgroupfield":
                changeOperatorGroup((DynamicObjectCollection) newValue);
                break;
            case "pricesourceentityfield":
                // Only clearing the price source clears the business type; switching to another
                // price source keeps it.
                if (newValue == null) {
                    this.getModel().setValue("biztypefield", null);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The result of the superclass check is not used. Checks run in a fixed order
        // (organization, dates, one-year range, price source) and the first failure shows its tip
        // and returns false.
        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        DynamicObjectCollection org = filter.getDynamicObjectCollection("orgfield");
        DynamicObject priceEntity = filter.getDynamicObject("pricesourceentityfield");
        if (org == null || org.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report", new Object[0]));
            return false;
        }
        Date startdate = filter.getDate("startdate");
        Date enddate = filter.getDate("enddate");
        // 两个日期都为空，提示必录
        if (startdate == null && enddate == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择日期。", "SalesHistoricalPriceRptPlugin_1", "scmc-sm-report", new Object[0]));
            return false;
        }
        // A single missing date passes; the helper's range check runs only when both dates are
        // set, and a false result shows the tip asking for a range within one year.
        if (startdate != null && enddate != null) {
            // 两个日期都不为空时校验日期范围
            if (!SalesHistoricalPriceRptHelper.getTimeRange(startdate, enddate)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一年内的日期范围。", "SalesHistoricalPriceRptPlugin_4", "scmc-sm-report", new Object[0]));
                return false;
            }
        }
        // 价格来源单据必选才能查询
        if (priceEntity == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。", "SalesHistoricalPriceRptPlugin_3", "scmc-sm-report", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Each filter value is copied into the custom parameters under the same key as its filter
        // field. The price source is read as a single object, virtualfield as a boolean, and the
        // others as multi-select collections.
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        queryParam.getCustomParam().put("orgfield", filterInfo.getDynamicObjectCollection("orgfield"));
        queryParam.getCustomParam().put("startdate", filterInfo.getDate("startdate"));
        queryParam.getCustomParam().put("enddate", filterInfo.getDate("enddate"));
        queryParam.getCustomParam().put("materialfield", filterInfo.getDynamicObjectCollection("materialfield"));
        queryParam.getCustomParam().put("deptfield", filterInfo.getDynamicObjectCollection("deptfield"));
        queryParam.getCustomParam().put("operatorgroupfield", filterInfo.getDynamicObjectCollection("operatorgroupfield"));
        queryParam.getCustomParam().put("pricesourceentityfield", filterInfo.getDynamicObject("pricesourceentityfield"));
        queryParam.getCustomParam().put("biztypefield", filterInfo.getDynamicObjectCollection("biztypefield"));
        queryParam.getCustomParam().put("operatorfield", filterInfo.getDynamicObjectCollection("operatorfield"));
        queryParam.getCustomParam().put("customerfield", filterInfo.getDynamicObjectCollection("customerfield"));
        queryParam.getCustomParam().put("virtualfield", filterInfo.getBoolean("virtualfield"));
    }

    /**
     * changeOperatorGroup:(销售组字段值改变事件中对销售人员字段的操作).
     *
     * @param operatorGroup 销售组字段新值
     */
    private void changeOperatorGroup(DynamicObjectCollection operatorGroup) {
        // Both branches clear operatorfield, so any change of sales group drops the chosen
        // operators. The field is then enabled only if the new group value is non-empty.
        if (operatorGroup != null && operatorGroup.size() != 0) {
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(Boolean.TRUE, new String[]{"operatorfield"});
        } else {
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(Boolean.FALSE, new String[]{"operatorfield"});
        }
    }

    /**
     * getBaseDataPkIds: 根据集合获取容器中存放的基础资料主键ID.
     *
     * @param col 多选基础资料集合
     * @return List 集合，集合为空时返回null
     */
    private static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        // Returns null, not an empty list, for a null or empty collection. Each fbasedataid_id
        // value is cast to Long.
        if (col == null || col.size() < 1) {
            return null;
        }
        List<Long> pkIds = new ArrayList<Long>(col.size());
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            pkIds.add((Long) baseData.get("fbasedataid_id"));
        }
        return pkIds;
    }

    /**
     * getOperatorGroupByUser:(根据销售组进行销售人员的过滤).
     *
     * @param list 销售组ID集合
     * @param showParameter 列表显示参数
     */
    private static void getOperatorGroupByUser(List<Long> list, ListShowParameter showParameter) {
        // Limits the operator list to entries whose operatorgrpid is among the given group ids and
        // adds the condition invalid = false.
        if (list != null && list.size() > 0) {
            QFilter filter = new QFilter("operatorgrpid", "in", list);
            filter.and(new QFilter("invalid", "=", Boolean.FALSE));
            showParameter.getListFilterParameter().setFilter(filter);
        } else {
            // The condition 1!=1 matches no rows, so an empty or null group list shows an empty
            // operator list rather than every operator.
            QFilter filter = QFilter.of("1!=1");
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    /**
     * 按结算币别的单价精度设置折扣率的小数位数
     *
     * @param gridPK     表ID（主表or分录子表）
     * @param rowDatas   数据集合
     * @param queryParam 自定义查询参数
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowDatas, ReportQueryParam queryParam) {
        // Works in two passes: it gathers the settlement currency ids of all rows, reads their
        // price precision from the cache in one call, then rounds each row's discount rate to its
        // currency's precision.
        super.processRowData(gridPK, rowDatas, queryParam);
        if (rowDatas.isEmpty()) {
            return;
        }

        // 收集当前数据集合所有币别字段值，放入集合中
        Set<Long> currencyIds = new HashSet<>(10);
        for (DynamicObject row : rowDatas) {
            Object settlecurrency = row.get("settlecurrency");
            if (settlecurrency != null) {
                currencyIds.add(((DynamicObject) settlecurrency).getLong("id"));
            }
        }

        /* 根据币别字段值的集合读取币别的单价精度 */
        QFilter pkFilter = new QFilter("id", "in", currencyIds);
        Map<Object, DynamicObject> load = BusinessDataServiceHelper.loadFromCache("bd_currency",
                "id,priceprecision", new QFilter[]{pkFilter});
        Map<Long, Integer> currencyAndPricePrecision = new HashMap<>(10);
        // A null or empty cache result leaves the map empty, and every row then falls back to the
        // default precision of 4.
        if (load != null && !load.isEmpty()) {
            load.values().forEach(baseData -> {
                // 将币别id作为map的key，单价精度作为map的value
                currencyAndPricePrecision.put(baseData.getLong("id"), baseData.getInt("priceprecision"));
            });
        }

        // 遍历所有行数据，为每行折扣率设置对应精度值
        for (DynamicObject row : rowDatas) {
            // 默认币别精度
            int precision = 4;
            Object settlecurrency = row.get("settlecurrency");
            Object discountrate = row.get("discountrate");// 没有折扣率则不需要处理
            // A null or zero discount rate is left unchanged. For example, a rate of 12.345678
            // with a currency precision of 2 becomes 12.35 under HALF_UP, and with no currency it
            // becomes 12.3457.
            if (discountrate != null && BigDecimal.ZERO.compareTo((BigDecimal) discountrate) != 0) {
                // 设置当前行币别的精度
                if (settlecurrency instanceof DynamicObject) {
                    Long currencyId = ((DynamicObject) settlecurrency).getLong("id");
                    Integer pricePrecision = currencyAndPricePrecision.get(currencyId);
                    if (pricePrecision != null) {
                        precision = pricePrecision;
                    }
                }
                // 设置折扣率的精度
                row.set("discountrate", ((BigDecimal) discountrate).setScale(precision, RoundingMode.HALF_UP));
            }
        }
    }
}
