/*
 * Runs the gross profit report task synchronously with a batch size of one bill, then checks the
 * intermediate rows it stores and the task's final status. The filter carries org 1, March 2026,
 * material group standard 1 and grouping by material. The task object gets id 5, which is how its
 * rows are found in sm_salprofitmidresult and how the task is reloaded.
 */
package kd.scmc.sm.report.salgrossprofit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Db;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.sm.report.thread.SalGrossProfitRptTaskRunnable;

class SalGrossProfitRptTaskRunnableTest {

	@Test
	void batchesAreRegroupedIntoOneRowPerGroup() throws Exception {
		Db.reset();
		Db.runScript(Path.of("example/salgrossprofit.sql"));
		FilterInfo filter = new FilterInfo();
		DynamicObjectCollection orgs = new DynamicObjectCollection();
		orgs.add(BusinessDataServiceHelper.loadSingleFromCache(1L, "bos_org"));
		filter.addFilterItem("bizorg_f", orgs, null);
		filter.addFilterItem("invdate_startdate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01"), null);
		filter.addFilterItem("invdate_enddate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-31"), null);
		filter.addFilterItem("matstandard", BusinessDataServiceHelper.loadSingleFromCache(1L, "bd_materialgroupstandard"), null);
		filter.addFilterItem("groupby", "material", null);
		// A batch of 1 puts bills 1001 and 1002 in separate batches. M01 is sold in both, so its
		// two parts must merge into one row: 14 in base quantity and 840 in cost.
		filter.addFilterItem("batchnum", 1, null);
		ReportQueryParam param = new ReportQueryParam();
		param.setFilter(filter);
		DynamicObject task = BusinessDataServiceHelper.newDynamicObject("sm_reporttask");
		task.set("id", 5L);
		new SalGrossProfitRptTaskRunnable(param, task).run();
		// bills 1001 and 1002 go in two batches; M01 is in both
		DynamicObjectCollection rows = QueryServiceHelper.query("sm_salprofitmidresult", "material,baseqty,actualcost",
				new kd.bos.orm.query.QFilter[] { new kd.bos.orm.query.QFilter("reporttask", "=", 5L) }, "material");
		assertEquals("[301 14 840, 302 5 1000]", rows.stream().map(r -> r.get("material") + " "
				+ r.getBigDecimal("baseqty").stripTrailingZeros().toPlainString() + " "
				+ r.getBigDecimal("actualcost").stripTrailingZeros().toPlainString()).toList().toString());
		// The task reloaded from the cache must hold status B once run has returned.
		assertEquals("B", BusinessDataServiceHelper.loadSingleFromCache(5L, "sm_reporttask").getString("status"));
	}
}
