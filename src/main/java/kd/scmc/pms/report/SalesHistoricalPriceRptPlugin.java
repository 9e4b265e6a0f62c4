/*
 * Backs the filter form of the sales historical price report. Before binding it fills in a default
 * sales org and date range. Each lookup opened from a filter field is narrowed, mostly by the
 * chosen sales org and, for operators, by the chosen sales groups. When the org or group changes,
 * the fields that depend on it are cleared. The filters are checked before the query runs, and the
 * discount rate on returned rows is rounded. The operator field is enabled only while at least one
 * sales group is selected, and both beforeBindData and changeOperatorGroup keep that state in
 * sync.
 */
package kd.scmc.pms.report;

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
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.sm.business.helper.AppParameterHelper;
import kd.scmc.sm.business.helper.OperGrpHelper;
import kd.scmc.sm.business.helper.OrgHelper;
import kd.scmc.pms.report.helper.SalesHistoricalPriceRptHelper;
import kd.scmc.sm.report.helper.SalRankRptHelper;

/**
 * 销售历史成交价格表单插件
 *
 */
public class SalesHistoricalPriceRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // Each of the seven filter controls is cast to BasedataEdit and given this plugin as its
        // before-F7 listener, so every lookup they open passes through beforeBindData's sibling
        // beforeF7Select with the control's property name as the key.
        super.registerListener(e);
        // 销售组织
        BasedataEdit org = (BasedataEdit) this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        // 客户
        BasedataEdit customer = (BasedataEdit) this.getView().getControl("customerfield");
        customer.addBeforeF7SelectListener(this);
        // 物料
        BasedataEdit material = (BasedataEdit) this.getView().getControl("materialfield");
        material.addBeforeF7SelectListener(this);
        // 业务员
        BasedataEdit bizoperator = (BasedataEdit) this.getView().getControl("operatorfield");
        bizoperator.addBeforeF7SelectListener(this);
        // 销售组
        BasedataEdit bizoperatorgroup = (BasedataEdit) this.getView().getControl("operatorgroupfield");
        bizoperatorgroup.addBeforeF7SelectListener(this);
        // 销售部门
        BasedataEdit bizdept = (BasedataEdit) this.getView().getControl("deptfield");
        bizdept.addBeforeF7SelectListener(this);
        // 业务类型
        BasedataEdit biztype = (BasedataEdit) this.getView().getControl("biztypefield");
        biztype.addBeforeF7SelectListener(this);
    }

    /**
     * 绑定数据前，设置默认值
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 当前用户有权限的销售组织
        if(getModel().getValue("orgfield") == null){
            // Runs only when no org is set yet. The login org is used if it is in the permitted
            // list, otherwise the first permitted org. With a null or empty list the field stays
            // empty and verifyQuery later rejects the query.
            List<Long> orgList = OrgHelper.getHasPermissionOrg("sal_historicalpricerpt", OrgHelper.getFisSaleViewType());
            if(orgList != null && orgList.size() > 0){
                long orgId = RequestContext.get().getOrgId();
                if(orgList.contains(orgId)){
                    getModel().setValue("orgfield", orgId);
                }else {
                    getModel().setValue("orgfield", orgList.get(0));
                }
            }
        }

        // If either date is missing, both are overwritten. The start becomes the current moment
        // moved back one calendar month, and Calendar clamps the day (31 March gives 28 or 29
        // February). The end becomes today.
        Object startdate = getModel().getValue("startdate");
        Object enddate = getModel().getValue("enddate");
        if(startdate == null || enddate == null){
            Calendar start_Month = Calendar.getInstance();
            start_Month.add(Calendar.MONTH,-1);
            start_Month.set(Calendar.DATE,start_Month.get(Calendar.DATE));
            getModel().setValue("startdate",start_Month.getTime());
            getModel().setValue("enddate",TimeServiceHelper.today());
        }

        // 设置业务员默认可用性，必须选择销售组，业务员才可用
        DynamicObjectCollection operateGroup = (DynamicObjectCollection)getModel().getValue("operatorgroupfield");
        // The same rule as changeOperatorGroup, applied on load, so a form that already holds
        // groups opens with the operator field usable and one without groups opens with it locked.
        if(operateGroup != null && operateGroup.size() != 0){
            getView().setEnable(Boolean.TRUE,"operatorfield");
        }else{
            getView().setEnable(Boolean.FALSE,"operatorfield");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        // The key is the property name of the field whose lookup is opening. Each case either
        // installs a list filter or shows a tip and cancels the event so the list never opens.
        String key = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        // 销售组织
        DynamicObject org = (DynamicObject)getModel().getValue("orgfield");

        switch(key) {
            case "orgfield":
                // 过滤当前用户有权限的销售组织 报表专用
                List<Long> orgList = OrgHelper.getHasPermissionOrg("sal_historicalpricerpt", OrgHelper.getFisSaleViewType());
                // Uses the same permission query as beforeBindData, so the default org and the
                // orgs offered for picking come from one list.
                formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;

            case "customerfield":
                // 过滤当前销售组织下的客户
                if(org == null){
                    getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }

                // The always-true 1=1 filter is only a seed for and(). The real restriction is the
                // base-data filter for the chosen org, which limits the customers to those that
                // org may use.
                QFilter customerFilter = QFilter.of("1=1");

                //默认以页面的组织过滤
                QFilter filter=BaseDataServiceHelper.getBaseDataFilter("bd_customer",(Long)org.getPkValue());

                customerFilter.and(filter);

                formShowParameter.getListFilterParameter().setFilter(customerFilter);
                formShowParameter.setShowApproved(false);
                break;

            case "materialfield":
                // 过滤当前销售组织可用的物料
                if(org == null){
                    getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }
                // The org key goes through toString and Long.valueOf here, while the customer case
                // casts it straight to Long. Both need a numeric primary key.
                QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material",Long.valueOf(org.getPkValue().toString()));
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                // 设置组织参数
                formShowParameter.setCustomParam("useOrg", org.getPkValue().toString());
                formShowParameter.setShowApproved(false);
                break;

            case "operatorgroupfield":
                // 过滤销售组
                if(org == null){
                    getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }
                long userId = UserServiceHelper.getCurrentUserId();
                // 根据组织获得销售组
                List<Long> orgGrpList = SalRankRptHelper.getOperatorGroupByOrg(Long.parseLong(org.getPkValue().toString()));
                // 参数设置：销售组是否隔离
                Object operatorGroupIsolate = AppParameterHelper.getSmAppParameter(Long.parseLong(org.getPkValue().toString()),"foperatorgroupisolate");
                // Only a Boolean true turns isolation on, and then only the groups tied to the
                // current user within the org are listed. A null, false or non-Boolean parameter
                // value falls back to every group of the org.
                if (operatorGroupIsolate instanceof Boolean && (Boolean) operatorGroupIsolate) {
                    // 参数设置：销售组隔离
                    Set<Long> userIDs = new HashSet<>();
                    userIDs.add(userId);
                    QFilter f = new QFilter("id", "in", OperGrpHelper.getOperatorGroupByUser((Long)org.getPkValue(),userIDs));
                    formShowParameter.getListFilterParameter().setFilter(f);
                } else {
                    QFilter f = new QFilter("id", "in", orgGrpList);
                    formShowParameter.getListFilterParameter().setFilter(f);
                }

                break;
                
            case "operatorfield":
                // 选择销售组后根据销售组获取业务员
                DynamicObjectCollection operateGroup = (DynamicObjectCollection)getModel().getValue("operatorgroupfield");
                if(operateGroup != null && operateGroup.size() != 0){
                    // Collects the ids of the selected groups, and getOperatorGroupByUser then
                    // limits the operator list to members of those groups. With no group selected
                    // the lookup is cancelled.
                    List<Long> groups = getBaseDataPkIds(operateGroup);
                    getOperatorGroupByUser(groups,formShowParameter);
                }else{
                    getView().showTipNotification(ResManager.loadKDString("请选择销售组。", "SalesHistoricalPriceRptPlugin_2", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }
                break;

            case "deptfield":
                // The department lookup only requires an org. No list filter is set for it.
                if(org == null){
                    getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }
                break;

            case "biztypefield":
                // 获取“价格来源单据”
                Object value = getModel().getValue("pricesourceentityfield");
                if(value == null){
                    getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。", "SalesHistoricalPriceRptPlugin_3", "scmc-sm-report"));
                    e.setCancel(true);
                    return;
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 当前事件字段
        String key = e.getProperty().getName();
        // 获取当前变化的数据包
        ChangeData[] changeData = e.getChangeSet();
        // 获取新变化的值
        Object newValue = changeData[0].getNewValue();

        switch(key) {
            case "orgfield":
                // 选择组织后，清空默认加载的字段
                getModel().setValue("materialfield", null);
                getModel().setValue("customerfield", null);
                getModel().setValue("operatorfield", null);
                getModel().setValue("operatorgroupfield", null);
                getModel().setValue("deptfield", null);
                break;

            case "operatorgroupfield":
                // The sales group field is multi-select, so its new value is a collection. A null
                // or empty collection locks the operator field.
                DynamicObjectCollection operatorGroup = (DynamicObjectCollection)newValue;
                changeOperatorGroup(operatorGroup);
                break;

            case "pricesourceentityfield":// 价格来源单据
                if(newValue == null){ // 当价格来源单据为空时，置空 业务类型
                    getModel().setValue("biztypefield", null);
                }
                break;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam){

        // The result of super.verifyQuery is not used. Checks run in order (org, dates, one-year
        // range, price source) and the first failure shows its tip and returns false.
        super.verifyQuery(queryParam);

        // 验证
        FilterInfo filter = queryParam.getFilter();
        DynamicObject org = filter.getDynamicObject("orgfield");// 销售组织
        DynamicObject priceEntity = filter.getDynamicObject("pricesourceentityfield"); // 价格来源单据

        if(org == null){
            getView().showTipNotification(ResManager.loadKDString("请选择销售组织。", "SalesHistoricalPriceRptPlugin_0", "scmc-sm-report"));
            // 查询失败时，不会执行报表数据查询
            return false;
        }

        Date startdate = filter.getDate("startdate");
        Date enddate = filter.getDate("enddate");

        // Fails only when both dates are empty. With just one date set the query passes and the
        // range check below is skipped.
        if(startdate == null && enddate == null){
            getView().showTipNotification(ResManager.loadKDString("请选择日期。", "SalesHistoricalPriceRptPlugin_1", "scmc-sm-report"));
            // 查询失败时，不会执行报表数据查询
            return false;
        }

        if(startdate != null && enddate != null){
            // 校验：起止日期范围必须保持在一年内
            boolean timeRange = SalesHistoricalPriceRptHelper.getTimeRange(startdate,enddate);
            if(!timeRange){
                getView().showTipNotification(ResManager.loadKDString("请选择一年内的日期范围。", "SalesHistoricalPriceRptPlugin_4", "scmc-sm-report"));
                return false;
            }
        }

        if(priceEntity == null){
            getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。", "SalesHistoricalPriceRptPlugin_3", "scmc-sm-report"));
            // 查询失败时，不会执行报表数据查询
            return false;
        }

        return true;
    }

    /**
     * 修改销售组时，要设置业务员
     */
    private void changeOperatorGroup(DynamicObjectCollection operatorGroup) {
        // The operator is cleared in both branches, so an operator picked under the old groups
        // never stays. The field is enabled only while at least one group remains.
        if(operatorGroup != null && operatorGroup.size() != 0){
            getModel().setValue("operatorfield", null);
            getView().setEnable(Boolean.TRUE,"operatorfield");
        }else{
            getModel().setValue("operatorfield", null);
            getView().setEnable(Boolean.FALSE,"operatorfield");
        }
    }

    /**
     * 获取选择销售组的pkID集合
     */
    private static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        // Returns null for a null or empty collection. Each row of the multi-select collection
        // holds the referenced group's id in fbasedataid_id, cast to Long.
        if( col== null || col.size() < 1) {
            return null;
        }
        List<Long> pkIds = new ArrayList<>(col.size());
        for(int i=0;i<col.size();i++) {
            DynamicObject baseData = col.get(i);
            // 从基础资料动态对象对应的内嵌基础资料字段中取主键
            pkIds.add((Long)baseData.get("fbasedataid_id"));
        }
        return pkIds;
    }

    /**
     * 根据选择销售组过滤业务员
     */
    private static void getOperatorGroupByUser(List<Long> list,ListShowParameter showParameter) {
        QFilter filter;
        // Lists operators whose operatorgrpid is one of the given groups and who are not marked
        // invalid. A null or empty list installs 1!=1 so the lookup shows nothing rather than
        // every operator.
        if (list != null && list.size() > 0) {
            filter = new QFilter("operatorgrpid", "in", list);
            // 添加销售组是否锁定状态
            filter.and(new QFilter("invalid", "=", Boolean.FALSE));
            showParameter.getListFilterParameter().setFilter(filter);
        } else {
            filter = QFilter.of("1!=1");
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    /**
     * 处理行数据
     * @param gridPK 当前加载数据的报表的name，并不是唯一的，可能为null
     * @param rowDatas 行数据容器
     * @param queryParam 报表插件查询参数
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowDatas, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowDatas, queryParam);
        // Rows are processed in two passes. The first gathers the distinct settlement currency
        // ids. One cached load then fetches their price precision. The second pass rounds each
        // row's discount rate.
        if (rowDatas.isEmpty()){
            return;
        }

        Set<Long> currencyIds = new HashSet<>(10);
        for (DynamicObject row : rowDatas) {
            Object settlecurrency = row.get("settlecurrency");
            if (settlecurrency != null){
                currencyIds.add(((DynamicObject)settlecurrency).getLong("id"));
            }
        }

        QFilter pkFilter = new QFilter("id","in",currencyIds);
        Map<Object, DynamicObject> load =
                BusinessDataServiceHelper.loadFromCache("bd_currency","id,priceprecision", new QFilter[]{pkFilter});

        Map<Long, Integer> currencyAndPricePrecision = new HashMap<>(10);
        // Maps currency id to price precision. A currency absent from the load simply has no
        // entry, and rows using it keep the default precision.
        if (load!=null && !load.isEmpty()){
            load.values().forEach(base -> {
                currencyAndPricePrecision.put(base.getLong("id"), base.getInt("priceprecision"));
            });
        }

        for (DynamicObject row : rowDatas) {
            // The default is 4 decimals when the row has no settlement currency or its currency
            // has no loaded precision. Example: a rate of 12.345678 with a currency precision of 2
            // becomes 12.35 (HALF_UP). A null or zero rate is left as it is, and a non-null rate
            // is cast to BigDecimal.
            int precision = 4;
            Object settlecurrency = row.get("settlecurrency");
            Object discountrate = row.get("discountrate");
            // 当前单价折扣率不为空，且不为0时，取结算币种的单价精度，覆盖原字段值
            if (discountrate != null && BigDecimal.ZERO.compareTo((BigDecimal)discountrate) != 0){
                if (settlecurrency instanceof DynamicObject){
                    Long currencyId = ((DynamicObject) settlecurrency).getLong("id");
                    Integer pricePrecision = currencyAndPricePrecision.get(currencyId);
                    if (pricePrecision != null){
                        precision = pricePrecision;
                    }
                }
                row.set("discountrate", ((BigDecimal)discountrate).setScale(precision, RoundingMode.HALF_UP));
            }
        }
    }

}
