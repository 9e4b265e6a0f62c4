/*
 * Sorts report rows by the group plan's key columns, in the plan's order. It uses the report
 * context given at construction and skips any key the row meta lacks.
 */
package kd.scmc.sm.report.salorder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algox.DataSetX;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;

/**
 * 按报表分组方案的分组列排序（依分组列的先后），结果中没有的分组列不参与排序。
 */
public class OrderByTransform implements IDataXTransform {

	private final ReportDataCtx ctx;

	public OrderByTransform(ReportDataCtx ctx) {
		this.ctx = ctx;
	}

	@Override
	public DataSetX doTransform(DataSetX srcData) {
		List<String> fieldNames = Arrays.asList(srcData.getRowMeta().getFieldNames());
		List<String> orderBy = new ArrayList<>();
		for (String keyCol : ctx.getGroupPlan().getKeyCols()) {
			if (fieldNames.contains(keyCol)) {
				orderBy.add(keyCol);
			}
		}
		// When no key column is present, the input is returned unsorted rather than calling
		// orderBy with no fields.
		return orderBy.isEmpty() ? srcData : srcData.orderBy(orderBy.toArray(new String[0]));
	}
}
