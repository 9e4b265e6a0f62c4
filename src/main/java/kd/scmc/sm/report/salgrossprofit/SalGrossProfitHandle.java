/*
 * Adds the sales gross profit logic to the report pipeline through the handler callbacks.
 * modifyBlocks narrows the main entity block with the page filter and stores the matching bill ids
 * in the context params. transFormAfterUnion later passes those ids to SalGrossProfitTransform, so
 * the block step has to run first, or the transform gets an empty list. beforeGroupData and
 * handleBigtableCols both add the page group properties plus currency, one to the grouping keys
 * and one to the kept columns. The summary-row pass and the visible sum column appear only when
 * the showtotalqty param is TRUE.
 */
package kd.scmc.sm.report.salgrossprofit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.JoinBlockConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.sm.report.SalGrossProfitRptXQuery;
import kd.scmc.sm.report.consts.SalProfitKeyConst;
import kd.scmc.sm.report.helper.SalGrossProfitRptHelper;
import kd.scmc.sm.report.helper.SalGrossProfitXQueryHelper;

public class SalGrossProfitHandle implements IReportDataHandle{
	
	@Override
	public void setupCtx(ReportDataCtx ctx) {
		IReportDataHandle.super.setupCtx(ctx);
	}

	@Override
	public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
		//获取过滤条件
		QFilter pageQF = getFilters(ctx);
		//构造融合数据集
		for(SrcBlockConf srcBlockConf : blockCollector){
			String srcEntity = srcBlockConf.getSrcEntity();
			//先处理主实体
			if(SalProfitKeyConst.MAINENTITY.equalsIgnoreCase(srcEntity)){
				QFilter dataFs = srcBlockConf.getDataFs();
				// A block without its own filter starts from 1=1 so that the page filter has
				// something to be combined with.
				if(dataFs == null){
					dataFs = QFilter.of("1=1");
				}
				//将页面过滤条件添加到主实体配置过滤条件中
				dataFs.and(pageQF);
				srcBlockConf.setDataFs(dataFs);
				//查询符合条件的单据id，以便传给克隆台账使用
				Set<Long> billIDs = new HashSet<>();
				// try-with-resources closes the id dataset once it has been read.
				try(DataSet saloutBill = QueryServiceHelper.queryDataSet(this.getClass().getName(),
						SalProfitKeyConst.MAINENTITY, "id", new QFilter[] {dataFs}, null)){
					for (Row row : saloutBill) {
						billIDs.add(row.getLong("id"));
					}	
					//将过滤出的单据id放到参数中
					ctx.getParams().put(SalProfitKeyConst.BILLIDS, new ArrayList<>(billIDs));
				}
			}
		}
	}

	@Override
	public void transFormAfterUnion(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
		// 创建查询参数
		ReportQueryParam queryParam = new ReportQueryParam();
		// Params may be null; the transform is still added below, just without a page filter.
		Map<String,Object> param = ctx.getParams();
		if(param != null){
			if(null != param.get(SalProfitKeyConst.PAGEFILTER)){
				//获取页面过滤条件
				FilterInfo pageFilter = (FilterInfo)param.get(SalProfitKeyConst.PAGEFILTER);
				queryParam.setFilter(pageFilter);
			}
		}
		//给自定义参数设置是否分组的标记
		queryParam.getCustomParam().put(SalProfitKeyConst.ISGROUP, false);
		
		if(param != null){
			// Without stored ids the transform receives an empty list and makes a single profit
			// query with it.
			if(null != param.get(SalProfitKeyConst.BILLIDS)){
				//将利润台账融合到简单模式中
				transCollector.add(new SalGrossProfitTransform(queryParam, (List<Long>)param.get(SalProfitKeyConst.BILLIDS)));
			}else{
				//将利润台账融合到简单模式中
				transCollector.add(new SalGrossProfitTransform(queryParam, new ArrayList<>()));
			}
		}else{
			transCollector.add(new SalGrossProfitTransform(queryParam, new ArrayList<>()));
		}
		
	}
	
	@Override
	public void beforeGroupData(ReportDataCtx ctx) {
		  // keyCols is the group plan's own collection, so adding to it changes the grouping
		  // directly.
		  Collection<String> keyCols = ctx.getGroupPlan().getKeyCols();                 // 分组列
		  Map<String,Object> param = ctx.getParams();
		  //获取过滤条件
		  if(param != null){
			  if(null != param.get(SalProfitKeyConst.PAGEFILTER)){
					//获取页面过滤条件
					FilterInfo pageFilter = (FilterInfo)param.get(SalProfitKeyConst.PAGEFILTER);
					//将过滤条件中的分组条件统计出来
					List<String> pageGroup =SalGrossProfitRptXQuery.getGroupByProps(pageFilter, true);
					pageGroup.forEach(g -> {
						if(!keyCols.contains(g)){
							keyCols.add(g);
						}
					});
					
			 }
		  }
		  // Currency is always a group key, so rows in different currencies are never merged into
		  // one group.
		  if(!keyCols.contains("currency")){//币别
			  keyCols.add("currency");
		  }
		 
	}

	@Override
	public void transFormAfterGroup(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
		  // Unit conversion is added only when at least one quantity column exists.
		  Collection<String> qtyCols = ctx.getGroupPlan().getQtyCols();
		  if(qtyCols.size()>0){//存在数量列时进行单位转换
			  transCollector.add(new SalGrossProfitCalUnitTansform());
		  }
	}

	@Override
	public void beforeAddSumRow(ReportDataCtx ctx) {
		IReportDataHandle.super.beforeAddSumRow(ctx);
	}

	@Override
	public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
		// The default behaviour runs first, then the extra pass is appended after it.
		IReportDataHandle.super.transFormAfterAddSumRow(transCollector, ctx);
		//在汇总之后再次汇总
		if(this.isSumAgain(ctx)){
			transCollector.add(new SalGrossProfitSumRowTansform());
		}
		
	}

	@Override
	public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
		IReportDataHandle.super.transformResult(transCollector, ctx);
	}

	@Override
	public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
		// Walking backwards lets remove(i) run without skipping the element that shifts into the
		// removed slot.
		for (int i = cols.size()-1; i >= 0; i--) {
			// Every column is cast to ReportColumn, so the list is expected to hold only that
			// type.
			if("inventryid".equals(((ReportColumn) cols.get(i)).getFieldKey())){//物料明细id，不展示
				cols.remove(i);
				continue;
			}
			// The sum column is dropped unless isSumAgain is true, matching the extra pass added
			// in transFormAfterAddSumRow.
			if(!isSumAgain(ctx) && SalProfitKeyConst.SUMFIELD.equals(((ReportColumn) cols.get(i)).getFieldKey())){
				cols.remove(i);
				continue;
			}
			// These columns are only hidden, not removed, so they stay in the returned list.
			if("amount".equals(((ReportColumn) cols.get(i)).getFieldKey())//金额
					||"busamount".equals(((ReportColumn) cols.get(i)).getFieldKey())//本位币金额
					||"localverifyamt".equals(((ReportColumn) cols.get(i)).getFieldKey())//需隐藏货币核销金额
					){
				((ReportColumn) cols.get(i)).setHide(true);
			}else if("material_ref_name".equals(((ReportColumn) cols.get(i)).getFieldKey())){//物料名称
				// The captions are loaded as localized resources instead of using the referenced
				// field names.
				String caption = ResManager.loadKDString("物料名称", "SalGrossProfitHandle_0", "scmc-sm-report");
				cols.get(i).setCaption(new LocaleString(caption));
			}else if("material_ref_modelnum".equals(((ReportColumn) cols.get(i)).getFieldKey())){//规格型号
				String caption = ResManager.loadKDString("规格型号", "SalGrossProfitHandle_1", "scmc-sm-report");
				cols.get(i).setCaption(new LocaleString(caption));
			}
		}
		return cols;
	}

	@Override
	public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
		repoColFilter.add("inventryid");//分录id
		repoColFilter.add("price");//单价
		repoColFilter.add("taxprice");//含税单价
		repoColFilter.add("unitcost");//单位成本
		repoColFilter.add("unitgrossprofit");//单位毛利
		repoColFilter.add("salgrossprofitrate");//销售毛利率

		// The page group properties and currency are the same ones added to the group keys in
		// beforeGroupData, so the kept columns match the grouping.
		Map<String,Object> param = ctx.getParams();
		if(param != null){
			if(null != param.get(SalProfitKeyConst.PAGEFILTER)){
				//获取页面过滤条件
				FilterInfo pageFilter = (FilterInfo)param.get(SalProfitKeyConst.PAGEFILTER);
				//将过滤条件中的分组条件统计出来
				List<String> pageGroup =SalGrossProfitRptXQuery.getGroupByProps(pageFilter, true);
				pageGroup.forEach(g -> repoColFilter.add(g));//分组字段
				
			}
		}
		repoColFilter.add("currency");//币别
		
	}

	@Override
	public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
		//构造融合数据集
		String srcEntity = blockConf.getSrcEntity();
		//先处理主实体
		if(SalProfitKeyConst.MAINENTITY.equals(srcEntity)){
			// The map links report column names to source field paths for this block.
			Map<String, String> repoColFullSrcColMap = blockConf.getRepoColFullSrcColMap();
			// putIfAbsent keeps any configured mapping; the entry id is the join key used later in
			// SalGrossProfitTransform.
			repoColFullSrcColMap.putIfAbsent("inventryid", "billentry.id");//分录id
			// computeIfPresent redirects customer to its masterid only when the column is already
			// mapped.
			repoColFullSrcColMap.computeIfPresent("customer", (key,oldvalue) -> {
				return "customer.masterid";
				});
		}
	}
	
	/**
	 * Builds the page filter for the main entity: the date filters are ORed together, then ANDed
	 * with the main and entry filters. For three date filters d0, d1 and d2 the result is main AND
	 * (d0 OR d1 OR d2) AND entry. It returns 1=1 when params or the page filter are absent.
	 */
	public static QFilter getFilters(ReportDataCtx ctx){
		Map<String,Object> param = ctx.getParams();
		//获取过滤条件
		if(param != null){
			if(null != param.get(SalProfitKeyConst.PAGEFILTER)){
				//获取页面过滤条件
				FilterInfo pageFilter = (FilterInfo)param.get(SalProfitKeyConst.PAGEFILTER);
				//处理日期区间字段设置问题
				QFilter[] dateFilters = SalGrossProfitRptHelper.getDateFilters(pageFilter,
						"biztime",//单据日期
						"invdate_startdate",//发票日期起始
						"invdate_enddate");//发票日期结束
				QFilter dateAllFilter = dateFilters[0];
				// The loop starts at 1 because element 0 is the seed, so at least one date filter
				// is expected.
				for(int i=1; i<dateFilters.length; i++){
					dateAllFilter.or(dateFilters[i]);
				}
				//处理不需要展示条件的字段问题
				QFilter pageQF = SalGrossProfitXQueryHelper.getSalOutFilters(pageFilter);
				QFilter pageEntryQF = SalGrossProfitXQueryHelper.getSalOutTotalFilters(pageFilter);
				pageQF.and(dateAllFilter).and(pageEntryQF);
				return pageQF;
			}
			
		}
		return QFilter.of("1=1");
		
	}

	@Override
	public void modifyJoinBlocks(List<JoinBlockConf> joinBlockConfs, ReportDataCtx ctx) {
		IReportDataHandle.super.modifyJoinBlocks(joinBlockConfs, ctx);
	}

	@Override
	public void handleBlockDataSelectCols(Set<String> repoColFilter, JoinBlockConf blockConf, ReportDataCtx ctx) {
		IReportDataHandle.super.handleBlockDataSelectCols(repoColFilter, blockConf, ctx);
	}

	
	/**
	 * 是否再次汇总
	 * @param ctx
	 * @return
	 */
	private boolean isSumAgain(ReportDataCtx ctx){
		// Null params count as empty, and only a Boolean TRUE enables the pass, so a missing value
		// or a string gives false.
		Map<String,Object> param = ctx.getParams() != null ? ctx.getParams() : new HashMap<>();
		return Boolean.TRUE.equals(param.get("showtotalqty"));
	}

}
