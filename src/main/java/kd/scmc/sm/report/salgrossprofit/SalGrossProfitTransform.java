/*
 * Attaches profit ledger figures to the report rows by joining on the entry id. It queries the
 * ledger for the bill ids in batches of 1000 and unions the batches. It then renames the ledger
 * columns with the RIGHTALIGS prefix, joins them to the source, copies the values across with
 * SalGrossProfitSetFunction, and projects back to the source's columns. Any failure closes the
 * queried dataset and is rethrown as KDBizException.
 */
package kd.scmc.sm.report.salgrossprofit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.algox.JoinDataSetX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.sm.consts.SalGrossProfitRptConst;
import kd.scmc.sm.report.SalGrossProfitRptXQuery;
import kd.scmc.sm.report.consts.SalProfitKeyConst;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;

public class SalGrossProfitTransform implements IDataXTransform {
	
	private ReportQueryParam queryParam;
	/**
	 * Bill ids passed in by SalGrossProfitHandle; this may be an empty list but is never null from
	 * that caller.
	 */
	private List<Long> billIDs;
	
	public SalGrossProfitTransform(ReportQueryParam queryParam, List<Long> billIDs){
		this.queryParam = queryParam;
		this.billIDs = billIDs;
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		// 利润台账克隆数据
		DataSet profitDatas = null;
		JobSession buildSession;
		try{
			// A single 1000-id batch still goes through divide, which returns one list for it.
			if(billIDs.size()>0){
				//按每批1000个单据id分批查询后合并
				List<List<Long>> subLists = divide(billIDs,1000);
				for(int i=0; i< subLists.size(); i++){
					DataSet subProfitDatas = SalGrossProfitRptXQuery.searchTotolProfit(queryParam, subLists.get(i),false);
					if(i == 0){
						profitDatas = subProfitDatas;
					}else{
						if(profitDatas != null){
							profitDatas = profitDatas.union(subProfitDatas);
						}else{
							profitDatas = subProfitDatas;
						}
					}
				}
			}else{
				profitDatas = SalGrossProfitRptXQuery.searchTotolProfit(queryParam, billIDs,false);
			}
			// If the batched queries left no dataset, one query over the whole id list is made
			// instead.
			if(profitDatas == null){
				profitDatas = SalGrossProfitRptXQuery.searchTotolProfit(queryParam, billIDs,false);
			}
			
			DataSetX profitDataX;
			
			// Without an entry id column, a zero Long inventryid is added and every field is
			// renamed under the prefix, skipping the selector and calculation path.
			if(!SalGrossProfitXQueryHelper.isExistField("inventryid", profitDatas.getRowMeta())){
				profitDatas = profitDatas.addField("cast(0 as Long)", "inventryid");
				String[] profitDataFieldNames = profitDatas.getRowMeta().getFieldNames();
				//指定字段赋值
				String[] selectFields = new String[profitDataFieldNames.length];
				int index = -1;
				for(String profitFieldName : profitDataFieldNames){
					index ++;
					// Each field is selected under its own name plus the RIGHTALIGS prefix, so it
					// cannot clash with source columns in the join.
					selectFields[index] = SalGrossProfitRptXQuery.getSelectFieldByAlias(profitFieldName,profitFieldName,SalProfitKeyConst.RIGHTALIGS);
				}
				profitDatas = profitDatas.select(selectFields);
				DataSetInput profitDatasInput = new DataSetInput(profitDatas );
				buildSession = AlgoX.createSession("SalGrossProfitTransform");
				profitDataX = buildSession.fromInput(profitDatasInput );

			} else {
				DataSetInput profitDatasInput = new DataSetInput(profitDatas );
				buildSession = AlgoX.createSession("SalGrossProfitTransform");
				profitDataX = buildSession.fromInput(profitDatasInput );

				//获取物料明细字段
				String invertoryIDField = SalGrossProfitRptXQuery.getSelectFieldByAlias("inventryid", "inventryid", SalProfitKeyConst.RIGHTALIGS);

				//获取原始SelectField
				String[] baseSelector =  SalGrossProfitRptXQuery.getShowSelectors(SalProfitKeyConst.RIGHTALIGS);

				//将物料明细添加到尾部
				String[] totalBaseSelector = new String[baseSelector.length  + 1];

				// The display selectors come first and the prefixed entry id goes last, because
				// the join needs that id.
				System.arraycopy(baseSelector, 0, totalBaseSelector, 0, baseSelector.length);
				totalBaseSelector[baseSelector.length] = invertoryIDField;

				profitDataX = profitDataX.select(totalBaseSelector);

				//追加计算字段，默认值为0
				List<Field> union_Fields = new ArrayList<>();
				List<BigDecimal> union_values = new ArrayList<>();
				// Each calculated field starts at zero under its prefixed name and is filled by
				// SalGrossProfitCalcAmountFunction.
				SalGrossProfitRptConst.CALC_FIELDS.forEach(s -> {
					Field newField = new Field(new StringBuilder(SalProfitKeyConst.RIGHTALIGS).append(s).toString(), DataType.BigDecimalType);
					union_Fields.add(newField);
					union_values.add(BigDecimal.ZERO);
				});
				profitDataX = profitDataX.addFields(union_Fields.toArray(new Field[union_Fields.size()]), union_values.toArray());

				// The currency map supplies price and amount precision to the calculation
				// function.
				Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache("bd_currency",
						"id, priceprecision, amtprecision", new QFilter[] { QFilter.of("1=1") });

				profitDataX = profitDataX.map(new SalGrossProfitCalcAmountFunction(currencyMap));
			}
			// The source field names are captured before the join and used to project the output
			// back to this same schema.
			String[] srcDataFields = srcData.getRowMeta().getFieldNames();
			String[] profitDataFields = profitDataX.getRowMeta().getFieldNames();

			// The join matches the source inventryid with the prefixed inventryid from the ledger
			// side.
			String rightAlias = new StringBuilder(SalProfitKeyConst.RIGHTALIGS).append("inventryid").toString();
			//此处关联，以便后续字段补充
			JoinDataSetX saloutJoinProfitDataSetX = srcData.join(profitDataX)
					.on("inventryid", rightAlias)
					.select(srcDataFields, profitDataFields);
			// SalGrossProfitSetFunction copies each prefixed profit value into the plain column of
			// the same name.
			srcData = saloutJoinProfitDataSetX.map(new SalGrossProfitSetFunction());//补充字段设置
			// Dropping the prefixed columns gives the next transform the same columns it would
			// have had without this step.
			srcData = srcData.select(srcDataFields);
			return srcData;
		}catch(Exception e){
			// profitDatas is closed only on failure here; on success it stays open as the input to
			// the returned job.
			if(profitDatas != null){
				profitDatas.close();
			}
			throw new KDBizException(e.getMessage());
		}
	}
	
