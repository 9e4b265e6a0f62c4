/*
 * Puts a recamount column on sales order rows from audited financial receivable bills. The
 * receivable query runs each time doTransform is called. Receivable amounts are summed per source
 * order, source entry, org and customer, then wrapped as an AlgoX input. That input is left-joined
 * on all four keys.
 */
package kd.scmc.sm.report.salorder;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.scmc.sm.enums.StatusEnum;

/**
 * 关联财务应收单：把已审核财务应收单按来源销售订单行（订单、分录、结算组织、结算客户）汇总的应收金额
 * 作为 recamount 列加到销售订单行上，没有应收单的行为空。
 */
public class JoinFinArBillTransform implements IDataXTransform {

	/**
	 * Entity queried for the receivable amounts.
	 */
	private static final String FIN_AR_BILL = "ar_finarbill";

	/**
	 * The receivable amounts do not depend on the report's filters: the join keys already tie
	 * each amount to its order row.
	 */
	public JoinFinArBillTransform(ReportDataCtx ctx) {
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		// Grouping on all four join keys means each order row matches at most one summed row, so
		// no order row is duplicated. For example, audited receivables of 30 and 70 against one
		// order row give recamount 100.
		DataSet arAmounts = QueryServiceHelper.queryDataSet(getClass().getName(), FIN_AR_BILL,
				"entry.corebillid as arbillid,entry.corebillentryid as arbillentryid,org as arsettleorg,"
						+ "asstact as arcustomer,entry.e_recamount as recamount",
				new QFilter[] { new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue()) }, null)
				.groupBy(new String[] { "arbillid", "arbillentryid", "arsettleorg", "arcustomer" }).sum("recamount")
				.finish();
		// A new session is created on each call to bring the finished data set into the AlgoX
		// pipeline.
		DataSetX arAmountsX = AlgoX.createSession(getClass().getName()).fromInput(new DataSetInput(arAmounts));
		// A receivable row counts only when the order, entry, settlement org and settlement
		// customer all match.
		return srcData.join(arAmountsX, JoinType.LEFT).on("id", "arbillid").on("billentryid", "arbillentryid")
				.on("entrysettleorg", "arsettleorg").on("settlecustomer", "arcustomer")
				.select(srcData.getRowMeta().getFieldNames(), new String[] { "recamount" });
	}
}
