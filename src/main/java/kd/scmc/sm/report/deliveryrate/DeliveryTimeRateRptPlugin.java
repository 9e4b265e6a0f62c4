/*
 * Drives a delivery timeliness report form on the client side: it fills in default filter values,
 * limits what each lookup list offers, checks filters before a refresh, and totals the returned
 * rows into summary labels. The sales organization field gates the customer, sales group and
 * salesperson lookups, and the sales group in turn gates the salesperson lookup, so the fields
 * must be filled in that order. Changing the organization clears all three dependent fields, and
 * changing the group clears the salesperson. Whenever both dates are known, init rebuilds the
 * query parameter and stores it in the report cache under the page id, so the next query sees the
 * new range. Before each query, beforeQuery copies the current filter values into the custom
 * parameters.
 */
package kd.scmc.sm.report.deliveryrate;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.MultiOrganHelper;
import kd.scmc.sm.report.helper.SmDeliveryTimeRateRptHelper;

public class DeliveryTimeRateRptPlugin extends AbstractReportFormPlugin implements ClickListener, BeforeF7SelectListener {

    /**
     * Used only to record date parse failures in changeDate.
     */
    private static final Log log = LogFactory.getLog(DeliveryTimeRateRptPlugin.class);

    /**
     * Field keys shared by listener registration, the lookup filtering, the change handling and
     * the query parameters; each key names both the model property and its control.
     */
    private final static String BIZOPTERATOR = "bizoperator";
    private final static String BIZOPERATORGROUP = "bizoperatorgroup";
    private final static String BIZCUSTOMERS = "bizcustomers";
    private final static String HEAD_ORG = "head_org";

