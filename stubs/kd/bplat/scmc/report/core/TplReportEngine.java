/* Stand-in of the host platform's report-template engine: runs a template report from its form's
 * settings (handle, blocks, group.keys, group.qtys, columns) and its handle's hooks; the context's
 * parameters are the query's filter values and custom parameters. The hooks run in this order:
 * setupCtx, modifyBlocks, modifyJoinBlocks, handleBigtableCols, handleBlockDataSelectCols (each block),
 * the block queries, union, transFormAfterUnion, beforeGroupData, grouping, transFormAfterGroup,
 * beforeAddSumRow, the sum row (page parameter showtotalqty), transFormAfterAddSumRow, transformResult,
 * the reference columns, buildShowColumn. */
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Form;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.GroupPlanConf;
import kd.bplat.scmc.report.conf.JoinBlockConf;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

public class TplReportEngine {
	private final Properties settings;

	public TplReportEngine(Properties settings) {
		this.settings = settings;
	}

	/** The report's rows; its columns are put into columns. */
	public DataSet run(ReportQueryParam param, List<AbstractReportColumn> columns) throws ReflectiveOperationException {
		IReportDataHandle handle = (IReportDataHandle) Class.forName(settings.getProperty("handle"))
				.getDeclaredConstructor().newInstance();
		FilterInfo filter = param.getFilter();
		List<String> showKeyCols = Form.list(filter.getString("showkeycols"));
		List<String> showQtyCols = Form.list(filter.getString("showqtycols"));
		GroupPlanConf plan = new GroupPlanConf();
		for (String key : Form.list(settings.getProperty("group.keys"))) {
			if (showKeyCols.isEmpty() || showKeyCols.contains(key)) {
				plan.getKeyCols().add(key);
			}
		}
		for (String qty : Form.list(settings.getProperty("group.qtys"))) {
			if (showQtyCols.isEmpty() || showQtyCols.contains(qty)) {
				plan.getQtyCols().add(qty);
			}
		}
		Map<String, Object> params = new HashMap<>();
		for (FilterItemInfo item : filter.getFilterItems()) {
			params.put(item.getPropName(), item.getValue());
		}
		params.putAll(param.getCustomParam());
		ReportDataCtx ctx = new ReportDataCtx(params, showKeyCols, showQtyCols, plan);
		handle.setupCtx(ctx);

		List<SrcBlockConf> blocks = new ArrayList<>();
		for (String name : Form.list(settings.getProperty("blocks"))) {
			SrcBlockConf block = new SrcBlockConf(settings.getProperty("block." + name + ".entity"));
			for (String col : Form.list(settings.getProperty("block." + name + ".cols"))) {
				String[] c = col.split(":");
				block.getRepoColFullSrcColMap().put(c[0], c[1]);
				block.getRepoColSrcColMap().put(c[0], c[0]);
			}
			String blockFilter = settings.getProperty("block." + name + ".filter");
			block.setDataFs(blockFilter == null ? null : QFilter.of(blockFilter));
			blocks.add(block);
		}
		handle.modifyBlocks(blocks, ctx);
		// Join blocks start as an empty list, and whatever the handle adds to it is dropped. This
		// stub never queries those blocks or joins their rows, and it never calls the join-block
		// overload of handleBlockDataSelectCols. The template engine itself joins a join block's
		// rows to the report's rows.
		handle.modifyJoinBlocks(new ArrayList<JoinBlockConf>(), ctx);

		Set<String> repoCols = new LinkedHashSet<>();
		for (String column : Form.list(settings.getProperty("columns"))) {
			repoCols.add(column.split(":")[0]);
		}
		repoCols.addAll(showKeyCols);
		repoCols.addAll(showQtyCols);
		repoCols.addAll(plan.getKeyCols());
		repoCols.addAll(plan.getQtyCols());
		handle.handleBigtableCols(repoCols, ctx);
		Set<String> mapped = new HashSet<>();
		for (SrcBlockConf block : blocks) {
			handle.handleBlockDataSelectCols(repoCols, block, ctx);
			mapped.addAll(block.getRepoColFullSrcColMap().keySet());
		}
		// the big table holds the report columns that some block gives
		repoCols.retainAll(mapped);
		DataSet all = null;
		for (SrcBlockConf block : blocks) {
			List<String> items = new ArrayList<>();
			for (String col : repoCols) {
				String src = block.getRepoColFullSrcColMap().get(col);
				items.add((src == null ? "null" : src) + " as " + col);
			}
			DataSet rows = QueryServiceHelper.queryDataSet(getClass().getName(), block.getSrcEntity(),
					String.join(",", items), new QFilter[] { block.getDataFs() }, null);
			all = all == null ? rows : all.union(rows);
		}

		JobSession session = AlgoX.createSession("tpl");
		DataSetX data = transform(session.fromInput(new DataSetInput(all)), handle::transFormAfterUnion, ctx);
		handle.beforeGroupData(ctx);
		if (!plan.getKeyCols().isEmpty() || !plan.getQtyCols().isEmpty()) {
			DataSet rows = data.data();
			List<String> keys = new ArrayList<>(plan.getKeyCols());
			keys.retainAll(rows.columnSet());
			GroupbyDataSet grouped = rows.groupBy(keys.toArray(new String[0]));
			for (String qty : plan.getQtyCols()) {
				if (rows.columnSet().contains(qty)) {
					grouped.sum(qty);
				}
			}
			data = session.fromInput(new DataSetInput(grouped.finish()));
		}
		data = transform(data, handle::transFormAfterGroup, ctx);
		handle.beforeAddSumRow(ctx);
		if (Boolean.TRUE.equals(params.get("showtotalqty"))) {
			data = session.fromInput(new DataSetInput(addSumRow(data.data(), plan)));
		}
		data = transform(data, handle::transFormAfterAddSumRow, ctx);
		DataSet result = data.data();
		List<IDataTransform> resultTransforms = new ArrayList<>();
		handle.transformResult(resultTransforms, ctx);
		for (IDataTransform transform : resultTransforms) {
			result = transform.doTransform(result);
		}
		result = addRefCols(result);

		List<AbstractReportColumn> cols = new ArrayList<>();
		for (String field : result.getRowMeta().getFieldNames()) {
			ReportColumn column = new ReportColumn();
			column.setFieldKey(field);
			column.setCaption(new LocaleString(field));
			cols.add(column);
		}
		columns.addAll(handle.buildShowColumn(cols, ctx));
		return result;
	}

