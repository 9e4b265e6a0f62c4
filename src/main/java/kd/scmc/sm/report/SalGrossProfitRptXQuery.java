/*
 * Builds the sales gross profit report by choosing one of two paths. The short path finds sales
 * outbound bills in the date range, pulls their entries with material groups and accounting costs,
 * applies the cost logic, then groups and totals the rows. The long path runs the report as a
 * background task when the span is over one month or the load looks large; that task reads stored
 * intermediate rows back through buildTotalResult4Task. Before handing off, calibraBatchNum writes
 * a batch size into the "batchnum" filter item, sized from the JVM's maximum heap. Each AlgoX
 * stage is committed before its output id is read back.
 */
package kd.scmc.sm.report;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.input.OrmInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bos.algox.JobSession;
import kd.bos.algox.JoinDataSetX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.sm.consts.SalGrossProfitRptConst;
import kd.scmc.sm.report.consts.SalProfitKeyConst;
import kd.scmc.sm.report.consts.SalProfitMidResultConst;
import kd.scmc.sm.report.function.SumReduceGroupFunction;
import kd.scmc.sm.report.helper.CommonLogicX;
import kd.scmc.sm.report.helper.DeductLogicX;
import kd.scmc.sm.report.helper.SalGrossProfitRptHelper;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;
import kd.scmc.sm.report.pojo.DivideBatchInfo;
import kd.scmc.sm.report.salgrossprofit.SalGrossProfitCalUnitFunction;
import kd.scmc.sm.report.salgrossprofit.SalGrossProfitCalcAmountFunction;
import kd.scmc.sm.report.salgrossprofit.SalGrossProfitSumRowFunction;
import kd.scmc.sm.report.salgrossprofit.SalRowSumPlan;
import kd.scmc.sm.report.salgrossprofit.SalRptAddSumRowFunc;
import kd.scmc.sm.report.thread.SalGrossProfitRptTaskRunnable;
import kd.scmc.sm.report.tpl.AbstractSalRptTaskQuery;

/**
 * 销售毛利表业务查询
 *
 */
public class SalGrossProfitRptXQuery extends AbstractSalRptTaskQuery{
	
	private static final Log log = LogFactory.getLog(SalGrossProfitRptXQuery.class);
	
	/**
     * 获取中间结果实体
     * @return 中间结果实体
     */
    @Override
    public String getMidResultEntity() {
        // Same entity name that searchTotolProfit and buildTotalResult4Task use literally when
        // they read intermediate rows.
        return "sm_salprofitmidresult";
    }
	
	@Override
    public String getReportView() {
        return "sm_salgrossprofitrpt";
    }

    @Override
    public String getResultSelector() {
        return SalGrossProfitRptHelper.getResultSelector();
    }

    /**
     * Sorts by material only when the "groupby" filter text contains "material"; otherwise it
     * returns an empty string, meaning no sort column.
     */
    @Override
    public String getResultSort(ReportQueryParam queryParam) {
    	String orderBy = "";
    	if(queryParam.getFilter()!= null
    			&& queryParam.getFilter().getValue("groupby") != null 
    			&& queryParam.getFilter().getValue("groupby").toString().contains("material")){
    		orderBy = "material";
    	}
        return orderBy;
    }

	/**
	 * Keys are added in a fixed order. Which organisation key is used depends on the "radiogroup"
	 * choice.
	 */
	@Override
	protected List<String> getConditionKey(ReportQueryParam queryParam) {
		
		FilterInfo filterInfo = queryParam.getFilter();
		
		List<String> conditionKeys = new ArrayList<>(16);
		
		// Only the string "1" selects the settlement organisation key; any other value, including
		// null, selects the business organisation key.
		if("1".equals(filterInfo.getString("radiogroup"))){
			//结算组织
			conditionKeys.add("entrysettleorg_f");
        }else{
			//业务组织
        	conditionKeys.add("bizorg_f");
        }
		//记账日期
		conditionKeys.add("invdate_startdate");
		conditionKeys.add("invdate_enddate");
		//收入确认日期
		conditionKeys.add("ardate_startdate");
		conditionKeys.add("ardate_enddate");
		//业务类型
		conditionKeys.add("biztype_f");		
		//物料
		conditionKeys.add("material_f");	
		//客户
		conditionKeys.add("customer_f");	
		//业务员
		conditionKeys.add("bizoperator_f");
		//物料规格型号
		conditionKeys.add("matstandard");	
		//物料分组
		conditionKeys.add("matroup");	
		//是否扣减
		conditionKeys.add("isinclude");	
		//分组字段
		conditionKeys.add("groupby");		
		
		return conditionKeys;
	}
	
	
	@Override
    public String getTaskRunningClass() {
        return "kd.scmc.sm.report.thread.SalGrossProfitRptTaskRunnable";
    }
	
