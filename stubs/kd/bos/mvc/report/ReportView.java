/* Stand-in of the host platform: the view of an open report. Its settings file names the report's
 * query plug-in (key query) or template handle (key handle, run by the template engine), and its
 * columns (key, or key:base entity[:reference property]); a query builds the filter from the form's
 * values, runs verifyQuery, beforeQuery, the query, processRowData and afterQuery, and prints the
 * columns and rows, base data by number. */
package kd.bos.mvc.report;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Form;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.core.TplReportEngine;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * The platform's report view shows the columns and rows in the report list on the page; this stub
 * prints them to the stream it was given instead.
 */
public class ReportView extends Form implements IReportView {
	public static final String REPORT_LIST = "reportlistap";
	private final String queryPlugin;
	private final Map<String, String> baseEntities = new LinkedHashMap<>();
	private final ReportList reportList;
	private ReportQueryParam queryParam = new ReportQueryParam();
	private DynamicObjectCollection rows = new DynamicObjectCollection();

	public ReportView(String formId, PrintStream out) {
		super(formId, out, new ReportShowParameter());
		queryPlugin = getSettings().getProperty("query");
		for (String column : list(getSettings().getProperty("columns"))) {
			String[] c = column.split(":");
			if (c.length > 1) {
				baseEntities.put(c[0], c[1]);
			}
		}
		reportList = new ReportList(REPORT_LIST, rowIndex -> rows.get(rowIndex));
		putControl(reportList);
	}

	@Override
	public ReportQueryParam getQueryParam() {
		return queryParam;
	}

	public ReportList getReportList() {
		return reportList;
	}

	/** The query button: a filter of the form's values, checked and completed by the plug-ins, then run. */
	public void query() {
		ReportQueryParam param = new ReportQueryParam();
		FilterInfo filter = new FilterInfo();
		getValues().forEach((key, value) -> filter.addFilterItem(key, filterValue(value), null));
		param.setFilter(filter);
		for (AbstractReportFormPlugin plugin : reportPlugins()) {
			if (!plugin.verifyQuery(param)) {
				getOut().println("query: stopped by verifyQuery");
				return;
			}
		}
		reportPlugins().forEach(p -> p.beforeQuery(param));
		ReportCacheManager.getInstance().getCache().setReportQueryParam(getPageId(), param);
		run(param);
	}

	/** A multi base data value filters as the collection of its base data rows. */
	private static Object filterValue(Object value) {
		if (!(value instanceof MulBasedataDynamicObjectCollection)) {
			return value;
		}
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (DynamicObject item : (DynamicObjectCollection) value) {
			rows.add(item.getDynamicObject("fbasedataid"));
		}
		return rows;
	}

	/** Runs the query again with the parameters cached for this page. */
	public void refresh() {
		ReportQueryParam cached = ReportCacheManager.getInstance().getCache().getReportQueryParam(getPageId());
		run(cached == null ? queryParam : cached);
	}

	@Override
	protected void doOperation(String key) {
		if ("refresh".equals(key)) {
			refresh();
		} else {
			super.doOperation(key);
		}
	}

	private List<AbstractReportFormPlugin> reportPlugins() {
		List<AbstractReportFormPlugin> plugins = new ArrayList<>();
		for (AbstractFormPlugin plugin : getPlugins()) {
			if (plugin instanceof AbstractReportFormPlugin) {
				plugins.add((AbstractReportFormPlugin) plugin);
			}
		}
		return plugins;
	}

	private void run(ReportQueryParam param) {
		queryParam = param;
		List<AbstractReportColumn> columns = new ArrayList<>();
		DynamicObjectCollection result = new DynamicObjectCollection();
		try (DataSet data = queryData(param, columns)) {
			for (Row row : data) {
				Map<String, Object> values = new LinkedHashMap<>();
				for (Field field : data.getRowMeta().getFields()) {
					Object value = row.get(field.getName());
					String entity = baseEntities.get(field.getName());
					values.put(field.getName(), entity == null || value == null ? value
							: BusinessDataServiceHelper.loadSingleFromCache(value, entity));
				}
				result.add(new DynamicObject(getFormShowParameter().getFormId(), values));
			}
			if (columns.isEmpty()) {
				for (Field field : data.getRowMeta().getFields()) {
					ReportColumn column = new ReportColumn();
					column.setFieldKey(field.getName());
					column.setCaption(new LocaleString(field.getName()));
					columns.add(column);
				}
			}
		}
		rows = result;
		reportPlugins().forEach(p -> p.processRowData(REPORT_LIST, result, param));
		reportPlugins().forEach(p -> p.afterQuery(param));
		print(columns, "");
		List<ReportColumn> keys = new ArrayList<>();
		fieldKeys(columns, keys);
		for (int i = 0; i < rows.size(); i++) {
			List<String> cells = new ArrayList<>();
			for (ReportColumn column : keys) {
				Object value = rows.get(i).get(column.getFieldKey());
				cells.add(value instanceof BigDecimal && column.getScale() >= 0
						? ((BigDecimal) value).setScale(column.getScale(), RoundingMode.HALF_UP).toPlainString() : text(value));
			}
			getOut().println("row " + i + ": " + String.join(" | ", cells));
		}
	}

	/** The report's rows; the columns of a report that builds its own go into columns. */
	protected DataSet queryData(ReportQueryParam param, List<AbstractReportColumn> columns) {
		try {
			if (queryPlugin == null) {
				return new TplReportEngine(getSettings()).run(param, columns);
			}
			AbstractReportListDataPlugin plugin = (AbstractReportListDataPlugin) Class.forName(queryPlugin)
					.getDeclaredConstructor().newInstance();
			return plugin.query(param, null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	private void print(List<AbstractReportColumn> columns, String indent) {
		for (AbstractReportColumn column : columns) {
			String caption = column.getCaption() == null ? "" : column.getCaption().toString();
			if (column instanceof ReportColumnGroup) {
				getOut().println(indent + "column group " + caption);
				print(((ReportColumnGroup) column).getChildren(), indent + "  ");
			} else {
				ReportColumn c = (ReportColumn) column;
				getOut().println(indent + "column " + c.getFieldKey() + " " + caption + (c.isHide() ? " (hidden)" : ""));
			}
		}
	}

	private static void fieldKeys(List<AbstractReportColumn> columns, List<ReportColumn> keys) {
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumnGroup) {
				fieldKeys(((ReportColumnGroup) column).getChildren(), keys);
			} else {
				keys.add((ReportColumn) column);
			}
		}
	}
}
