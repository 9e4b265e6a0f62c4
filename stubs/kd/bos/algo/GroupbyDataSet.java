/* Stand-in of the host platform: a DataSet grouped by key fields, with its aggregates. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Tables;

public class GroupbyDataSet {
	private final DataSet source;
	private final String[] keys;
	private final List<String> aggregates = new ArrayList<>();

	public GroupbyDataSet(DataSet source, String[] keys) {
		this.source = source;
		this.keys = keys;
	}

	private GroupbyDataSet add(String function, String field, String alias) {
		aggregates.add(function + "(" + Tables.expr(field, source.columnSet()) + ") AS \"" + alias.toLowerCase() + "\"");
		return this;
	}

	public GroupbyDataSet sum(String field) {
		return add("SUM", field, field);
	}

	public GroupbyDataSet max(String field) {
		return add("MAX", field, field);
	}

	public GroupbyDataSet min(String field) {
		return add("MIN", field, field);
	}

	public DataSet finish() {
		List<String> keyCols = new ArrayList<>();
		for (String key : keys) {
			keyCols.add(Tables.expr(key, source.columnSet()));
		}
		List<String> items = new ArrayList<>(keyCols);
		items.addAll(aggregates);
		String group = String.join(", ", keyCols);
		return DataSet.of("SELECT " + String.join(", ", items) + " FROM " + source.getTable()
				+ (keyCols.isEmpty() ? "" : " GROUP BY " + group + " ORDER BY MIN(_ROWID_)"), new ArrayList<>());
	}
}
