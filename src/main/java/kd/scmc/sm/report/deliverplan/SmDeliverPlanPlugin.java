/*
 * Drives the filter panel of the delivery plan tracking report. On creation it sets the
 * organization to the current org when that org is permitted, otherwise to the first permitted
 * org, and sets both dates to today when neither has a value. The F7 listeners restrict each
 * base-data picker by the chosen organizations and refuse to open when no organization is chosen.
 * Changing the organization clears every dependent selection, and the operator field is enabled
 * only while a sales group is chosen and is cleared whenever the group changes. verifyQuery
 * requires an organization and both dates, and beforeQuery copies the filter values into the
 * custom parameters that SalDeliverplanHandle reads.
 */
package kd.scmc.sm.report.deliverplan;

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
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.sm.report.helper.MultiOrganHelper;

/**
 * 发货计划执行状况跟踪表
 */
public class SmDeliverPlanPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * Field key of the organization filter, which is also used as the custom parameter key passed
     * to the report handle.
     */
    private static final String HEAD_ORG = "head_org";

    /**
     * <功能描述> 注册事件监听者，监听过滤字段的F7事件
     */

    @Override
    public void registerListener(EventObject e) {
        // Each control is null-checked before a listener is attached, so a form layout without one
        // of these fields still opens.
        super.registerListener(e);

        // 组织过滤
        BasedataEdit org = this.getView().getControl(HEAD_ORG);
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        //客户过滤
        BasedataEdit customer =  this.getView().getControl("customerfield");
        if (customer != null) {
            customer.addBeforeF7SelectListener(this);
        }

        //物料
        BasedataEdit material =  this.getView().getControl("materialfield");
        if (material != null) {
            material.addBeforeF7SelectListener(this);
        }

        //业务员
        BasedataEdit bizoperator =  this.getView().getControl("operatorfield");
        if (bizoperator != null) {
            bizoperator.addBeforeF7SelectListener(this);
        }


        //业务员组
        BasedataEdit bizoperatorgroup =  this.getView().getControl("operategroupfield");
        if (bizoperatorgroup != null) {
            bizoperatorgroup.addBeforeF7SelectListener(this);
        }

        //部门
        BasedataEdit bizdept =  this.getView().getControl("deptfield");
        if (bizdept != null) {
            bizdept.addBeforeF7SelectListener(this);
        }


    }

    /**
     * <功能描述> 加载数据之前控制 业务员是否可用，业务员组和业务员联动
     */
    @Override
    public void beforeBindData(EventObject e){
        // Applies the same rule as afterCreateNewData and changeOperatorGroup: the operator field
        // is editable only when at least one sales group is selected.
        DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("operategroupfield");
        if (operateGroup == null || operateGroup.size() == 0){
            this.getView().setEnable(false, new String[]{"operatorfield"});
        }else{
            this.getView().setEnable(true, new String[]{"operatorfield"});
        }
    }



    /**
     * <功能描述> 设置默认值（组织，当前日期）
     */

    @Override
    public void afterCreateNewData(EventObject e) {

        // The form id is the scope for the permission lookup, and the head_org case in
        // beforeF7Select makes the same call, so the default organization is always one the picker
        // also offers.
        String formId = this.getView().getFormShowParameter().getFormId();
        //根据授权表，获取有权限的组织范围
        List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
        if(orgList != null && orgList.size() > 0){

            // 获取当前组织Id
            long orgId = RequestContext.get().getOrgId();
            // The current org is used only if it is in the permitted list; otherwise the first
            // permitted org is used. Nothing is set when the list is null or empty.
            if(orgList.contains(orgId)){
                this.getModel().setValue(HEAD_ORG, new Object[]{orgId});
            } else {
                this.getModel().setValue(HEAD_ORG, new Object[]{orgList.get(0)});
            }
        }

        Object startdate = this.getModel().getValue("startdate");
        Object enddate = this.getModel().getValue("enddate");
        // 日期无值时
        if (startdate == null && enddate == null) {
            this.setDefaultDate();
        }

        //加载业务员组和业务员
        DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("operategroupfield");
        if (operateGroup == null || operateGroup.size() == 0){
            this.getView().setEnable(false, new String[]{"operatorfield"});
        }else{
            this.getView().setEnable(true, new String[]{"operatorfield"});
        }
    }


    /**
     * <功能描述> 根据不同的字段进行不同的字段过滤
     */

    public void beforeF7Select(BeforeF7SelectEvent e) {
        // key is the name of the field whose picker is opening, and org is the currently chosen
        // organization collection that most cases depend on.
        String key = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        Object org = this.getView().getModel().getValue(HEAD_ORG);
        String formId = this.getView().getFormShowParameter().getFormId();
        List<Long> listOrgId = null;
        switch(key) {
            // The organization picker lists only organizations permitted for this form.
            case HEAD_ORG:

                List<Long> orgList = OrgHelper.getHasPermissionOrg(formId, OrgHelper.getFisSaleViewType());
                QFilter qFilter = new QFilter("id", "in", orgList);
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                break;

            case "customerfield":

                // Customer, material, sales group and operator pickers show a tip and cancel
                // opening while no organization is chosen.
                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u7ec7\u3002",
                            "SalCustomerSynRptPlugin_0", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    //然后查询基础资料用户组织

                   listOrgId = MultiOrganHelper.getBaseDataLongIds(this.getView(), HEAD_ORG);


                    QFilter bd_customer = MultiOrganHelper.getBaseDataFilter("bd_customer", listOrgId);
                    if (bd_customer != null) {

                        formShowParameter.getListFilterParameter().setFilter(bd_customer);
                        formShowParameter.setShowApproved(false);
                    }

                }
                break;

            case "materialfield":

                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u7ec7\u3002",
                            "SalOrderBillRptPlugin_1", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {

                    //然后查询基础资料
                    listOrgId = MultiOrganHelper.getAllOrg(org, false);
                    QFilter bd_material = MultiOrganHelper.getBaseDataFilter("bd_material", listOrgId);
                    if (bd_material != null) {
                        formShowParameter.getListFilterParameter().setFilter(bd_material);
                        formShowParameter.setShowApproved(false);
                    }
                }
                break;

            case "operategroupfield":

                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u7ec7\u3002",
                            "SalOrderBillRptPlugin_1", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {

                    // The sales group picker always gets the organization-group isolation filter,
                    // even when no base-data filter is available.
                    listOrgId = MultiOrganHelper.getAllOrg(org, false);
                    // 进行组织隔离
                    QFilter f = MultiOrganHelper.getOrgGrpQfilter(listOrgId);
                    // When a base-data filter is available, it is added to this one below.
                    formShowParameter.getListFilterParameter().setFilter(f);

                    QFilter bd_operatorgroup = MultiOrganHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                    if (bd_operatorgroup != null) {
                        formShowParameter.getListFilterParameter().setFilter(f.and(bd_operatorgroup));
                        formShowParameter.setShowApproved(false);
                    }
                }
                break;

            case "operatorfield":

                if (org == null || ((DynamicObjectCollection) org).isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u7ec7\u3002",
                            "SalOrderBillRptPlugin_1", "scmc-sm-report", new Object[0]));
                    e.setCancel(true);
                } else {
                    // An operator can be picked only after a sales group is chosen. The picker is
                    // then limited to operators whose operatorgrpid is one of the selected groups.
                    DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel().getValue("operategroupfield");
                    if (operateGroup == null || operateGroup.size() == 0){
                        this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u3002",
                                "SalRankRptPlugin_1", "scmc-sm-report", new Object[0]));
                        e.setCancel(true);
                    }else{
                        // The group ids are read from each multi-select row's fbasedataid_id value
                        // rather than from the row's primary key.
                        List<Long> groups = getBaseDataPkIds(operateGroup);
                        getOperatorGroupByUser(groups,formShowParameter);
                    }

                }

                break;

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is read.
        Object newValue = changeData[0].getNewValue();


        switch (key) {
            case HEAD_ORG:

                // Material, customer, operator, sales group and department selections were all
                // filtered by the previous organizations, so all five are cleared when the
                // organization changes.
                this.getModel().setValue("materialfield", null);
                this.getModel().setValue("customerfield", null);
                this.getModel().setValue("operatorfield", null);
                this.getModel().setValue("operategroupfield", null);
                this.getModel().setValue("deptfield", null);
                break;

            case "operategroupfield":
               // For this multi-select field, the new value is the whole selected collection.
               changeOperatorGroup((DynamicObjectCollection) newValue);
                break;
            case "orgfield":
                break;

        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The parent's result is not used; the outcome depends only on the checks below. A
        // non-null but empty organization collection passes this check.
        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        DynamicObjectCollection org = filter.getDynamicObjectCollection(HEAD_ORG);
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u9500\u552e\u7ec4\u7ec7\u3002",
                    "SalOrderBillRptPlugin_1", "scmc-sm-report", new Object[0]));
            return false;
        }  else {
            Date startdate = filter.getDate("startdate");
            Date enddate = filter.getDate("enddate");
            if(startdate == null || enddate == null) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u65e5\u671f\u3002",
                        "SalOrderBillRptPlugin_3", "scmc-sm-report", new Object[0]));
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();

        // These keys match the ones SalDeliverplanHandle reads from the report parameters, so
        // renaming one here requires the same change there.
        queryParam.getCustomParam().put(HEAD_ORG, filterInfo.getDynamicObjectCollection(HEAD_ORG));
        queryParam.getCustomParam().put("startdate", filterInfo.getDate("startdate"));
        queryParam.getCustomParam().put("enddate", filterInfo.getDate("enddate"));
        queryParam.getCustomParam().put("materialfield", filterInfo.getDynamicObjectCollection("materialfield"));
        queryParam.getCustomParam().put("deptfield", filterInfo.getDynamicObjectCollection("deptfield"));
        queryParam.getCustomParam().put("operategroupfield", filterInfo.getDynamicObjectCollection("operategroupfield"));
        queryParam.getCustomParam().put("operatorfield", filterInfo.getDynamicObjectCollection("operatorfield"));
        queryParam.getCustomParam().put("customerfield", filterInfo.getDynamicObjectCollection("customerfield"));

    }


    /**
     * <功能描述> 初次进入，默认过滤今天的
     */

    private void setDefaultDate() {
        // Both dates are set to today's midnight. getStartOrEndDate in the handle later moves the
        // end bound to 23:59:59.999, so the default range covers all of today.
        IDataModel model = this.getModel();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        model.setValue("startdate", cal.getTime());
        model.setValue("enddate",cal.getTime());

    }

    /**
     * Returns an empty list for a null or empty collection. Otherwise it reads each multi-select
     * row's fbasedataid_id as a Long, unlike the handle's helper of the same name, which returns
     * primary key values.
     */
    private  static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1 )
            return new ArrayList<Long>(1);
        List<Long> pkIds = new ArrayList<Long>(col.size());
        for (int i = 0; i < col.size(); ++i) {
            DynamicObject baseData = col.get(i);
            pkIds.add((Long)baseData.get("fbasedataid_id"));
        }
        return pkIds;
    }


    /**
     * The filter is set only for a non-empty list; an empty list leaves the picker's filter as it
     * is.
     */
    private static void getOperatorGroupByUser(List<Long> list,ListShowParameter showParameter){

        if (list.size() > 0){
            QFilter filter1 = new QFilter("operatorgrpid", "in", list);
            showParameter.getListFilterParameter().setFilter(filter1);
        }

    }

    /**
     * The operator selection is cleared in both branches, since operators picked under the old
     * groups may not belong to the new ones. The operator field is then enabled only if groups
     * remain.
     */
    private void changeOperatorGroup(DynamicObjectCollection operatorGroup) {
        if (operatorGroup == null || operatorGroup.size() == 0){
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(false, new String[]{"operatorfield"});
        }else{
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(true, new String[]{"operatorfield"});
        }
    }


}