	private interface Hook {
		void collect(List<IDataXTransform> transCollector, ReportDataCtx ctx);
	}

	private static DataSetX transform(DataSetX data, Hook hook, ReportDataCtx ctx) {
		List<IDataXTransform> transforms = new ArrayList<>();
		hook.collect(transforms, ctx);
		for (IDataXTransform transform : transforms) {
			data = transform.doTransform(data);
		}
		return data;
	}

	/** The rows with linetype "0", then one total row (linetype "1") of the plan's sum columns, the others empty. */
	private static DataSet addSumRow(DataSet data, GroupPlanConf plan) {
		DataSet rows = data.addField("'0'", "linetype");
		List<String> items = new ArrayList<>();
		for (Field field : rows.getRowMeta().getFields()) {
			String name = field.getName();
			items.add(("linetype".equals(name) ? "'1'" : plan.getQtyCols().contains(name) ? "SUM(\"" + name + "\")"
					: "CAST(NULL AS " + field.getDataType().getSqlType() + ")") + " AS \"" + name + "\"");
		}
		return rows.union(DataSet.of("SELECT " + String.join(", ", items) + " FROM " + rows.getTable(), new ArrayList<>()));
	}

	/** After each base data column of the settings' columns (key:entity:property), its property as key_ref_property. */
	private DataSet addRefCols(DataSet rows) {
		List<String> items = new ArrayList<>();
		for (String field : rows.getRowMeta().getFieldNames()) {
			items.add("t.\"" + field + "\"");
			for (String column : Form.list(settings.getProperty("columns"))) {
				String[] c = column.split(":");
				if (c.length > 2 && c[0].equalsIgnoreCase(field)) {
					items.add("(SELECT b.\"" + c[2] + "\" FROM " + c[1] + " b WHERE b.id = t.\"" + field + "\") AS \""
							+ field + "_ref_" + c[2] + "\"");
				}
			}
		}
		return DataSet.of("SELECT " + String.join(", ", items) + " FROM " + rows.getTable() + " t ORDER BY t._ROWID_",
				new ArrayList<>());
	}
}