    /**
     * Wires the refresh button and the four lookup fields to this plugin, which is what makes
     * beforeF7Select run for them.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 按钮点击事件侦听
        Button fresh = this.getView().getControl("fresh");
        fresh.addClickListener(this);
        BasedataEdit org = this.getView().getControl(HEAD_ORG);
        // Each lookup control is checked for null so a layout that lacks one of these fields does
        // not fail here.
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit customer = this.getView().getControl(BIZCUSTOMERS);
        if (customer != null) {
            customer.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizoperator = this.getView().getControl(BIZOPTERATOR);
        if (bizoperator != null) {
            bizoperator.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizoperatorgroup = this.getView().getControl(BIZOPERATORGROUP);
        if (bizoperatorgroup != null) {
            bizoperatorgroup.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Sets up a new report page: a preset date range with the custom date fields locked, the
     * cached query parameter built from that range, a default sales organization, and the
     * salesperson field enabled only when a sales group is present.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The custom date fields stay locked while a preset range is in use, which matches the "A"
        // branch of propertyChanged.
        this.getView().setEnable(false, "daterangefield");
        Date[] weekDate = SmDeliveryTimeRateRptHelper.getWeekDate();
        this.getModel().setValue("startdate", weekDate[0]);
        this.getModel().setValue("enddate", weekDate[1]);

        // Seeds the cached query parameter right away so a query run before any date edit still
        // carries the start and end dates.
        init(weekDate);

        // 设置销售组织默认值
        String formId = this.getView().getFormShowParameter().getFormId();
        // The default organization is the current organization when the user has permission for
        // it; otherwise it is the first permitted one. When no organization is permitted, the
        // field is left empty.
        List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
        if (orgList != null && orgList.size() > 0) {
            long orgId = RequestContext.get().getOrgId();
            if (orgList.contains(orgId)) {
                // The organization field holds several values, so the id is passed inside an
                // array.
                this.getModel().setValue(HEAD_ORG, new Object[]{orgId});
            } else {
                this.getModel().setValue(HEAD_ORG, new Object[]{orgList.get(0)});
            }
        }
        // 给销售员设置可用控制，未选销售组时不可用
        DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue(BIZOPERATORGROUP);
        if (operateGroup != null && operateGroup.size() != 0) {
            this.getView().setEnable(true, BIZOPTERATOR);
        } else {
            this.getView().setEnable(false, BIZOPTERATOR);
        }
    }

    /**
     * Every filter is passed to the query as a raw model value under its field key; the dates are
     * sent as they stand in the model, with no end-of-day adjustment here.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // 获取日期范围
        queryParam.getCustomParam().put("startdate", this.getModel().getValue("startdate"));
        queryParam.getCustomParam().put("enddate", this.getModel().getValue("enddate"));
        // 获取销售组织
        queryParam.getCustomParam().put(HEAD_ORG, this.getModel().getValue(HEAD_ORG));
        // 获取客户
        queryParam.getCustomParam().put(BIZCUSTOMERS, this.getModel().getValue(BIZCUSTOMERS));
        // 获取销售员
        queryParam.getCustomParam().put(BIZOPTERATOR, this.getModel().getValue(BIZOPTERATOR));
        // 获取销售组
        queryParam.getCustomParam().put(BIZOPERATORGROUP, this.getModel().getValue(BIZOPERATORGROUP));
    }

    /**
     * Narrows the list each lookup opens. Customer, sales group and salesperson lookups are
     * refused with a tip until an organization is chosen, and the salesperson lookup also needs a
     * sales group.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        Object org = this.getView().getModel().getValue(HEAD_ORG);
        String formId = this.getView().getFormShowParameter().getFormId();
        List<Long> listOrgId = null;
        switch (key) {
            // Only organizations the user has permission for under the sale view type can be
            // picked.
            case HEAD_ORG:
                // 按照权限过滤销售组织
                List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgViewTypeEnum.IS_SALE.getViewType());
                formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;
            case BIZCUSTOMERS:
                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SmDeliveryTimeRateRptPlugin_1",
                            "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    // 客户引用到组织（多空间）
                    listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), HEAD_ORG);
                    // The customer list is limited to customer base data that the chosen
                    // organizations can use. When the helper returns no filter, the list opens
                    // unfiltered.
                    QFilter bd_customer = MultiOrganHelper.getBaseDataFilter("bd_customer", listOrgId);
                    if (bd_customer != null) {
                        formShowParameter.getListFilterParameter().setFilter(bd_customer);
                        formShowParameter.setShowApproved(false);
                    }
                }
                break;
            case BIZOPERATORGROUP:
                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SmDeliveryTimeRateRptPlugin_1",
                            "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    // The group list must pass the organization-group filter for the chosen
                    // organizations. When a base-data usage filter also exists, it is combined
                    // with that filter using AND.
                    listOrgId = MultiOrganHelper.getAllOrg(org, false);
                    QFilter f = MultiOrganHelper.getOrgGrpQfilter(listOrgId);
                    formShowParameter.getListFilterParameter().setFilter(f);
                    QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                    if (bd_operatorgroup != null) {
                        formShowParameter.getListFilterParameter().setFilter(f.and(bd_operatorgroup));
                        formShowParameter.setShowApproved(false);
                    }
                }
                break;
            case BIZOPTERATOR:
                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SmDeliveryTimeRateRptPlugin_1",
                            "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue(BIZOPERATORGROUP);
                    if (operateGroup == null || operateGroup.size() == 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择销售组。", "SmDeliveryTimeRateRptPlugin_2",
                                "scmc-sm-report", new Object[0]));
                        e.setCancel(true);
                    } else {
                        // Group ids from the selected sales groups become the salesperson filter;
                        // getOperatorGroupByUser adds no filter for an empty id list.
                        List<Long> groups = MultiOrganHelper.getBaseDataIds(operateGroup);
                        getOperatorGroupByUser(groups, formShowParameter);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Totals the rows passed in and writes the five summary labels. Every count is rounded to a
     * whole number before it is added, except the on-time count, which keeps two decimals. The
     * rate is ontimenum times 100 divided by expireordernum, rounded half up to two decimals. For
     * example, an on-time total of 7.00 against 9 due orders gives 700.00 / 9 = 77.78, shown as
     * "77.78%".
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        BigDecimal todaynum = BigDecimal.ZERO;
        BigDecimal overduenum = BigDecimal.ZERO;
        BigDecimal overnum = BigDecimal.ZERO;
        BigDecimal ontimenum = BigDecimal.ZERO;
        BigDecimal expireordernum = BigDecimal.ZERO;
        for (DynamicObject rowDatum : rowData) {
            todaynum = todaynum.add(rowDatum.getBigDecimal("todaynum").setScale(0, BigDecimal.ROUND_HALF_UP));
            overduenum = overduenum.add(rowDatum.getBigDecimal("overduenum").setScale(0, BigDecimal.ROUND_HALF_UP));
            overnum = overnum.add(rowDatum.getBigDecimal("overnum").setScale(0, BigDecimal.ROUND_HALF_UP));
            ontimenum = ontimenum.add(rowDatum.getBigDecimal("ontimenum").setScale(2, BigDecimal.ROUND_HALF_UP));
            expireordernum = expireordernum.add(rowDatum.getBigDecimal("expireordernum").setScale(0, BigDecimal.ROUND_HALF_UP));
        }
        Label labelap5 = this.getControl("labelap5");
        labelap5.setText(todaynum.toString());
        Label labelap6 = this.getControl("labelap6");
        labelap6.setText(overduenum.toString());
        Label labelap8 = this.getControl("labelap8");
        labelap8.setText(overnum.toString());
        Label labelap13 = this.getControl("labelap13");
        labelap13.setText(expireordernum.toString());
        Label labelap10 = this.getControl("labelap10");
        // A zero in either total shows "0.00%" rather than dividing. BigDecimal.ZERO prints as
        // "0", so ".00%" is added to it by hand.
        if (ontimenum.compareTo(BigDecimal.ZERO) != 0 && expireordernum.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal delivertimerate = ontimenum.multiply(new BigDecimal(100)).divide(expireordernum, 2, BigDecimal.ROUND_HALF_UP);
            labelap10.setText(delivertimerate.toString() + "%");
        } else {
            labelap10.setText(BigDecimal.ZERO.toString() + ".00%");
        }
    }

    /**
     * Only the first entry of the change set is read, so the new value is taken from a single
     * changed row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        switch (key) {
            case "startdate":
            case "enddate":
                changeDate(key, e);
                break;
            // Preset codes "A", "B" and "C" fill both dates from the helper and lock the custom
            // fields. Any other code unlocks the fields and clears both dates for manual entry.
            case "daterange":
                // 是否为自定义日期
                if ("A".equals(newValue)) {
                    this.getView().setEnable(false, "daterangefield");
                    Date[] weekDate = SmDeliveryTimeRateRptHelper.getWeekDate();
                    this.getModel().setValue("startdate", weekDate[0]);
                    this.getModel().setValue("enddate", weekDate[1]);
                } else if ("B".equals(newValue)) {
                    this.getView().setEnable(false, "daterangefield");
                    Date[] thisMonth = SmDeliveryTimeRateRptHelper.getThisMonth();
                    this.getModel().setValue("startdate", thisMonth[0]);
                    this.getModel().setValue("enddate", thisMonth[1]);
                } else if ("C".equals(newValue)) {
                    this.getView().setEnable(false, "daterangefield");
                    Date[] recentThreeMonths = SmDeliveryTimeRateRptHelper.getRecentThreeMonths();
                    this.getModel().setValue("startdate", recentThreeMonths[0]);
                    this.getModel().setValue("enddate", recentThreeMonths[1]);
                } else {
                    this.getView().setEnable(true, "daterangefield");
                    this.getModel().setValue("startdate", null);
                    this.getModel().setValue("enddate", null);
                }
                break;
            // 销售组变更
            case BIZOPERATORGROUP:
                changeOperatorGroup((DynamicObjectCollection) newValue);
                break;
            // Dependent filters are cleared because the customers and groups picked earlier may
            // not belong to the new organization.
            case HEAD_ORG:
                // 清空客户、销售员、销售组
                this.getModel().setValue(BIZCUSTOMERS, "");
                this.getModel().setValue(BIZOPTERATOR, "");
                this.getModel().setValue(BIZOPERATORGROUP, "");
                break;
            default:
                break;
        }
    }

    /**
     * Stops a refresh when no date range is set or no organization is chosen. The two checks are
     * independent, so both tips can appear and either one cancels the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        if ("refresh".equals(op.getOperateKey())) {
            Object startdate = this.getModel().getValue("startdate");
            Object enddate = this.getModel().getValue("enddate");
            // The range is refused only when both dates are empty; a single missing date is let
            // through here.
            if (startdate == null && enddate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择日期范围。", "SmDeliveryTimeRateRptPlugin_0",
                        "scmc-sm-report", new Object[0]));
                args.setCancel(true);
            }
            Object org = this.getView().getModel().getValue(HEAD_ORG);
            if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SmDeliveryTimeRateRptPlugin_1",
                        "scmc-sm-report", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Builds the start and end pair from the new value of the field that changed and the model's
     * current value for the other one. The end date is stretched to 23:59:59 of its day so that
     * the whole last day falls inside the range. The start is passed on unchanged.
     */
    private void changeDate(String key, PropertyChangedArgs e) {
        Date startdate = null;
        Date enddate = null;
        Date[] dates = new Date[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if ("startdate".equals(key)) {
            startdate = (Date) e.getChangeSet()[0].getNewValue();
            dates[0] = startdate;
            enddate = (Date) this.getModel().getValue("enddate");
            if (enddate != null) {
                try {
                    // The date is formatted to its day and then parsed back with a fixed time,
                    // which drops any time part the picker supplied, for example 10:15 on the end
                    // day becomes 23:59:59 of that same day.
                    String format = sdf.format(enddate) + " 23:59:59";
                    dates[1] = sdf1.parse(format);
                } catch (ParseException parseEx) {
                    // On a parse failure the error is only logged and dates[1] stays null, yet
                    // init still runs because enddate itself is non-null.
                    log.error(parseEx.getMessage());
                }
            }
        } else {
            startdate = (Date) this.getModel().getValue("startdate");
            dates[0] = startdate;
            enddate = (Date) e.getChangeSet()[0].getNewValue();
            if (enddate != null) {
                try {
                    String format = sdf.format(enddate) + " 23:59:59";
                    dates[1] = sdf1.parse(format);
                } catch (ParseException parseEx) {
                    log.error(parseEx.getMessage());
                }
            }
        }
        // Nothing is rebuilt while either date is empty, so the cached parameter keeps its last
        // range until both are set.
        if (startdate != null && enddate != null) {
            init(dates);
        }
    }

    /**
     * Rebuilds the report's query parameter from the current filter panel and the given dates,
     * then replaces the cached copy for this page. Default filters come from every field control
     * found under "reportfilterap". Common filters come from every filter grid there that has an
     * entity number.
     */
    private void init(Date[] dates) {
        ReportQueryParam rqp = getQueryParam();
        FilterInfo filter = new FilterInfo();

        List<FieldEdit> fieldList = new ArrayList<>();
        List<FilterGrid> filterGridList = new ArrayList<>();
        Container reportfilterap = this.getControl("reportfilterap");
        findFilterField(reportfilterap, fieldList, filterGridList);

        for (FieldEdit fieldEdit : fieldList) {
            filter.addDefaultFilters(fieldEdit.getDefaultFilters());
        }
        // 支持动态时间
        ITimeService timeService = this.getView().getService(ITimeService.class);
        IUserService userService = this.getView().getService(IUserService.class);
        for (FilterGrid f : filterGridList) {
            if (f.getEntityNumber() != null) {
                filter.addCommFilter(f.getEntityNumber(), f.getFilterGridState().getFilterCondition(), timeService, userService);
            }
        }

        rqp.getCustomParam().put("startdate", dates[0]);
        rqp.getCustomParam().put("enddate", dates[1]);
        rqp.setFilter(filter);
        // 更新缓存
        ReportCacheManager.getInstance().getCache().setReportQueryParam(this.getView().getPageId(), rqp);
    }

    /**
     * 按所选销售组过滤销售员
     */
    private static void getOperatorGroupByUser(List<Long> list, ListShowParameter showParameter) {
        if (list.size() > 0) {
            QFilter filter1 = new QFilter("operatorgrpid", "in", list);
            showParameter.getListFilterParameter().setFilter(filter1);
        }
    }

    /**
     * 销售组变更时，清空销售员
     */
    private void changeOperatorGroup(DynamicObjectCollection operatorGroup) {
        if (operatorGroup != null && operatorGroup.size() != 0) {
            this.getModel().setValue(BIZOPTERATOR, null);
            this.getView().setEnable(true, BIZOPTERATOR);
        } else {
            this.getModel().setValue(BIZOPTERATOR, null);
            this.getView().setEnable(false, BIZOPTERATOR);
        }
    }

    /**
     * Walks the container tree depth first, collecting field controls and filter grids into the
     * two lists it is given. It goes into nested containers, but not into entry grids, so fields
     * inside a grid are not treated as filter fields.
     */
    private void findFilterField(Container cont, List<FieldEdit> fieldList, List<FilterGrid> filterGridList) {
        for (Control ctrl : cont.getItems()) {
            if (ctrl instanceof FieldEdit) {
                fieldList.add((FieldEdit) ctrl);
            } else if (ctrl instanceof FilterGrid) {
                filterGridList.add((FilterGrid) ctrl);
            } else if (ctrl instanceof Container && !(ctrl instanceof EntryGrid)) {
                findFilterField((Container) ctrl, fieldList, filterGridList);
            }
        }
    }
}