	/**
	 * 按照指定大小，分隔集合，将集合按规定个数分为n个部分
	 *
	 * @param billIDs
	 * @param batchNum
	 * @return
	 */
	private List<List<Long>> divide(List<Long> billIDs, int batchNum){
		// Example with 2500 ids and batchNum 1000: batch is 2, giving slices [0,1000) and
		// [1000,2000); modnum is 500, giving [2000,2500). batchNum must be positive.
		int batch = billIDs.size() / batchNum;
		List<List<Long>> divideLists = new ArrayList<>(batch);
		for (int i = 0; i < batch; i++) {
			List<Long> subList = billIDs.subList(i * batchNum,(i + 1) * batchNum);
			// Each slice is copied into its own list, because subList is a view backed by billIDs.
			List<Long> newSubList = new ArrayList<>(subList.size());
			subList.forEach(e -> newSubList.add(e));
			divideLists.add(newSubList);
		}
		int modnum = billIDs.size() % batchNum;
		if(modnum > 0){
			List<Long> subList = billIDs.subList(batch * batchNum, batch * batchNum + modnum);
			List<Long> newSubList = new ArrayList<>(subList.size());
			subList.forEach(e -> newSubList.add(e));
			divideLists.add(newSubList);
		}
		return divideLists;

	}

}
