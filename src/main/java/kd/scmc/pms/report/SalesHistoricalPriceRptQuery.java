/*
 * Builds the report rows from sales order entries. It queries the entries that match the form
 * filters, derives per-entry unit prices, computes each material's highest, lowest and weighted
 * average business-currency price, and labels each entry against them. The labels are built into a
 * small data set and left-joined back onto the queried rows by material, entry id and bill id.
 * DataSets are copied before each reuse so one query result can feed several aggregations.
 */
package kd.scmc.pms.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.pms.report.helper.SalesHistoricalPriceRptHelper;
import kd.scmc.pms.report.pojo.SalesHistoricalPriceInfo;

/**
 * 销售历史成交价格报表取数
 *
 */
public class SalesHistoricalPriceRptQuery extends AbstractReportListDataPlugin {

	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {

		//单据状态为C的销售订单
		QFilter billStatus = new QFilter("billstatus","=","C");
		//非赠品
		QFilter priceAndTax = new QFilter("billentry.priceandtax","!=",BigDecimal.ZERO);
		// 变更状态不为B的单据
		QFilter changeStatus = new QFilter("changestatus","!=","B");
		
		FilterInfo filter = reportQueryParam.getFilter();
		// 返回所有数据
		List<QFilter> allFilters = SalesHistoricalPriceRptHelper.getFilters(filter);
		allFilters.add(billStatus);
		allFilters.add(priceAndTax);
		allFilters.add(changeStatus);
		//未勾选虚拟单据时，排除虚拟单据
		boolean isvirtual = filter.getBoolean("virtualfield");
		if (!isvirtual) {
			allFilters.add(new QFilter("isvirtualbill", "=", false));
		}

		String selectField = SalesHistoricalPriceRptHelper.getSelectField();

		DataSet price = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sm_salorder",
				selectField,
				allFilters.toArray(new QFilter[allFilters.size()])
				,"billentry.material desc, bizdate desc");

		//过滤掉基本数量或金额为0的数据
		price = price.where("baseqty != 0").where("curamountandtax != 0");

		//要取出各结果集，获取到历史价格（结算币种)/历史价格（业务币种）/历史最高价格/历史最低价格/历史平均价格
		//将结果集按照物料分组分别取值
		DataSet hisPrice = price.copy().select(new String[]{"amountandtax/qty as historyprice", "curamountandtax/baseqty as curhistoryprice",
				"material", "entryid", "id","curamountandtax","baseqty","currency","settlecurrency"});//-- 历史价格（结算币种）/历史价格（业务币种）
		//过滤掉业务币种历史价格为0的数据
		hisPrice = hisPrice.where("curhistoryprice != 0");
		//历史最高价格（业务币种）
		DataSet recordHighPrice = hisPrice.copy().groupBy(new String[]{"material"}).max("curhistoryprice").finish();
		recordHighPrice = recordHighPrice.select( new String[]{"material", "curhistoryprice as recordhighprice"});
		//历史最低价格（业务币种）
		DataSet recordLowPrice = hisPrice.copy().groupBy(new String[]{"material"}).min("curhistoryprice").finish();
		recordLowPrice = recordLowPrice.select( new String[]{"material", "curhistoryprice as recordlowprice"});
		//历史平均价格（业务币种）
		DataSet recordAvgPrice = hisPrice.copy().groupBy(new String[]{"material"}).sum("curamountandtax")
				.sum("baseqty")
				.finish();
		// The average is weighted, not a mean of unit prices. Entries of 100 over 10 and 300 over
		// 20 give 400/30 ≈ 13.33, not the 12.5 mean of 10 and 15.
		recordAvgPrice = recordAvgPrice.select( new String[]{"material", "curamountandtax/baseqty as recordavgprice"});

		// Three left joins on material copy the material's high, low and average price onto every
		// entry. The aggregates come from these same rows, so every entry finds a match.
		DataSet dataSet = hisPrice.join(recordHighPrice, JoinType.LEFT)
				.on("material", "material")
				.select(new String[]{"material", "entryid", "id", "historyprice", "curhistoryprice", "currency","settlecurrency","curamountandtax","baseqty"},
						new String[]{"recordhighprice"})
				.finish();

		dataSet = dataSet.join(recordLowPrice, JoinType.LEFT)
				.on("material", "material")
				.select(new String[]{"material", "entryid", "id", "historyprice", "curhistoryprice", "currency","settlecurrency","curamountandtax","baseqty", "recordhighprice"},
						new String[]{"recordlowprice"})
				.finish();

		DataSet allSet = dataSet.join(recordAvgPrice, JoinType.LEFT)
				.on("material", "material")
				.select(new String[]{"material", "entryid", "id", "historyprice", "curhistoryprice", "currency","settlecurrency","curamountandtax","baseqty", "recordhighprice", "recordlowprice"},
						new String[]{"recordavgprice"})
				.finish();

		//过滤掉业务币种历史价格为0的数据
		allSet = allSet.where("curhistoryprice != 0");

		// Loads every currency once. Each row then looks up its own business and settlement
		// currency precision from this map.
		Map<Object, DynamicObject> currencyMap = BusinessDataServiceHelper.loadFromCache("bd_currency",
				"id, priceprecision, amtprecision", new QFilter[] { QFilter.of("1=1") });

		List<SalesHistoricalPriceInfo> infos = new ArrayList<>(16);

