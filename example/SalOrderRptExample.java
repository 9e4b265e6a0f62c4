/*
 * Runs the data script named by the first argument, then prints the sales order rows that match a
 * report filter. The filter starts with a fixed start date, end date and bill status A, and each
 * further key=value argument adds one more item. SalOrderRptHelper turns the filter into QFilters
 * and supplies the select list for the sm_salorder query.
 */
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.host.Db;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.sm.report.helper.SalOrderRptHelper;

/**
 * Queries sm_salorder with the sales order helper's select fields and filters and prints the rows.
 * Arguments: the data script, then optional filter values as key=value (startdate, enddate,
 * billstatusfield, closestatusfield, rowstatusfield).
 */
public class SalOrderRptExample {
	public static void main(String[] args) throws Exception {
		Db.runScript(Path.of(args[0]));
		FilterInfo filter = new FilterInfo();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		filter.addFilterItem("startdate", day.parse("2026-03-01"), "=");
		filter.addFilterItem("enddate", day.parse("2026-03-31"), "=");
		filter.addFilterItem("billstatusfield", "A", "=");
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			// Splitting with limit 2 keeps any later '=' inside the value. An argument without '='
			// has no kv[1] and throws. Keys ending in date must be written as yyyy-MM-dd.
			filter.addFilterItem(kv[0], kv[0].endsWith("date") ? day.parse(kv[1]) : kv[1], "=");
		}
		List<QFilter> filters = SalOrderRptHelper.getFilters(filter);
		for (DynamicObject row : QueryServiceHelper.query("sm_salorder", SalOrderRptHelper.getSelectField(),
				filters.toArray(new QFilter[0]))) {
			System.out.println(row.getString("billno") + " " + row.getString("rowseq") + " "
					+ row.getString("customername") + " " + row.getString("materialname") + " "
					+ row.getString("materialtype") + " " + row.getString("qty") + " " + row.getString("amountandtax")
					+ " " + row.getString("rowclosestatus") + " " + row.getString("rowterminatestatus"));
		}
	}
}
