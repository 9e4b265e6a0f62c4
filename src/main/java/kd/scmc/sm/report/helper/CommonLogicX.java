/*
 * Adds receivable write-off amounts and estimated receivable amounts to sales-out rows for the
 * regular cost logic. handleDataSet sums both per out entry in an AlgoX job and commits that job.
 * It reads the two outputs back and left-joins them onto the input rows by inventryid. It then
 * derives price and tax price per base quantity.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.entity.report.FilterInfo;

/**
 * 销售毛利表常规成本逻辑：按出库数量与出库金额计算收入，成本取核算成本记录；
 * 应收核销金额与暂估应收金额按出库分录汇总后一并带出。
 */
public class CommonLogicX {

	public DataSet handleDataSet(List<Long> imEntryIds, Set<Long> imIds, Map<Long, Set<Long>> orgToIDs,
			DataSet dataSet, FilterInfo filter) {
		// Each call opens its own session. Both outputs are declared on the job before commit and
		// read back by their ids afterwards.
		JobSession session = AlgoX.createSession("CommonLogicX");
		SalGrossProfitXQueryHelper queryExec = new SalGrossProfitXQueryHelper(session);
		// 核销记录、暂估应收按出库分录汇总
		DataSetX verifyX = queryExec.queryVerifyDataSet(imEntryIds, orgToIDs, filter)
				.groupBy(new String[] { "billentryid" }).sum("localverifyamt");
		DataSetX busX = queryExec.queryBusDataSet(imEntryIds, imIds, filter)
				.groupBy(new String[] { "bussrcentryid" }).sum("busamount");
		DataSetOutput verifyOutput = new DataSetOutput(verifyX.getRowMeta());
		DataSetOutput busOutput = new DataSetOutput(busX.getRowMeta());
		verifyX.output(verifyOutput);
		busX.output(busOutput);
		// Waits up to 3600 seconds (360 × 10) for the job to run.
		session.commit(360 * 10, TimeUnit.SECONDS);

		// The left join keeps out rows that have no write-off; their localverifyamt is empty.
		DataSet result = dataSet.join(session.readDataSet(verifyOutput.getId()), JoinType.LEFT)
				.on("inventryid", "billentryid")
				.select(dataSet.getRowMeta().getFieldNames(), new String[] { "localverifyamt" }).finish();
		// This select takes its field names from result, so localverifyamt from the first join is
		// carried along.
		result = result.join(session.readDataSet(busOutput.getId()), JoinType.LEFT)
				.on("inventryid", "bussrcentryid")
				.select(result.getRowMeta().getFieldNames(), new String[] { "busamount" }).finish();

		List<String> fields = new ArrayList<>(Arrays.asList(SalGrossProfitRptHelper.getSelectFieldAdd("group", "unitcost", "actualcost")));
		// A zero base quantity gives price 0 instead of a division by zero; for example, amount
		// 100 and baseqty 4 give 25.
		fields.add("(CASE baseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE amount / baseqty END) price");
		fields.add("(CASE baseqty WHEN Cast(0 as BigDecimal) THEN 0 ELSE amountandtax / baseqty END) taxprice");
		fields.add("localverifyamt");
		fields.add("busamount");
		return result.select(fields.toArray(new String[fields.size()]));
	}
}
