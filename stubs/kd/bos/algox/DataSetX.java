/* Stand-in of the host platform: a DataSetX of a job, a DataSet computed when first read; SQL
 * operations run in H2, map / reduceGroup / filter functions in Java, each into a new table. */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.host.Tables;

public class DataSetX {
	protected final JobSession session;
	private final Supplier<DataSet> source;
	private DataSet data;
	final Grouper grouper;
	final List<String[]> aggregates;

	public DataSetX(JobSession session, Supplier<DataSet> source) {
		this(session, source, null, null);
	}

	DataSetX(JobSession session, Supplier<DataSet> source, Grouper grouper, List<String[]> aggregates) {
		this.session = session;
		this.source = source;
		this.grouper = grouper;
		this.aggregates = aggregates;
	}

	/** The rows, computed once. */
	public DataSet data() {
		if (data == null) {
			data = compute();
		}
		return data;
	}

	protected DataSet compute() {
		return source.get();
	}

	private DataSetX next(Supplier<DataSet> op) {
		return new DataSetX(session, op);
	}

	public RowMeta getRowMeta() {
		return data().getRowMeta();
	}

	public DataSetX select(String[] fields) {
		return next(() -> data().select(fields));
	}

	public DataSetX removeFields(String[] fields) {
		return next(() -> data().removeFields(fields));
	}

	public DataSetX filter(String expression) {
		return next(() -> data().filter(expression));
	}

	public DataSetX filter(String expression, Map<String, Object> values) {
		return next(() -> data().filter(expression, values));
	}

	public DataSetX addFields(Field[] fields, Object[] values) {
		return next(() -> data().addFields(fields, values));
	}

	public DataSetX orderBy(String[] fields) {
		return next(() -> data().orderBy(fields));
	}

	public DataSetX union(DataSetX other) {
		return next(() -> data().union(other.data()));
	}

	public Grouper groupBy(String[] fields) {
		return new Grouper(this, fields);
	}

	/** One more sum of the grouping this DataSetX was made by. */
	public DataSetX sum(String field) {
		if (grouper == null) {
			throw new IllegalStateException("sum without groupBy");
		}
		return grouper.aggregate(aggregates, "SUM", field);
	}

	public JoinDataSetX join(DataSetX right) {
		return join(right, JoinType.INNER);
	}

	public JoinDataSetX join(DataSetX right, JoinType type) {
		return new JoinDataSetX(this, right, type);
	}

	public DataSetX map(MapFunction function) {
		return next(() -> {
			DataSet in = data();
			function.setSourceRowMeta(in.getRowMeta());
			RowMeta out = function.getResultRowMeta();
			List<Object[]> rows = new ArrayList<>();
			for (Object[] values : in.rows()) {
				rows.add(fit(function.map(new RowX(values)).values(), out));
			}
			return new DataSet(Tables.fromRows(out, rows), out);
		});
	}

	public DataSetX filter(FilterFunction function) {
		return next(() -> {
			DataSet in = data();
			function.setSourceRowMeta(in.getRowMeta());
			List<Object[]> rows = new ArrayList<>();
			for (Object[] values : in.rows()) {
				if (function.test(new RowX(values))) {
					rows.add(values);
				}
			}
			return new DataSet(Tables.fromRows(in.getRowMeta(), rows), in.getRowMeta());
		});
	}

	/** The whole DataSetX as one group. */
	public DataSetX reduceGroup(ReduceGroupFunction function) {
		return next(() -> reduce(data(), new String[0], function));
	}

	/** Runs the function over each group of rows with equal key fields, groups in order of first row. */
	static DataSet reduce(DataSet in, String[] keys, ReduceGroupFunction function) {
		function.setSourceRowMeta(in.getRowMeta());
		RowMeta out = function.getResultRowMeta();
		int[] idx = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			idx[i] = in.getRowMeta().getFieldIndex(keys[i]);
		}
		Map<List<Object>, List<RowX>> groups = new LinkedHashMap<>();
		for (Object[] values : in.rows()) {
			List<Object> key = new ArrayList<>();
			for (int i : idx) {
				key.add(values[i]);
			}
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(new RowX(values));
		}
		List<Object[]> rows = new ArrayList<>();
		for (List<RowX> group : groups.values()) {
			function.reduce(group, row -> rows.add(fit(row.values(), out)));
		}
		return new DataSet(Tables.fromRows(out, rows), out);
	}

	private static Object[] fit(Object[] values, RowMeta meta) {
		return values.length == meta.getFieldCount() ? values : Arrays.copyOf(values, meta.getFieldCount());
	}

	public void output(DataSetOutput output) {
		session.addOutput(output, this);
	}
}