	/**
	 * Configures the task runnable that the base class creates from getTaskRunningClass. The cast
	 * holds only while that class name points at SalGrossProfitRptTaskRunnable.
	 */
	@Override
    public SalGrossProfitRptTaskRunnable initRunnable(ReportQueryParam queryParam, DynamicObject reportTask, Object argObj) {
		
		SalGrossProfitRptTaskRunnable taskRunnable = (SalGrossProfitRptTaskRunnable) super.initRunnable(queryParam, reportTask, argObj);
        
        // SQL assistance is switched on only when the custom parameter equals the string "true"; a
        // missing parameter leaves the runnable's default.
        Object isUseSQL = queryParam.getCustomParam().get("isUseSQL");
        // 是否用SQL辅助
        if (isUseSQL != null && "true".equals(isUseSQL)) {
        	taskRunnable.setUseSQL(true);
        }
        // argObj carries the outbound bill ids that queryResult already found. A null value lets
        // the task collect the ids itself.
        if(argObj != null) {
        	taskRunnable.setSaloutIdList((List<Long>) argObj);
        }

        return taskRunnable;
    }

	/**
	 * Returns rows only for a small, single-batch query. Every other path starts a task and
	 * returns an empty result, so the caller must pick up the output from the task. The invdate
	 * start and end dates are read without null checks and must be present.
	 */
	@Override
	public DataSet queryResult(ReportQueryParam queryParam,Object argObj) throws Throwable{
		
		FilterInfo filterInfo = queryParam.getFilter();
		
		Long batchNum = filterInfo.getLong("batchnum");
        // A missing or zero batch number becomes a very large value. forecastBatchNumber treats
        // that exact value as "not set" and replaces it with a heap-based size.
        if(batchNum == null || Long.valueOf("0").equals(batchNum)){
            batchNum = Long.valueOf("9999999999999");
        }
        log.info("batchNumber init ==" + batchNum);

        // 查询跨度超过一个月时转为任务执行
        Date startDate = filterInfo.getDate("invdate_startdate");
        Date endDate = filterInfo.getDate("invdate_enddate");
        // The end date is converted to a local date in the server's default time zone, and one
        // month is taken off it.
        Instant instant = endDate.toInstant();
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
        LocalDate compareDate = localDateTime.toLocalDate().minusMonths(1L);
        // For example, if the start date is more than one month before the end date, the query
        // runs as a task without the bill ids, which are not searched on this path.
        if(startDate.before(java.sql.Date.valueOf(compareDate))) {
        	log.info("SalGrossProfitRptXQuery search has more periods");
        	calibraBatchNum(queryParam,batchNum);
        	excuteTask(queryParam, null);
        	return getEmptyResult();
        }

        //查询销售出库数据 对应出库单
        QFilter[] dateFilters = SalGrossProfitRptHelper.getDateFilters(filterInfo,"biztime","invdate_startdate", "invdate_enddate");
        // The first date filter collects the others through or(); only dateAllFilter is passed on.
        QFilter dateAllFilter = dateFilters[0];	//合并所有日期过滤条件
        for(int i = 1;i < dateFilters.length;i++){
        	dateAllFilter.or(dateFilters[i]);
        }

        List<Long> saloutIdList = searchSaloutList(queryParam, dateAllFilter);

        log.info("SalGrossProfitRptXQuery search saloutIdList estimate size=" + saloutIdList.size());

        log.info("go batchNumber==" + batchNum);

        // No bills in range means an empty result and no task.
        if(saloutIdList.size() == 0) {
        	log.info("saloutIdList has not records");
        	return getEmptyResult();
        }

        // The list size is compared with the raw batch number, before calibraBatchNum adjusts it.
        if(saloutIdList.size() <= batchNum) {
        	log.info("goto direct search");
        	log.info("saloutIdList.size =" + saloutIdList.size());

        	// Even within one batch, a large bill count or a high sampled entry count per bill
        	// sends the query to a task.
        	boolean returnForecast = analysisData(queryParam, saloutIdList);

        	if(returnForecast) {
        		log.info("goto forecast result");
        		calibraBatchNum(queryParam,batchNum);
        		excuteTask(queryParam, null);
        		return getEmptyResult();
        	}else {
        		log.info("saloutIdList has only one batch");
        		return searchTotolProfit(queryParam,saloutIdList, false);
        	}
        }else {
        	// The ids are passed to the task so that it does not search the bills again.
        	log.info("saloutIdList has only > one batch");
    		calibraBatchNum(queryParam,batchNum);
    		excuteTask(queryParam, saloutIdList);
    		return getEmptyResult();
        }
	}

