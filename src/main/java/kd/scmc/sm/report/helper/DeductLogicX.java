/*
 * Attaches summed write-off quantity and amounts to sales-out rows for the deduct cost logic.
 * Write-offs are summed per out entry in an AlgoX job, which is committed and read back by output
 * id. The result is joined onto the input rows by inventryid. The joined rows are then split by
 * whether the written-off quantity equals the out quantity. Each part selects its own field set,
 * and the two parts are unioned.
 */
package kd.scmc.sm.report.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.entity.report.FilterInfo;

/**
 * 销售毛利表扣减成本逻辑：出库分录只按应收核销的数量与金额计收入，成本按核销数量 × 单位成本；
 * 核销数量等于出库数量时直接取核算的实际成本。未核销的分录不计。
 */
public class DeductLogicX {

	public DataSet handleDataSet(List<Long> imEntryIds, Set<Long> imIds, Map<Long, Set<Long>> orgToIDs,
			DataSet dataSet, FilterInfo filter) {
		JobSession session = AlgoX.createSession("DeductLogicX");
		SalGrossProfitXQueryHelper queryExec = new SalGrossProfitXQueryHelper(session);
		// 核销记录按出库分录汇总
		DataSetX verifyX = queryExec.queryVerifyDataSet(imEntryIds, orgToIDs, filter)
				.groupBy(new String[] { "billentryid" }).sum("verbaseqty").sum("localverifyamt").sum("localverifyamtandtax");
		DataSetOutput verifyOutput = new DataSetOutput(verifyX.getRowMeta());
		verifyX.output(verifyOutput);
		// Waits up to 3600 seconds for the summing job before its output is read.
		session.commit(360 * 10, TimeUnit.SECONDS);

		DataSet verified = dataSet.join(session.readDataSet(verifyOutput.getId()))
				.on("inventryid", "billentryid")
				.select(dataSet.getRowMeta().getFieldNames(),
						new String[] { "verbaseqty", "localverifyamt", "localverifyamtandtax" }).finish();
		// The full-quantity part uses the field set for true and the partial part the set for
		// false, so the two parts must produce matching columns for the union.
		DataSet equalQty = verified.filter("verbaseqty = baseqty")
				.select(SalGrossProfitRptHelper.getIncludeSelectFields(true));
		DataSet partQty = verified.filter("verbaseqty <> baseqty")
				.select(SalGrossProfitRptHelper.getIncludeSelectFields(false));
		return equalQty.union(partQty);
	}
}
