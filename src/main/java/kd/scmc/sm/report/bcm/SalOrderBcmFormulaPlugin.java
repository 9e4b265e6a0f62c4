/*
 * Narrows the business type F7 on the sales order formula form to the business types configured
 * for the chosen bill types. Each selected bill type is looked up through BizTypeHelper for
 * "sm_salorder" under "sm_billtypeparam", and the pooled ids filter the pick list. With no bill
 * type chosen, the list is not opened and a tip is shown instead.
 */
package kd.scmc.sm.report.bcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.mpscmm.msbd.business.helper.BizTypeHelper;

/**
 * 销售订单 来源数据维护界面模板表单插件
 */
public class SalOrderBcmFormulaPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit bizType = this.getControl("biztype");
        // 业务类型根据单据类型过滤
        bizType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();

        switch (key) {
        // 业务类型根据单据类型过滤
            case "biztype":
                MulBasedataDynamicObjectCollection billTypes =
                    (MulBasedataDynamicObjectCollection)this.getModel().getValue("billtype");

                // The bill type is a multi-basedata field; each entry holds its selected bill type
                // under "fbasedataid".
                if (null != billTypes && billTypes.size() > 0) {
                    List<Long> bizTypes = new ArrayList<>();

                    for (DynamicObject billType : billTypes) {
                        DynamicObject billTypeObj = billType.getDynamicObject("fbasedataid");
                        // 获取单据类型对应的业务类型集合
                        List<Long> bizTypeIds = BizTypeHelper.getAllBizTypes("sm_salorder",
                            (Long)billTypeObj.getPkValue(), "sm_billtypeparam");

                        // A bill type with no configured business types adds nothing. Ids from
                        // several bill types are pooled, with duplicates kept.
                        if (bizTypeIds != null) {
                            bizTypes.addAll(bizTypeIds);
                        }
                    }
                    if (null == bizTypes || bizTypes.isEmpty()) {
                        // When no business type is found, all existing filters are replaced with
                        // id = 0, so the list does not fall back to showing every business type.
                        QFilter qFilter = new QFilter("id", "=", 0);
                        List<QFilter> qfList = Collections.singletonList(qFilter);
                        showParameter.getListFilterParameter().setQFilters(qfList);
                    } else {
                        QFilter qFilter = new QFilter("id", "in", bizTypes);
                        // When ids are found, the in-filter is added to the existing list filters
                        // instead of replacing them.
                        showParameter.getListFilterParameter().getQFilters().add(qFilter);
                    }

                } else {
                    // Cancelling keeps the pick list from opening until a bill type is chosen.
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请选择单据类型。",
                        "SalOrderBcmFormulaPlugin_0", "scmc-sm-report", new Object[0]));
                }

                break;
        }
    }
}