	/**
     * 查询销售出库单
     * @return
     */
    public static List<Long> searchSaloutList(ReportQueryParam queryParam, QFilter dateFilter) {
    	//查询销售出库数据 对应出库单
    	JobSession salOutBillSession = AlgoX.createSession("SalGrossProfitSalOutQuery");
    	// Each AlgoX stage follows the same order: build the DataSetX, bind it to a DataSetOutput,
    	// commit the session with a 3600-second limit, then read the output by its id. Reading
    	// before the commit finishes would find no data.
    	SalGrossProfitXQueryHelper querysalOutExec = new SalGrossProfitXQueryHelper(salOutBillSession);
   
    	DataSetX saloutDataSetX = querysalOutExec.querySalOutDataSet(queryParam, dateFilter);
   
    	DataSetOutput saloutBillOutPut = new DataSetOutput(saloutDataSetX.getRowMeta());
    	String saloutBillOutPutID = saloutBillOutPut.getId();
    	saloutDataSetX.output(saloutBillOutPut);
    	try {
			// Any failure in the job, including a timeout, is rethrown unchanged to the caller.
			salOutBillSession.commit(360 * 10, TimeUnit.SECONDS);
		} catch(Exception e) {
			throw e;
		}

    	List<Long> saloutIdList = new ArrayList<>();

    	// Ordering by org and biztime sets the order of the returned id list, and so the order of
    	// any later batching.
    	DataSet saloutDataSet = salOutBillSession.readDataSet(saloutBillOutPutID)
    			.orderBy(new String[] {"org", "biztime"});
    	// 处理行集合
    	try {
    		for (Row row : saloutDataSet) {
    			Long saloutBillID = row.getLong("id");
    			// An outbound row can repeat for the same bill, so each id is kept once, at its
    			// first position.
    			if (!saloutIdList.contains(saloutBillID)) {
    				saloutIdList.add(saloutBillID);
    			}
    		}
    	} finally {
			if (saloutDataSet != null) {
				saloutDataSet.close();
			}
		}

    	return saloutIdList;
    }
    
    /**
     * 查询销售出库单找到关联的成本匹配 
     * @return
     */
    public static DataSet searchTotolProfit(ReportQueryParam queryParam,List<Long> saloutIdList,boolean isPart) throws Exception{
    	//查询部分匹配数据 对应出库单明细
        log.info("saloutbill estimate size ===" + saloutIdList.size());
        // Joins the given bills' entries with their material groups and buffers the joined rows in
        // memory in a DivideBatchInfo. Both the bill ids and the entry ids are collected from it
        // for the cost query. isPart is only passed on to searchProfitRecs.
        JobSession materialSession = AlgoX.createSession("SalGrossProfitRptXQuery");
        SalGrossProfitXQueryHelper queryMaterialExec = new SalGrossProfitXQueryHelper(materialSession);
        DataSetX materialGroupX = queryMaterialExec.queryMaterialGroup(queryParam);
        DataSetX saloutEntryDataSetX = queryMaterialExec.querySalOutEntryDataSet(queryParam, saloutIdList);
        
        // The join keeps entry fields plus the material's "group", which later selects refer to by
        // that name.
        JoinDataSetX saloutJoinMaterialDataSetX = saloutEntryDataSetX
        		.join(materialGroupX)
        		.on("material", "material")
				.select(SalGrossProfitRptHelper.getSelectFieldAdd(),new String[] {"group"});

        DataSetOutput output = new DataSetOutput(saloutJoinMaterialDataSetX.getRowMeta());
		String outPutId = output.getId();   
        saloutJoinMaterialDataSetX.output(output);
        try {
            materialSession.commit(360 * 10, TimeUnit.SECONDS); 
        } catch(Exception e) {
            throw e;
        }
          
		List<Long> imEntryIds = new ArrayList<Long>();
		Set<Long> imIds = new HashSet<>();
        
        DataSet saloutJoinMaterialDataSet =  materialSession.readDataSet(outPutId);
        try {
        	// singleBatchInfo keeps the row meta of the joined set so that searchProfitRecs can
        	// rebuild an equal DataSet from the copied rows after this one is closed.
        	DivideBatchInfo singleBatchInfo = new DivideBatchInfo(saloutJoinMaterialDataSet.getRowMeta());
        	for(Row row : saloutJoinMaterialDataSet) {
				Long imEntryId = row.getLong("inventryid");
            	singleBatchInfo.getImEntryIds().add(imEntryId);
            	Long imId = row.getLong("id");
            	singleBatchInfo.getImIds().add(imId);
            	imIds.add(imId);
            	imEntryIds.add(imEntryId);
            	
                Long settleOrg = row.getLong("org");
    			// Groups the bill ids by settlement org; the cost logic classes receive this map.
    			Set<Long> idInOrgs = singleBatchInfo.getOrgToIDs().computeIfAbsent(settleOrg, key -> new HashSet<>());
    			idInOrgs.add(imId);
				
            	// Each row's values are copied into a new array. The rows are read again in
            	// searchProfitRecs after the DataSet behind them is closed in the finally block.
            	int size = row.size();
            	Object[] rowResult = new Object[size];
            	for (int i = 0; i < size; i++) {
            		rowResult[i] = row.get(i);
            	}
				
            	singleBatchInfo.getRowList().add(rowResult);
			}
			
			// An empty join returns a query on the intermediate result entity with a condition
			// that cannot match. The caller gets the normal result columns with no rows.
			if (imEntryIds.size() == 0) {
				log.info("searchTotolProfit search saloutJoinMaterial has not records");
				return QueryServiceHelper.queryDataSet("AbstractSalReportXQuery", "sm_salprofitmidresult",SalGrossProfitRptHelper.getResultSelector(),
						new QFilter[] { QFilter.of("1=-1") }, null);
			}
			
			log.info("searchTotolProfit saloutJoinMaterial size ===" + imEntryIds.size());
			log.info("searchTotolProfit saloutbill size ===" + imIds.size());

			return searchProfitRecs(queryParam, singleBatchInfo, isPart);

        } finally {
            if (saloutJoinMaterialDataSet != null) {
            	saloutJoinMaterialDataSet.close();
            }
        }
    }
    