		for (Row row : allSet) {
			SalesHistoricalPriceInfo priceInfo = new SalesHistoricalPriceInfo();

			priceInfo.setMaterial(row.getLong("material"));
			priceInfo.setEntryId(row.getLong("entryid"));
			priceInfo.setId(row.getLong("id"));
			//处理历史价格（业务币种）/历史最高价格/历史最低价格/历史平均价格的精度（单价精度）
			Long currencyID = row.getLong("currency");
			Long settleCurrencyID = row.getLong("settlecurrency");

			//取币种精度
			int pricePrecision = 2;
			int priceSettlePrecision = 2;
			if (currencyMap != null) {
				DynamicObject currency = currencyMap.get(currencyID);
				if (currency != null)
					pricePrecision = currency.getInt("priceprecision");
				DynamicObject settleCurrency = currencyMap.get(settleCurrencyID);
				if (settleCurrency != null)
					priceSettlePrecision = settleCurrency.getInt("priceprecision");
			}
			BigDecimal curHistoryprice = row.getBigDecimal("curhistoryprice").setScale(pricePrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal recordhighprice = row.getBigDecimal("recordhighprice").setScale(pricePrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal recordlowprice = row.getBigDecimal("recordlowprice").setScale(pricePrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal recordavgprice = row.getBigDecimal("recordavgprice").setScale(pricePrecision, BigDecimal.ROUND_HALF_UP);
			BigDecimal historyprice = row.getBigDecimal("historyprice").setScale(priceSettlePrecision, BigDecimal.ROUND_HALF_UP);
			//比较历史单价和历史平均单价，历史最高，历史最低的大小

			if (curHistoryprice.compareTo(recordavgprice) == 0)
				priceInfo.setCompare("C");
				//  历史最高
			else if (curHistoryprice.compareTo(recordhighprice) >= 0)
				priceInfo.setCompare("A");
			// 历史最低
			else if (curHistoryprice.compareTo(recordlowprice) <= 0)
				priceInfo.setCompare("B");
			// 高单价
			else if (curHistoryprice.compareTo(recordavgprice) > 0)
				priceInfo.setCompare("D");
			// 低单价
			else
				priceInfo.setCompare("E");

			priceInfo.setHistoryPrice(historyprice);
			priceInfo.setCurHistoryPrice(curHistoryprice);

			infos.add(priceInfo);
		}

		DataSet buildSet = createDataSet(infos);
		//比较字段合并到一个结果集中,字段均用原始业务单据字段的名称
		DataSet finish = price.join(buildSet, JoinType.LEFT)
				.on("material", "material")
				.on("entryid", "entryid")
				.on("id", "id")
				.select(
						new String[] { "material", "modelnum", "auxpty", "org",
								//-- 客户/销售部门/销售组/销售员
								"customer", "dept", "operatorgroup", "operator",
								//-- 日期/单号/行号
								"bizdate", "billno", "rowseq",
								//-- 结算币种/本位币/汇率
								"settlecurrency", "currency", "exchangerate",
								//-- 单位/本次销售数量/本次含税单价
								"unit", "qty", "priceandtax",
								//-- 本次折扣方式/本次折扣率
								"discounttype", "discountrate" },
						new String[] {
								"compare", "historyprice", "curhistoryprice"
								 })
				.finish();

		//过滤条件:要求本次单据要有历史价格
		return finish
				.where("historyprice != 0")
				.orderBy(new String[] { "material desc","bizdate desc","billno desc","rowseq asc"});
	}


	/**
	 * 将比较结果构建为结果集
	 */
	private DataSet createDataSet(List<SalesHistoricalPriceInfo> list) {
		List<Object[]> rows = createRow(list);
		// Rows are appended in list order into a builder whose columns come from getRowMeta. When
		// the list yields no rows, an empty data set with the same columns is built.
		Algo algo = Algo.create(this.getClass().getName() + ".query");
		DataSetBuilder builder = algo.createDataSetBuilder(getRowMeta());
		if (rows != null && rows.size() > 0) {
			for (Object[] row : rows) {
				builder.append(row);
			}
		}
		return builder.build();
	}

	private List<Object[]> createRow(List<SalesHistoricalPriceInfo> list) {
		if (list == null) {
			return null;
		}
		List<Object[]> rows = new ArrayList<>(16);
		for (int i = 0; i < list.size(); i++) {
			SalesHistoricalPriceInfo historicalPriceInfo = list.get(i);
			// The six slots must follow the field order in getRowMetaField, so a change to one
			// needs the same change to the other.
			Object[] row = new Object[6];
			row[0] = (historicalPriceInfo.getMaterial());

			row[1] = (historicalPriceInfo.getEntryId());
			row[2] = (historicalPriceInfo.getId());
			row[3] = (historicalPriceInfo.getCompare());
			row[4] = (historicalPriceInfo.getHistoryPrice());
			row[5] = (historicalPriceInfo.getCurHistoryPrice());
			rows.add(row);
		}
		return rows;
	}


	/**
	 * 获取algo.RowMeta
	 * 
	 * @return RowMeta
	 */
	private RowMeta getRowMeta() {
		List<Field> fields = getRowMetaField();
		return new RowMeta(fields.toArray(new Field[0]));
	}

	private List<Field> getRowMetaField() {
		List<Field> fields = new ArrayList<>();
		fields.add(new Field("material", DataType.LongType));
		fields.add(new Field("entryid", DataType.LongType));
		fields.add(new Field("id", DataType.LongType));
		fields.add(new Field("compare", DataType.StringType));
		fields.add(new Field("historyprice", DataType.BigDecimalType));
		fields.add(new Field("curhistoryprice", DataType.BigDecimalType));
		return fields;
	}
}
