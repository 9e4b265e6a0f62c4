/*
 * Builds the distributed datasets for a sales gross profit report on one shared JobSession:
 * material group details, sales outbound bill headers and entries, main-book cost records,
 * receivable verify records and receivable business bills. Report filter values from FilterInfo
 * become QFilters, and each query becomes one or more OrmInputs that session.fromInput turns into
 * a DataSetX. The cost, verify and business queries take outbound bill ids and entry ids as
 * arguments, so the caller has to collect those from the outbound datasets first. Large id sets
 * are split by batch into several inputs, and their rows are read together as one dataset.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class SalGrossProfitXQueryHelper {

    private static final Log log = LogFactory.getLog(SalGrossProfitXQueryHelper.class);

    /**
     * Every DataSetX returned here is created from this session, so a caller can only combine the
     * results within that job.
     */
    private JobSession session;

    public SalGrossProfitXQueryHelper(JobSession session){
        this.session = session;
    }

    /**
     * 获取物料组及其明细
     * @param queryParam 过滤参数
     * @return 物料组及其明细
     */
    public DataSetX queryMaterialGroup(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();

        OrmInput mateialGroupInput = new OrmInput(" kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.queryMaterialGroup"
                , "bd_materialgroupdetail", getMatSelectors(), new QFilter[] {getMatFilters(filterInfo)});
        // The row meta is changed before fromInput, so the dataset gets the group and material
        // columns typed as long.
        RowMeta rowMeta = mateialGroupInput.getRowMeta();
        Field group = rowMeta.getField("group");
        group.setDataType(DataType.LongType);
        Field material = rowMeta.getField("material");
        material.setDataType(DataType.LongType);
        DataSetX detailDataSetX = this.session.fromInput(mateialGroupInput);
        return detailDataSetX;
    }

    /**
     * 查询销售出库单
     * @param queryParam 过滤参数
     * @param dateFilter 日期过滤
     * @return 销售出库单
     */
    public DataSetX querySalOutDataSet(ReportQueryParam queryParam, QFilter dateFilter) {
        FilterInfo filterInfo = queryParam.getFilter();
        // In this and the other queries, the result of and() is discarded, so the code depends on
        // and() adding the condition to salOutFilter itself.
        QFilter salOutFilter = getSalOutFilters(filterInfo);  // 销售出库单-基本过滤
        salOutFilter.and(dateFilter);  // 销售出库单-日期过滤

        // Only header columns (id, org, biztime) are read; the entry details come from
        // querySalOutEntryDataSet.
        OrmInput saloutDataSetInput = new OrmInput(" kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.querySalOutDataSet"
                , "im_saloutbill", "id,org,biztime", new QFilter[] {salOutFilter});
        DataSetX saloutDataSet = this.session.fromInput(saloutDataSetInput);
        return saloutDataSet;
    }


    /**
     * 按销售出库单ID查询销售出库单明细
     * @param queryParam 过滤参数
     * @param saloutIds 销售出库单ID
     * @return 销售出库单明细
     */
    public DataSetX querySalOutEntryDataSet(ReportQueryParam queryParam, List<Long> saloutIds) {

        FilterInfo filterInfo = queryParam.getFilter();
        // This entry filter complements getSalOutFilters: when radiogroup is "1", the org
        // condition applies to the entry settlement org rather than the header sales org.
        QFilter saloutEntryFilter = getSalOutTotalFilters(filterInfo);  // 销售出库单-基本过滤
        QFilter idQFilter = new QFilter("id", "in", saloutIds);  // 销售出库单ID
        OrmInput salOutDataSetInput = new OrmInput(" kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.querySalOutDataSet"
                , "im_saloutbill", getSalOutSelectors(), new QFilter[] {idQFilter, saloutEntryFilter});
        return this.session.fromInput(salOutDataSetInput);
    }

    /**
     * 获取核算数据集
     * @param imEntryIds  单据分录ID
     * @param imIds 单据ID
     * @return  核算数据集
     */
    public DataSetX queryCostDataSet(List<Long> imEntryIds, Set<Long> imIds) {
        // Bill ids are split by count: up to 500 stay in one set, 501 to 5000 go into 8 sets, and
        // more go into 16, so each OrmInput gets a bounded "in" list.
        List<Set<Long>> idSets = new ArrayList<Set<Long>>();
        // imEntryIds is only logged here; the cost rows are not narrowed by entry id.
        log.info("saloutJoinMaterial size ===" + imEntryIds.size());
        if (imIds.size() <= 500)
            idSets.add(imIds);
        else if(imIds.size() <= 5000)
            batch(imIds, idSets, 8);
        else
            batch(imIds, idSets, 16);

        List<OrmInput> retValue = new ArrayList<>(idSets.size());
        for (int i = 0; i < idSets.size(); ++i) {
            // A new filter is built for each batch, so and() calls on one batch never change the
            // conditions of another.
            QFilter filter = new QFilter("bizbillid", "in", idSets.get(i));
            filter.and(new QFilter("costaccount.ismainaccount", "=", Boolean.TRUE));
            filter.and(new QFilter("issplitcreate", "=", Boolean.FALSE));
            OrmInput costInput = new OrmInput("kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.queryMaterialGroup",
                    "cal_costrecord_subentity", getCostSelectors(), new QFilter[] {filter});
            retValue.add(costInput);
        }
        DataSetX costDataSetX = this.session.fromInput(retValue.toArray(new OrmInput[0]));
        return costDataSetX;
    }


    /**
     * 获取核销数据集
     * @param imEntryIds  单据分录ID
     * @param orgToIDs 根据组织分组后的结算组织+销售出库上其它单据ID
     * @param filterInfo 过滤条件
     * @return 核销数据集
     */
    public DataSetX queryVerifyDataSet(List<Long> imEntryIds, Map<Long, Set<Long>> orgToIDs, FilterInfo filterInfo) {

        log.info("saloutJoinMaterial size ===" + imEntryIds.size());
        List<OrmInput> retValue = new ArrayList<>();
        Set<String> verifyRelation = new HashSet<>();
        verifyRelation.add("arsalout");
        verifyRelation.add("arsalreturn");
        // Batching is done per settlement org, so every input pairs one org with at most one batch
        // of that org's bill ids.
        orgToIDs.forEach((key, value) -> {
            List<Set<Long>> idSets = new ArrayList<Set<Long>>();
            if (value.size() <= 500)
                idSets.add(value);
            else if (value.size() <= 5000)
                batch(value, idSets, 8);
            else
                batch(value, idSets, 16);
            StringBuilder saloutBillsMsg = new StringBuilder();
            saloutBillsMsg.append("orgID:").append(key).append(" has ").append(value.size()).append(" saloutBills");
            log.info(saloutBillsMsg.toString());
            for (int i = 0; i < idSets.size(); ++i) {
                QFilter filter = new QFilter("org", "=", key);
                filter.and(new QFilter("billid", "in", idSets.get(i)));
                // The date filter is rebuilt inside the loop because and() extends it; reusing one
                // instance would pile the conditions of every batch onto each other.
                QFilter filter4Verify = SalGrossProfitRptHelper.getDateFilter(filterInfo
                        , SalGrossProfitRptHelper.verifyDateField, "ardate_startdate", "ardate_enddate");
                filter4Verify.and(new QFilter("verifyrelation", "in", verifyRelation));
                filter.and(filter4Verify);
                OrmInput verifyInput = new OrmInput("kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.queryVerifyDataSet",
                        "ar_verifyrecord", SalGrossProfitRptHelper.getVerifySelectors(), new QFilter[] {filter});
                retValue.add(verifyInput);
            }
        });
        DataSetX verifyDataSetX = this.session.fromInput(retValue.toArray(new OrmInput[0]));
        // Only up to 5000 entry ids are applied as an in-memory filter on billentryid; above that,
        // verify rows for every entry of the selected bills are kept.
        if (imEntryIds.size() <= 5000) {
            log.info("imEntryIds.size() ===" + imEntryIds.size());
            Map<String, Object> entryIDMap = new HashMap<>();
            entryIDMap.put("entryids", imEntryIds);
            verifyDataSetX = verifyDataSetX.filter("billentryid in entryids", entryIDMap);
        }
        return verifyDataSetX;
    }

    /**
     * 查询业务单
     * @param imEntryIds 单据分录ID
     * @param imIds 单据ID
     * @param filterInfo 过滤条件
     * @return 业务单数据集
     */
    public DataSetX queryBusDataSet(List<Long> imEntryIds, Set<Long> imIds, FilterInfo filterInfo) {
        List<Set<Long>> idSets = new ArrayList<>();
        // The business bill query follows the same batching thresholds as queryCostDataSet,
        // matching entry.e_srcbillid against the outbound bill ids.
        log.info("saloutJoinMaterial size ===" + imEntryIds.size());
        StringBuilder saloutBillsMsg = new StringBuilder();
        saloutBillsMsg.append("all has ").append(imIds.size()).append(" saloutBills");
        log.info(saloutBillsMsg.toString());
        if(imIds.size() <= 500)
            idSets.add(imIds);
        else if(imIds.size() <= 5000)
            batch(imIds, idSets, 8);
        else
            batch(imIds, idSets, 16);
        List<OrmInput> retValue = new ArrayList<>(idSets.size());
        for (int i = 0; i < idSets.size(); ++i) {
            QFilter filter = new QFilter("entry.e_srcbillid", "in", idSets.get(i));
            QFilter filter4Bus = SalGrossProfitRptHelper.getDateFilter(filterInfo
                    , "bizdate", "ardate_startdate", "ardate_enddate");
            filter4Bus.and(new QFilter("billstatus", "=", "C"));
            filter4Bus.and(new QFilter("isfullinvoice", "=", Boolean.FALSE));
            filter.and(filter4Bus);
            OrmInput busInput = new OrmInput("kd.scmc.sm.report.helper.SalGrossProfitBaseXQuery.queryBusDataSet",
                    "ar_busbill", SalGrossProfitRptHelper.getBusSelectors(), new QFilter[] {filter});
            retValue.add(busInput);
        }
        DataSetX busDataSetX = this.session.fromInput(retValue.toArray(new OrmInput[0]));
        // As in queryVerifyDataSet, the bussrcentryid filter is applied only when there are at
        // most 5000 entry ids.
        if (imEntryIds.size() <= 5000) {
            Map<String, Object> entryIDMap = new HashMap<>();
            entryIDMap.put("entryids", imEntryIds);
            busDataSetX = busDataSetX.filter("bussrcentryid in entryids", entryIDMap);
        }
        return busDataSetX;
    }


    // ==============================================子方法====================================================
    /**
     * 物料组及其明细selectors
     * @return selectors
     */
    private String getMatSelectors() {
        return  "group,material";
    }

    /**
     * The standard condition is always present; the group "in" condition is added only when the
     * "matroup" filter holds at least one row.
     */
    private QFilter getMatFilters(FilterInfo filterInfo) {
        QFilter filter = new QFilter("standard", "=", filterInfo.getDynamicObject("matstandard").getPkValue());
        DynamicObjectCollection matGroup = filterInfo.getDynamicObjectCollection("matroup");
        if (matGroup != null && matGroup.size() > 0) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject data : matGroup) {
                pks.add(data.get("id"));
            }
            filter.and(new QFilter("group", "in", pks));
        }

        return filter;
    }

    /**
     * 单据：销售出库单明细selectors
     * @return selectors
     */
    private String getSalOutSelectors() {
        // The "name alias" entries rename columns, for example billentry.entrysettleorg becomes
        // org and billentry.id becomes inventryid, and material is read as its master id.
        List selectors = Arrays.asList(new String[]{
                "id",
                "bizorg salorg",  // 销售组织
                "biztime",
                "exchangerate",  // 汇率
                "customer.masterid customer",  // 销售客户
                "bizoperator",
                "currency",  // 币别
                "billentry.id inventryid",  // 单据分录ID
                "billentry.entrysettleorg org",  // 结算组织
                "billentry.material.masterid material", // 物料
                "billentry.auxpty auxpty",  // 辅助属性
                "billentry.baseunit baseunit",  // 基本单位
                "billentry.baseqty baseqty",  // 基本数量
                "billentry.amount amount", // 金额
                "billentry.amountandtax amountandtax", // 价税合计
                "billentry.taxrate taxrate"  // 税率
        });
        return String.join(",", selectors);
    }


    /**
     * 整理销售出库的过滤条件 需要根据radiogroup的值来决定是否按销售组织过滤 为1时不按销售组织过滤
     * @param filterInfo 过滤条件
     * @return 销售出库过滤条件
     */
    public static QFilter getSalOutFilters(FilterInfo filterInfo) {
        // Starts from "1=1" so that each later condition can be joined with and() even when no
        // user filter is set.
        QFilter saloutFilter = QFilter.of("1=1");
        String value = filterInfo.getString("radiogroup");
        // When radiogroup is "1", the header sales org is not filtered here; getSalOutTotalFilters
        // filters the entry settlement org instead.
        if (!"1".equals(value)) {
            setFilter(filterInfo, saloutFilter, "bizorg_f");
        }

        // Customer, operator and business type filters are each added only when the user picked
        // values for them.
        for (String prop : getCommonProp()) {
            setFilter(filterInfo, saloutFilter, prop);
        }

        saloutFilter.and(new QFilter("billstatus", "=", "C"));
        saloutFilter.and(new QFilter("invscheme.number", "not in", new String[] {"211", "2111", "240", "2401"}));
        DynamicObjectCollection datas = filterInfo.getDynamicObjectCollection("material_f");
        if (datas != null && datas.size() > 0) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject data : datas) {
                pks.add(data.get("id"));
            }
            // The picked materials' ids are compared against billentry.material.masterid.
            saloutFilter.and(new QFilter("billentry.material.masterid", "in", pks.toArray()));
        }
        return saloutFilter;
    }

    /**
     * 销售出库单明细过滤条件 radiogroup为1时按结算组织过滤
     * @param filterInfo 过滤条件
     * @return  销售出库单过滤条件
     */
    public static QFilter getSalOutTotalFilters(FilterInfo filterInfo) {
        QFilter saloutEntryFilter = QFilter.of("1=1");
        String value = filterInfo.getString("radiogroup");
        if ("1".equals(value)) {
            // The prop has a dot, so setFilter reads the filter key "entrysettleorg_f" and queries
            // the field "billentry.entrysettleorg".
            setFilter(filterInfo, saloutEntryFilter, "billentry.entrysettleorg_f");
        }

        DynamicObjectCollection datas = filterInfo.getDynamicObjectCollection("material_f");
        if (datas != null && datas.size() > 0) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject data : datas) {
                pks.add(data.get("id"));
            }
            saloutEntryFilter.and(new QFilter("billentry.material.masterid", "in", pks.toArray()));
        }

        // 销售出库单-其它条件： 不包含物流单据
        saloutEntryFilter.and(new QFilter("billentry.logisticsbill", "=", Boolean.FALSE));

        return saloutEntryFilter;
    }

    /**
     * 列属性是否存在
     * @return  是否存在的列属性
     */
    public static boolean isExistField(String field, RowMeta rowMeta) {
        // Compares names exactly and case-sensitively, scanning every field of the row meta.
        String[] fieldNameExists = rowMeta.getFieldNames();
        for (String fieldExist : fieldNameExists) {
            if (fieldExist.equals(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 主账簿核算数据selectors
     */
    private String getCostSelectors() {
        List selectors = Arrays.asList(new String[] {
                "entry.bizbillentryid costentryid",  // 单据分录ID
                "entry.unitactualcost unitcost",  // 单位成本
                "entry.actualcost actualcost"  // 实际成本
        });
        return String.join(",", selectors);
    }

    /**
     * 按前台过滤字段设置过滤条件 字段名去掉"."前的部分取过滤值 去掉"_"后的部分作为查询字段
     */
    private static QFilter setFilter(FilterInfo filterInfo, QFilter filter, String prop) {
        // The filter key is the part after the first dot, or the whole prop when there is none:
        // "bizorg_f" reads "bizorg_f" and queries "bizorg", while "billentry.entrysettleorg_f"
        // reads "entrysettleorg_f". An empty or null selection leaves the filter unchanged.
        DynamicObjectCollection values = filterInfo.getDynamicObjectCollection(prop.substring(prop.indexOf('.') + 1));
        // Customers are matched by their masterid values against customer.masterid rather than by
        // id, unlike every other prop.
        if ("customer_f".equals(prop)) {
            if (values != null && values.size() > 0) {
                List<Object> pks = new ArrayList<>();
                for (DynamicObject data : values) {
                    pks.add(data.get("masterid"));
                }
                return filter.and(new QFilter("customer.masterid", "in", pks.toArray()));
            }
        } else if (values != null && values.size() > 0) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject data : values) {
                pks.add(data.get("id"));
            }
            // The query field is the prop up to its last underscore, so "biztype_f" becomes
            // "biztype".
            return filter.and(new QFilter(prop.substring(0, prop.lastIndexOf('_')), "in", pks.toArray()));
        }
        return filter;
    }

    /**
     * Returns a new array on each call.
     */
    private static String[] getCommonProp() {
        return new String[] {"customer_f", "bizoperator_f", "biztype_f"};
    }

    /**
     * Fills idSets with exactly batch_num new sets: each set before the last takes at most size /
     * batch_num ids, and the last takes whatever remains. For 1003 ids and 8 batches, the per-set
     * size is 125, so seven sets get 125 ids each and the last gets 128. The method returns the
     * last set it filled.
     */
    private Set<Long> batch(Set<Long> imIds, List<Set<Long>> idSets, int batch_num) {
        int batch = imIds.size() / batch_num;
        Set<Long> idSet = new HashSet<>();

        Iterator<Long> idIterator = imIds.iterator();
        for(int i = 0; i < batch_num; ++i) {
            // count starts at 1, so the check count <= batch lets exactly batch ids into each set
            // that is not the last.
            int count = 1;
            idSet = new HashSet<>();
            idSets.add(idSet);
            if(i != batch_num - 1) {
                while(idIterator.hasNext() && count <= batch) {
                    idSet.add(idIterator.next());
                    count++;
                }
            } else {
                // 最后一批取剩余全部ID
                while(idIterator.hasNext()) {
                    idSet.add(idIterator.next());
                    count++;
                }
            }
        }
        return idSet;
    }

}