    /**
     * 查询所有成本匹配结果并进行返回
     * @param singleBatchInfo 
     * @return
     */
    public static DataSet searchProfitRecs(ReportQueryParam queryParam, DivideBatchInfo singleBatchInfo,boolean isPart) throws Exception{
        // Rebuilds the joined entry rows from memory and fetches cost records for the collected
        // entry and bill ids. It left-joins them and hands the result to the deduct or common cost
        // logic. Grouping and totals are added only when ISGROUP is not explicitly false.
        Algo algo = Algo.create("SalGrossProfitRptXQuery");
        
        // The in-memory rows become a plain Algo DataSet, because the cost join below is a
        // non-distributed JoinDataSet.
        DataSet saloutJoinMaterialDataSet = algo.createDataSet(singleBatchInfo.getRowList().iterator(),singleBatchInfo.getRowMeta());

        List<Long> imEntryIds = singleBatchInfo.getImEntryIds();
        Set<Long> imIds = singleBatchInfo.getImIds();
		Map<Long, Set<Long>> orgToIDs = singleBatchInfo.getOrgToIDs();

		//取核算成本记录
		log.info("取得核算成本记录开始");
		JobSession costSession = AlgoX.createSession("SalGrossProfitRptXQuery");
		SalGrossProfitXQueryHelper queryCostExec = new SalGrossProfitXQueryHelper(costSession);
        // Cost rows are fetched for exactly the entry ids collected in the batch, and the bill ids
        // are passed alongside them.
        DataSetX costDataSetX = queryCostExec.queryCostDataSet(imEntryIds, imIds);
        DataSetOutput costOutput = new DataSetOutput(costDataSetX.getRowMeta());
        String costOutPutId = costOutput.getId();
          
        costDataSetX.output(costOutput);
        try {
            costSession.commit(360 * 10, TimeUnit.SECONDS); 
        } catch(Exception e) {
            throw e;
        }
          
        DataSet costDataSet =  costSession.readDataSet(costOutPutId);
        log.info("取得核算成本记录结束");
        //将所有信息关联到一个结果DataSet里
        log.info("销售出库关联成本记录开始");
        // The LEFT join keeps outbound entries with no matching cost record; their unitcost and
        // actualcost are null for the cost logic to handle.
        JoinDataSet join = saloutJoinMaterialDataSet.join(costDataSet, JoinType.LEFT);
        
        DataSet result = join
				.on("inventryid", "costentryid")
				.select(SalGrossProfitRptHelper.getSelectFieldAdd("group"),
						new String[] { "unitcost", "actualcost" }).finish();
        
        log.info("销售出库关联成本记录结束");
        //销售毛利表计算成本逻辑       
        boolean isInclude = queryParam.getFilter().getBoolean("isinclude");
 
		// The "isinclude" filter chooses DeductLogicX. Both branches get the same ids, org map,
		// joined rows and filter.
		if(isInclude) {
			DeductLogicX logicX = new DeductLogicX();
			result = logicX.handleDataSet(imEntryIds, imIds, orgToIDs, result,queryParam.getFilter());
				
		}else {
			CommonLogicX	logicX = new CommonLogicX();
			result = logicX.handleDataSet(imEntryIds, imIds, orgToIDs, result,queryParam.getFilter());
		}
        
        // 是否汇总
		if (queryParam.getCustomParam().get(SalProfitKeyConst.ISGROUP) != null
				&& !(Boolean) queryParam.getCustomParam().get(SalProfitKeyConst.ISGROUP)) {
			// Raw per-entry rows are returned only when ISGROUP is present and false; a missing
			// ISGROUP goes on to grouping.
			return result;
			
		} else {
			// When ISGROUP is absent or true, the rows are grouped and summed into the display
			// form.
			return buildResult(queryParam,result,isPart);
		
		}
    }
    
