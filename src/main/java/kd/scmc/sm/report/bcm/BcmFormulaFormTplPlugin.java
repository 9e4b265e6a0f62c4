/*
 * Lets a user fill in the parameter fields of a budget data-fetch formula, builds the formula text
 * from them and returns it to the calling page. When the form is opened with an existing formula,
 * it refills the fields from that formula. The formula name comes from the "accttype" custom
 * parameter, and SmBcmFormulaParserHelper supplies the ordered parameter field keys, so
 * callBackFormula and showFormula walk the same key list against the model's properties. On
 * confirm, validQueryParam checks the date range before callBackFormula quotes each field value
 * and closes the form. F7 listeners narrow the customer and operator pick lists to the
 * organisations currently chosen in the "org" field.
 */
package kd.scmc.sm.report.bcm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.business.helper.BaseDataHelper;
import kd.scmc.sm.report.helper.SmBcmFormulaParserHelper;

/**
 * 业务预算来源数据维护界面模板表单插件
 */
public class BcmFormulaFormTplPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * A new form is prefilled from the formula passed in, if there is one; showFormula returns
     * early when no "accttype" parameter was supplied.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.showFormula();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 监听按钮事件
        this.addClickListeners("btn_confirm");

        // All three controls send their F7 events to this plugin's beforeF7Select; "biztype" has
        // no case there, so its pick list keeps its default filters.
        BasedataEdit biztype = this.getControl("biztype");
        MulBasedataEdit customer = this.getControl("customer");
        MulBasedataEdit operator = this.getControl("operator");

        biztype.addBeforeF7SelectListener(this);
        // 客户根据所属组织过滤
        customer.addBeforeF7SelectListener(this);
        // 营业员根据所属组织的销售组过滤
        operator.addBeforeF7SelectListener(this);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // The confirm button is the only key registered for clicks here. The formula is returned
        // only when validation passes; otherwise the form stays open and shows the tip.
        final String key = ((Control)evt.getSource()).getKey();
        // 确定
        if ("btn_confirm".equals(key) && this.validQueryParam()) {
            this.callBackFormula();
        }
    }

    /**
     * 合法性校验
     */
    private boolean validQueryParam() {
        IDataModel model = this.getModel();
        Date beginDate = (Date)model.getValue("begindate");
        Date endDate = (Date)model.getValue("enddate");

        // 校验开始日期和结束日期
        if (beginDate != null && endDate != null && beginDate.compareTo(endDate) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("开始日期不能大于结束日期。",
                "BcmFormulaFormTplPlugin_0", "scmc-sm-report", new Object[0]));
            return false;
        }

        return true;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {

        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        // "org" is a multi-basedata field, so its value is a collection whose entries hold the
        // chosen organisation under "fbasedataid"; a null or empty collection leaves both pick
        // lists unfiltered.
        DynamicObjectCollection orgs = (DynamicObjectCollection)this.getModel().getValue("org");

        switch (key) {
        // 客户根据所属组织过滤
            case "customer":
                if (null != orgs) {
                    List<Long> orgIds = new ArrayList<>();

                    for (DynamicObject org : orgs) {
                        // Each organisation's primary key is cast to Long, so the organisation
                        // entity must use long ids.
                        Object pkValue = org.getDynamicObject("fbasedataid").getPkValue();
                        orgIds.add((Long)pkValue);
                    }

                    if (orgIds.size() > 0) {
                        QFilter qFilter = BaseDataHelper.getBaseDataFilterByOrgs("bd_customer", orgIds, true);
                        List<QFilter> qfList = Collections.singletonList(qFilter);
                        // setQFilters replaces any list filters already on the parameter with this
                        // single organisation filter.
                        showParameter.getListFilterParameter().setQFilters(qfList);
                    }
                }
                break;

            // 营业员根据所属组织的销售组过滤
            case "operator":
                if (null != orgs) {
                    List<Long> orgIds = new ArrayList<>();

                    for (DynamicObject org : orgs) {
                        Object pkValue = org.getDynamicObject("fbasedataid").getPkValue();
                        orgIds.add((Long)pkValue);
                    }

                    if (orgIds.size() > 0) {
                        List<Long> operatorGroupIds = new ArrayList<>();

                        // Operators are filtered indirectly. The code first finds the operator
                        // groups visible to the chosen organisations, then shows only operators
                        // that belong to one of those groups.
                        QFilter qFilter = BaseDataHelper.getBaseDataFilterByOrgs("bd_operatorgroup", orgIds, true);
                        // Keeps only sales groups.
                        qFilter = qFilter.and(new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue()));
                        // The matching groups are loaded with only the "operator" property, and
                        // only their primary keys are used below.
                        Map<Object, DynamicObject> operatorGroups =
                            BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", "operator", qFilter.toArray());
                        if (operatorGroups != null && !operatorGroups.isEmpty()) {
                            for (DynamicObject group : operatorGroups.values()) {
                                operatorGroupIds.add((Long)group.getPkValue());
                            }
                        }

                        // When no sales group matches, no filter is set and the operator list
                        // opens with its default filters.
                        if (!operatorGroupIds.isEmpty()) {
                            List<QFilter> qfList = Collections
                                .singletonList(new QFilter("operatorgrpid", "in", operatorGroupIds));
                            showParameter.getListFilterParameter().setQFilters(qfList);
                        }
                    }
                }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        switch (name) {
        // 切换来源单据类型，业务类型、客户字段置空
            case "billtype":
                // Changing the source bill type clears business type and customer so that choices
                // made under the old bill type are not kept; all other fields keep their values.
                this.getModel().setValue("biztype", null);
                this.getModel().setValue("customer", null);
                break;
        }
    }

    /**
     * Maps a formula parameter key to the form property of the same name; because the method is
     * protected, a subclass may override it to map keys differently.
     */
    protected IDataEntityProperty getPropByConfigField(DataEntityPropertyCollection properties, String field) {
        return properties.get(field);
    }

    /**
     * 根据字段类型获取该字段的值
     * 
     * @param property 字段
     * @return 字段值
     */
    private String getFieldValueByType(IDataEntityProperty property) {
        String value = null;

        // Formats the property's current model value as one quoted formula argument. An empty
        // value still yields a pair of quotes, so an unset field becomes "\"\"".
        Object fieldValue = this.getModel().getValue(property.getName());

        if (null == fieldValue) {
            value = "";
        } else if (property instanceof DateTimeProp) {
            // Dates are written as yyyy-MM-dd, which drops the time part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            value = sdf.format(fieldValue);
        } else if (property instanceof BasedataProp) {
            // 基础资料：取编码属性的值
            String numberProp = ((BasedataProp)property).getNumberProp();
            // A single basedata value is written by the number property defined on its
            // BasedataProp.
            DynamicObject baseDyc = (DynamicObject)fieldValue;
            if (null != baseDyc) {
                value = baseDyc.getString(numberProp);
            }
        } else if (property instanceof MulBasedataProp) {
            DynamicObjectCollection dycs = (DynamicObjectCollection)fieldValue;
            StringBuilder sb = new StringBuilder();
            // Each selected item contributes its code: operators use "operatornumber", and all
            // other basedata use "number". For example, customers C1 and C2 give "C1,C2" once the
            // trailing comma is removed below.
            for (DynamicObject item : dycs) {
                String baseDataEntity = item.getDynamicObject("fbasedataid").getDataEntityType().getName();
                if (baseDataEntity.equals("bd_operator")) {
                    sb.append(item.getDynamicObject("fbasedataid").getString("operatornumber"));
                } else {
                    sb.append(item.getDynamicObject("fbasedataid").getString("number"));
                }

                sb.append(',');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            value = sb.toString();
        } else if (property instanceof IntegerProp) {
            value = ((Integer)fieldValue).toString();
        } else {
            value = (String)fieldValue;
        }

        // Because every value is wrapped in double quotes, splitting on "\",\"" separates the
        // arguments while commas inside a multi-value argument such as "C1,C2" stay within one
        // argument.
        value = "\"" + value + "\"";

        return value;
    }

    /**
     * 根据编码获取基础资料数据ID
     * 
     * @param paramValue 字段值
     * @param baseEntityId 基础资料Id
     */
    private List<Object> getBaseDataIds(String paramValue, String baseEntityId) {
        // Operators are looked up by "operatornumber" and deduplicated; every other basedata is
        // matched on "number", using the comma-separated codes written by getFieldValueByType.
        if ("bd_operator".equals(baseEntityId)) {
            return this.getOperatorIds(paramValue, baseEntityId);
        } else {
            // Records whose number is among the comma-separated codes are matched, so a code
            // shared by several records can yield several ids.
            return QueryServiceHelper.queryPrimaryKeys(baseEntityId,
                new QFilter[] {new QFilter("number", "in", paramValue.split(","))}, null, -1);
        }
    }

    /**
     * 根据营业员编码获取营业员数据ID，同一编码可能对应多条数据，每个编码仅取一条
     * 
     * @param paramValue 字段值
     * @param baseEntityId 基础资料Id
     */
    private List<Object> getOperatorIds(String paramValue, String baseEntityId) {
        // The set drops repeated codes in the input before they go into the "in" filter.
        Set<Object> numberList = new HashSet<>(16);
        String[] numbers = paramValue.split(",");
        for (String number : numbers) {
            numberList.add(number);
        }

        DynamicObjectCollection operators = QueryServiceHelper.query(baseEntityId, "id,operatornumber",
            new QFilter[] {new QFilter("operatornumber", "in", numberList)}, null);

        Map<String, Object> operatorMap = new HashMap<>();
        ListIterator<DynamicObject> iterator = operators.listIterator();
        while (iterator.hasNext()) {
            DynamicObject operator = iterator.next();
            String operatorNumber = operator.getString("operatornumber");
            // 同一个营业员，仅获取最先查询到的一个
            if (!operatorMap.containsKey(operatorNumber)) {
                // Keeps the id of the first row returned for each operator number. For example,
                // rows (10,"A"), (11,"A") and (12,"B") give A→10 and B→12.
                operatorMap.put(operatorNumber, operator.getLong("id"));
            }
        }

        // The result holds at most one id per code, but because it comes from a HashMap, its order
        // need not follow the order of the input codes.
        return new ArrayList<>(operatorMap.values());
    }

    /**
     * 取参数字段的值拼成取数公式，返回给父页面
     */
    private void callBackFormula() {
        // The parent page passes the formula name as "accttype". It selects the parameter list and
        // becomes the function name in the result.
        String formulaNumber = (String)this.getView().getFormShowParameter().getCustomParam("accttype");

        // 返回取数公式的参数名称字段集合
        List<String> paramNameList = SmBcmFormulaParserHelper.getFormulaParamNameList(formulaNumber);

        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        List<String> valueList = new ArrayList<>(16);

        // 取参数字段的值
        for (String field : paramNameList) {
            // Values are collected in the order of the parameter list, which is the same order
            // showFormula later reads them back in.
            IDataEntityProperty property = this.getPropByConfigField(properties, field);
            String value = this.getFieldValueByType(property);
            valueList.add(value);
        }

        String format = "=%s(%s)";
        // For example, formula number N with an integer parameter 5 and customers C1,C2 produces
        // =N("5","C1,C2").
        String result = String.format(format, formulaNumber, String.join(",", valueList));

        // 返回取数公式给父页面
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 回显参数值
     */
    private void showFormula() {
        // Without "accttype" there is no parameter list to fill, so the new form stays blank.
        String formulaNumber = (String)this.getView().getFormShowParameter().getCustomParam("accttype");
        if (formulaNumber == null) {
            return;
        }

        // "formula" holds previously built formula text. When it is absent, no field is set below.
        String formulaStr = (String)this.getView().getFormShowParameter().getCustomParam("formula");

        // 获取取数公式参数field与值
        Map<String, String> fieldValueMap = SmBcmFormulaParserHelper.explainFormulaValue(formulaNumber, formulaStr);

        // 返回取数公式的参数名称字段集合
        List<String> paramNameList = SmBcmFormulaParserHelper.getFormulaParamNameList(formulaNumber);

        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();

        if (formulaStr != null) {
            // Splitting on the quote-comma-quote separator counts the arguments without breaking
            // multi-value ones: "\"5\",\"C1,C2\"" gives two pieces.
            String[] paramValues = formulaStr.split("\",\"");

            // Only as many fields as both the formula's arguments and the parameter list allow are
            // filled, so a formula with fewer arguments than parameters leaves the trailing fields
            // untouched. The values themselves come from fieldValueMap.
            int minLength = Math.min(paramValues.length, paramNameList.size());

            // 设置参数字段的值
            for (int i = 0; i < minLength; i++) {
                String fieldKey = paramNameList.get(i);

                IDataEntityProperty property = this.getPropByConfigField(properties, fieldKey);
                if (property != null) {
                    String formFieldKey = property.getName();

                    String paramValue = fieldValueMap.get(fieldKey);

                    if (StringUtils.isNotEmpty(paramValue)) {
                        // Basedata values are stored as codes, so they are converted back to ids.
                        // A single-value field takes only the first id found, and codes with no
                        // match leave the field unchanged.
                        if (property instanceof BasedataProp) {
                            String baseEntityId = ((BasedataProp)property).getBaseEntityId();
                            List<Object> ids = this.getBaseDataIds(paramValue, baseEntityId);
                            if (ids.size() > 0) {
                                this.getModel().setValue(formFieldKey, ids.get(0));
                            }
                        } else if (property instanceof MulBasedataProp) {
                            String baseEntityId = ((MulBasedataProp)property).getBaseEntityId();
                            List<Object> ids = this.getBaseDataIds(paramValue, baseEntityId);
                            if (ids.size() > 0) {
                                // A multi-basedata field receives every matched id, in the order
                                // getBaseDataIds returned them.
                                this.getModel().setValue(formFieldKey, ids.toArray());
                            }
                        } else {
                            // Other values, such as dates, integers or text, are set directly from
                            // the parsed string.
                            this.getModel().setValue(formFieldKey, paramValue);
                        }
                    }
                }

            }
        }

    }
}