    /**
     * 构建结果
     */
    private static DataSet buildResult(ReportQueryParam queryParam, DataSet result,boolean isPart) {
    	// Runs a fresh AlgoX session over the computed rows. It keeps the base fields, adds the
    	// calculated amount columns, rounds by currency precision, then groups by getGroupByProps
    	// and sums getSumFields. When isPart is false it also fills missing intermediate columns,
    	// adds units, sorts and appends a grand total row.
    	log.info("构建展示字段开始");
		// 构建查询对象并过滤
    	DataSetInput dataSetInput = new DataSetInput(result);
	    JobSession buildSession = AlgoX.createSession("SalGrossProfitRptXQFinal");
	    DataSetX resultX = buildSession.fromInput(dataSetInput);
	    // An empty alias prefix gives selectors of the form "field field", so each column keeps
	    // its own name.
	    resultX = resultX.select(getShowSelectors(""));
    	
        // 构造special字段
        List<Field> union_Fields = new ArrayList<>();
        List<BigDecimal> union_values = new ArrayList<>();
        // Every calculated field starts as BigDecimal zero. SalGrossProfitCalcAmountFunction can
        // then write into existing columns instead of changing the row meta.
        SalGrossProfitRptConst.CALC_FIELDS.forEach(s -> {
            Field newField = new Field(s, DataType.BigDecimalType);
            union_Fields.add(newField);
            union_values.add(BigDecimal.ZERO);
        });
        // 增加默认字段
        resultX = resultX.addFields(union_Fields.toArray(new Field[union_Fields.size()]), union_values.toArray());
        // 金额精度
        Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache("bd_currency", "id, priceprecision, amtprecision", new QFilter[] {QFilter.of("1=1")});
        // The currency map is keyed by currency id with price and amount precision, and it is
        // loaded with a 1=1 filter, so every currency is included.
        resultX = resultX.map(new SalGrossProfitCalcAmountFunction(currencyMap));
        
        // 如果是返回展示字段，解析分组并汇总,在这里进行汇总并按照设定的物料进行排序
		log.info("查询展示字段0");

        // With isCanExpand false, the keys always begin with org, baseunit and currency, followed
        // by the user's groupby fields.
        List<String> props = getGroupByProps(queryParam.getFilter(), false);
		Grouper groupby = resultX.groupBy(props.toArray(new String[props.size()]));
	    
	    Field[] allFields = resultX.getRowMeta().getFields();
	   
	    List<String> sumFields = SalGrossProfitRptHelper.getSumFields();
	    
	  	// 计算targetRow的位置
	    int[] indexKeyTarget = new int[props.size()];
	    // The reduced row holds the keys first and then the sums. For example, with 4 group keys
	    // and 2 sum fields, the key targets are 0 to 3 and the sum targets are 4 and 5.
	    for (int i = 0; i < indexKeyTarget.length; i++) {
	        indexKeyTarget[i] = i;
	    }
	    int[] indexSumTarget = new int[sumFields.size()];
	    for (int i = 0; i < indexSumTarget.length; i++) {
	        indexSumTarget[i] = i + indexKeyTarget.length;
	    }
	    
	    // 计算分组字段在源行中的位置
	    int[] indexKeySource = new int[props.size()]; 
	    // Each key or sum name is mapped to its column position in the source row by an exact name
	    // match on the current row meta.
	    for(int i = 0; i < props.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (props.get(i).equals(allFields[j].getName())) {
	                indexKeySource[i] = j;
	                break;
	            }
	        }
	    }

	    // 计算求和行
	    int[] indexSumSource = new int[sumFields.size()];
	    for (int i = 0; i < sumFields.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (sumFields.get(i).equals(allFields[j].getName())) {
	                indexSumSource[i] = j;
	                break;
	            }
	        }
	    }

	    // 构造求和对象RowMeta
	    List<String> sumAllFieldNames = new ArrayList<>();
	    sumAllFieldNames.addAll(props);
	    sumAllFieldNames.addAll(sumFields);
	    // The reduced row meta is built in the same order, keys then sums, from the source Field
	    // objects. The target index arrays line up with it only when every name exists in the
	    // source row.
	    List<Field> sumAllFields = new ArrayList<>();
	    for(int i = 0; i < sumAllFieldNames.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (sumAllFieldNames.get(i).equals(allFields[j].getName())) {
	                sumAllFields.add(allFields[j]);
	                break;
	            }
	        }
	    }
	    RowMeta sumRowMeta = new RowMeta(sumAllFields.toArray(new Field[sumAllFields.size()]));
	    // After the reduce, only the group keys and summed columns remain in resultX.
	    resultX = groupby.reduceGroup(new SumReduceGroupFunction(sumRowMeta, indexKeyTarget, indexSumTarget ,indexKeySource ,indexSumSource));
	    
	    //部分的不需要进行结算汇总、分组合计
	    if(!isPart) {
	    	// Batch parts from a task skip everything below, because their rows are stored as
	    	// intermediate data and totalled later in buildTotalResult4Task.
	    	RowMeta rowMeta = resultX.getRowMeta();
			// 补充中间结果字段
			List<Field> replenish_fields = new ArrayList<>();
			// Only the intermediate result fields that the reduced row lacks are added, as zero
			// BigDecimals. This avoids adding a column that already exists.
			List<BigDecimal> replenish_values = new ArrayList<>();
			// 增加默认中间结果字段数据
			SalProfitMidResultConst.REPLENISH_FIELDS.forEach(f -> {
				// 多次补充字段验证
				if (!SalGrossProfitXQueryHelper.isExistField(f, rowMeta)) {
					Field field = new Field(f, DataType.BigDecimalType, false);
					replenish_fields.add(field);
					replenish_values.add(BigDecimal.ZERO);
				}
			});
			// 增加默认字段
			if (replenish_fields.size() > 0) {
				// The array is sized by replenish_values, which always grows alongside
				// replenish_fields, so both have the same length.
				resultX = resultX.addFields(replenish_fields.toArray(new Field[replenish_values.size()]), replenish_values.toArray());
			}
			// 关联单位
			resultX = resultX.map(new SalGrossProfitCalUnitFunction());
	    	
	    	// 但是需要对数据再进行排序
	    	if(queryParam.getFilter() != null
	    			&& queryParam.getFilter().getValue("groupby") != null 
	    			&& queryParam.getFilter().getValue("groupby").toString().contains("material")){
	    		log.info("查询展示字段");
	    		// The material sort runs before the total row is added, so the total row is
	    		// appended after the sorted data.
	    		resultX = resultX.orderBy(new String[]{"material"});
	    	}
	
	    	// 汇总
	    	// 创建行类型
	    	resultX = resultX.addFields(new Field[] {
	                new Field(SalProfitKeyConst.SUMFIELD, DataType.StringType)},
	                new Object[] { ""});
            // SUMFIELD was just added as an empty-string column that marks the row type. The
            // localised "total" text below labels the appended grand total row.
            String text = ResManager.loadKDString("总计行", "AbstractSalRptTaskQuery_0", "scmc-sm-report",
            		new Object[0]);
	        SalRowSumPlan rowSumPlan = new SalRowSumPlan(text, null, sumFields);
	        SalRptAddSumRowFunc sumFunc = new SalRptAddSumRowFunc(resultX.getRowMeta(),rowSumPlan);
	        // The reduce covers the whole DataSetX without a groupBy, so SalRptAddSumRowFunc sees
	        // every row and can append one total built from sumFields.
	        resultX = resultX.reduceGroup(sumFunc);
	        
	        // The SUMFIELD position is taken from the final row meta and used by
	        // SalGrossProfitSumRowFunction for total-row styling.
	        int typeIdx = resultX.getRowMeta().getFieldIndex(SalProfitKeyConst.SUMFIELD, false);
	        // 行类型样式处理
	        resultX = resultX.map(new SalGrossProfitSumRowFunction(typeIdx));
	    }
	    
      //输出返回
 		DataSetOutput resultOutput = new DataSetOutput(resultX.getRowMeta());
 		String resultOutputId = resultOutput.getId();
 		resultX.output(resultOutput);
 		try {
 			// The rows can only be read after this commit, using the output id captured before
 			// output() was called.
 			buildSession.commit(360 * 10, TimeUnit.SECONDS);
 		} catch (Exception e) {
 			throw e;
 		}
 		// 结果导出
 		result = buildSession.readDataSet(resultOutputId);		
		return result;
    }
    
    /**
     * Builds the final report for a task from the intermediate rows saved under reportTaskID. It
     * uses the same grouping and summing as buildResult, then fills missing fields, adds units and
     * sorts. Currency rounding and the grand total row are not applied here.
     */
    public static DataSet buildTotalResult4Task(Long reportTaskID,ReportQueryParam queryParam) {
		// 构建查询对象并过滤
        JobSession midResultSession = AlgoX.createSession("SalGrossProfitRptXQuery");
        // Only intermediate rows tagged with this report task id are read, with the same selector
        // that the empty result in searchTotolProfit uses.
        OrmInput midResultInput = new OrmInput("SalGrossProfitRptXQuery",
				"sm_salprofitmidresult", SalGrossProfitRptHelper.getResultSelector(), new QFilter[] { new QFilter("reporttask", "=", reportTaskID)});
        DataSetX midResultX = midResultSession.fromInput(midResultInput);
        
        // 解析分组并汇总,在这里进行汇总并按照设定的物料进行排序
        List<String> props = getGroupByProps(queryParam.getFilter(), false);
		// The group keys come from the filter that the caller passes in, so they must match the
		// grouping the task used when it saved rows.
		Grouper groupby = midResultX.groupBy(props.toArray(new String[props.size()]));
	    
	    Field[] allFields = midResultX.getRowMeta().getFields();
	   
	    List<String> sumFields = SalGrossProfitRptHelper.getSumFields();
	    
	  	// 计算targetRow的位置
	    int[] indexKeyTarget = new int[props.size()];
	    for (int i = 0; i < indexKeyTarget.length; i++) {
	        indexKeyTarget[i] = i;
	    }
	    int[] indexSumTarget = new int[sumFields.size()];
	    for (int i = 0; i < indexSumTarget.length; i++) {
	        indexSumTarget[i] = i + indexKeyTarget.length;
	    }
	    
	    // 计算分组字段在源行中的位置
	    int[] indexKeySource = new int[props.size()]; 
	    for(int i = 0; i < props.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (props.get(i).equals(allFields[j].getName())) {
	                indexKeySource[i] = j;
	                break;
	            }
	        }
	    }

	    // 计算求和行
	    int[] indexSumSource = new int[sumFields.size()];
	    for (int i = 0; i < sumFields.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (sumFields.get(i).equals(allFields[j].getName())) {
	                indexSumSource[i] = j;
	                break;
	            }
	        }
	    }

	    // 构造求和对象RowMeta
	    List<String> sumAllFieldNames = new ArrayList<>();
	    sumAllFieldNames.addAll(props);
	    sumAllFieldNames.addAll(sumFields);
	    List<Field> sumAllFields = new ArrayList<>();
	    for(int i = 0; i < sumAllFieldNames.size(); i++) {
	        for (int j = 0; j < allFields.length; j++) {
	            if (sumAllFieldNames.get(i).equals(allFields[j].getName())) {
	                sumAllFields.add(allFields[j]);
	                break;
	            }
	        }
	    }
		RowMeta sumRowMeta = new RowMeta(sumAllFields.toArray(new Field[sumAllFields.size()]));
		// The reduced row holds the keys first and then the sums, in the same layout as
		// buildResult.
		midResultX = groupby.reduceGroup(
				new SumReduceGroupFunction(sumRowMeta, indexKeyTarget, indexSumTarget, indexKeySource, indexSumSource));

		RowMeta rowMeta = midResultX.getRowMeta();
		// 补充中间结果字段
		List<Field> replenish_fields = new ArrayList<>();
		List<BigDecimal> replenish_values = new ArrayList<>();
		// 增加默认中间结果字段数据
		SalProfitMidResultConst.REPLENISH_FIELDS.forEach(f -> {
			// 多次补充字段验证
			if (!SalGrossProfitXQueryHelper.isExistField(f, rowMeta)) {
				Field field = new Field(f, DataType.BigDecimalType, false);
				replenish_fields.add(field);
				replenish_values.add(BigDecimal.ZERO);
			}
		});
		// 增加默认字段
		if (replenish_fields.size() > 0) {
			// Only fields that the reduced row lacks are added, each as zero.
			midResultX = midResultX.addFields(replenish_fields.toArray(new Field[replenish_values.size()]), replenish_values.toArray());
		}
		// 关联单位
		midResultX = midResultX.map(new SalGrossProfitCalUnitFunction());
    	
    	// 但是需要对数据再进行排序
    	if(queryParam.getFilter() != null
    			&& queryParam.getFilter().getValue("groupby") != null 
    			&& queryParam.getFilter().getValue("groupby").toString().contains("material")){
    		log.info("查询展示字段");
    		// The sort is applied only when the groupby text contains "material", matching
    		// getResultSort.
    		midResultX = midResultX.orderBy(new String[]{"material"});
    	}
   
        //输出返回
 		DataSetOutput resultOutput = new DataSetOutput(midResultX.getRowMeta());
 		String resultOutputId = resultOutput.getId();
 		midResultX.output(resultOutput);
 		try {
 			// The task's result is available only after this commit returns within the 3600-second
 			// limit.
 			midResultSession.commit(360 * 10, TimeUnit.SECONDS);
 		} catch (Exception e) {
 			throw e;
 		}
 		// 结果导出
 		DataSet result = midResultSession.readDataSet(resultOutputId);		
		log.info("构建展示字段结束");
		return result;
    }
    

    /**
     * 根据过滤条件获取分组key字段
     * @param filterInfo 过滤条件
     * @param isCanExpand 是否可扩展
     * @return 汇总字段
     */
    public static List<String> getGroupByProps(FilterInfo filterInfo, boolean isCanExpand) {
        // 分组字段
        List<String> groupList = new ArrayList<>();

        // For example, the groupby text "material,acc,customer" gives [org, baseunit, currency,
        // material, customer] when isCanExpand is false, and [material, org, customer] when it is
        // true.
        if (!isCanExpand) {
            groupList.add("org");
            groupList.add("baseunit");
            groupList.add("currency");
        }
        
        String value = filterInfo.getString("groupby");
        
        // The "groupby" filter value is required here and is split on commas; empty pieces such as
        // those from ",," are skipped.
        String[] values = value.split(",");
        for(String string : values){
        	if(StringUtils.isNotEmpty(string)){
        		// "acc" never becomes a key by itself. With isCanExpand false it is dropped, since
        		// org is already the first key.
        		if(!string.equals("acc")){//acc不作为分组字段，允许扩展时以org代替
        			groupList.add(string);
        		}else if (isCanExpand) {
        			groupList.add("org");
				}		
        	}
		}

        return groupList;
    }

    /**
     * 根据基础字段构造一个字段列表
     * @param rightAligs 别名前缀
     * @return 字符列表
     */
    public static String[] getShowSelectors(String rightAligs) {
        // One selector is built per BASE_FIELDS entry, in list order, with the field name reused
        // as the alias.
        String[] selectors = new String[SalGrossProfitRptConst.BASE_FIELDS.size()];
        for (int i = 0; i < selectors.length; i++) {
            String field = SalGrossProfitRptConst.BASE_FIELDS.get(i);
            selectors[i] = getSelectFieldByAlias(field, field, rightAligs);
        }
        return selectors;
    }
    
    /**
     * 获取带别名的查询字段
     */
    public static String getSelectFieldByAlias(String field, String aliasName, String aliasFlag) {
		// For example, field "qty" with alias "qty" and prefix "r_" gives "qty r_qty"; with an
		// empty prefix it gives "qty qty".
		if (StringUtils.isNotEmpty(aliasFlag)) {
			return new StringBuilder(field).append(" ").append(aliasFlag).append(aliasName).toString();
		} else {
			return new StringBuilder(field).append(" ").append(aliasName).toString();
		}
	}
	
    /**
     * Estimates the average number of entries per bill from a sample and returns true when that
     * average exceeds times. analysisData calls it only for lists longer than 500, so the sample
     * is never empty.
     */
    private boolean forecast(List<Long> saloutIdList,int times) {
    	// 每500张出库单抽取一张，估算平均分录数
    	List<Long> countIDConditonSet = new ArrayList<>(16);
		// Indices 0, 500, 1000 and so on are sampled. For example, 1200 ids give 3 sampled bills.
		for(int i=0;i < saloutIdList.size();i++) {
			if(i%500 == 0) {
				countIDConditonSet.add(saloutIdList.get(i));
			}
		}
		int countEntry = 0;
		// Each returned row is one entry of a sampled bill, so the row count is the total number
		// of sampled entries.
		DataSet entryCountSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), SalProfitKeyConst.MAINENTITY,"billentry.id",
				new QFilter[] { new QFilter("id","in",countIDConditonSet)}, null);
		try {
			for(Row entry : entryCountSet) {
				countEntry++;
			}
		}finally {
			if(entryCountSet != null) {
				entryCountSet.close();
			}
		}	
		// Integer division drops the fraction. For example, 70 entries over 3 bills gives 23,
		// which is above 20 and returns true.
		if((countEntry/countIDConditonSet.size()) > times) {
			return true;
		}
		return false;
	}
    
    /**
     * Writes the calibrated size into the "batchnum" filter item, if one exists, so that the task
     * reads it from the query parameters. Reassigning batchNum here does not reach the caller.
     */
    private void calibraBatchNum(ReportQueryParam queryParam,Long batchNum) {
    	// The user's value is kept only when it is above the heap-based advice.
    	batchNum = forecastBatchNumber(batchNum);
        log.info("forecastBatchNumber=" + batchNum);
        if(queryParam.getFilter() != null && queryParam.getFilter().getFilterItem("batchnum") != null ){
            queryParam.getFilter().getFilterItem("batchnum").setValue(batchNum);//进行分批查询
        }
    }
    
    /**
     * Chooses a bills-per-batch size from the JVM maximum heap. A caller value larger than that
     * advice is kept; an unset or smaller value is replaced by the advice.
     */
    private Long forecastBatchNumber(Long batchNum) {
    	//内存预估 单位为字节
    	long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
				
		// 单位为M
		double Xms = totalMemory / 1024 / 1024;
		double Xmx = maxMemory / 1024 / 1024;
				
		double free = freeMemory / 1024 / 1024;
	
		Long adviseBatchNum = Long.valueOf(1000); //查询的出库单数量
		
		log.info("xms=" + Xms);
		log.info("xmx=" + Xmx);
        log.info("free=" + free);
        
        // The thresholds are in megabytes. For example, a 16384 MB maximum heap is above 16000 but
        // not 24000, so the advice is 5000 bills.
        if(Xmx > 24000){ //24G
        	adviseBatchNum = Long.valueOf(10000);
        }else if(Xmx > 16000){ //16G
        	adviseBatchNum = Long.valueOf(5000);
        }else if(Xmx > 8000){ // 8G
        	adviseBatchNum = Long.valueOf(2000);	
        }else if(Xmx > 4000){	// 4G
        	adviseBatchNum = Long.valueOf(1000);
        }else {	// 4G及其以下
        	adviseBatchNum = Long.valueOf(500);
        }
        
        // The very large sentinel from queryResult means no batch size was given, so the advice is
        // used as is.
        if(Long.valueOf("9999999999999").equals(batchNum)){ //未设置批次数量
        	return adviseBatchNum;
        }
        
        // For example, a requested 800 with an advice of 2000 returns 2000, while a requested 3000
        // is kept.
        if(batchNum.compareTo(adviseBatchNum) <= 0){
            return adviseBatchNum;
        }
        return batchNum;
    }
    
    /**
     * Decides whether a single-batch query should still become a task. More than 10000 bills
     * always does. Smaller lists are sampled with entry limits that fall as the bill count grows,
     * and 500 bills or fewer never trigger a task.
     */
    private boolean analysisData(ReportQueryParam queryParam, List<Long> saloutIdList) {
    	boolean returnForecast = false;
    	// The tiers are 5000 to 10000 bills with a limit of 5 entries per bill, 3000 to 5000 with
    	// 10, 1000 to 3000 with 20, and 500 to 1000 with 50.
    	if(saloutIdList.size() > 10000) {
    		log.info("Forecast1");
    		returnForecast = true;
    	}else if(saloutIdList.size() > 5000) {
    		log.info("Forecast2");
    		returnForecast = forecast(saloutIdList, 5);
    	}else if(saloutIdList.size() > 3000) {
    		log.info("Forecast3");
    		returnForecast = forecast(saloutIdList, 10);
    	}else if(saloutIdList.size() > 1000) {
    		log.info("Forecast4");
    		returnForecast = forecast(saloutIdList, 20);
    	}else if(saloutIdList.size() > 500) {
    		log.info("Forecast5");
    		returnForecast = forecast(saloutIdList, 50);
    	}
    	return returnForecast;
    }
}
