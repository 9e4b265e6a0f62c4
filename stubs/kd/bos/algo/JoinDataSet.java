/* Stand-in of the host platform: a join of two DataSets, computed by H2. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.host.Tables;

public class JoinDataSet {
	private final DataSet left;
	private final DataSet right;
	private final JoinType type;
	private final List<String> on = new ArrayList<>();
	private String[] leftFields = new String[0];
	private String[] rightFields = new String[0];

	public JoinDataSet(DataSet left, DataSet right, JoinType type) {
		this.left = left;
		this.right = right;
		this.type = type;
	}

	public JoinDataSet on(String leftField, String rightField) {
		on.add(Tables.qualify(Tables.expr(leftField, left.columnSet()), left.columnSet(), "l") + " = "
				+ Tables.qualify(Tables.expr(rightField, right.columnSet()), right.columnSet(), "r"));
		return this;
	}

	public JoinDataSet select(String[] leftFields) {
		return select(leftFields, new String[0]);
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		this.leftFields = leftFields;
		this.rightFields = rightFields;
		return this;
	}

	public DataSet finish() {
		List<String> items = new ArrayList<>();
		Set<String> names = new HashSet<>();
		add(items, names, leftFields, left, "l");
		add(items, names, rightFields, right, "r");
		return DataSet.of("SELECT " + String.join(", ", items) + " FROM " + left.getTable() + " l " + type.getSql()
				+ " " + right.getTable() + " r ON " + (on.isEmpty() ? "1=1" : String.join(" AND ", on))
				+ " ORDER BY l._ROWID_, r._ROWID_", new ArrayList<>());
	}

	/** Each side's items, qualified; a later field of a name already taken is left out. */
	private static void add(List<String> items, Set<String> names, String[] fields, DataSet side, String alias) {
		for (String field : fields) {
			String item = Tables.item(field, side.columnSet());
			int as = item.lastIndexOf(" AS \"");
			String name = item.substring(as + 5, item.length() - 1);
			if (names.add(name)) {
				items.add(Tables.qualify(item.substring(0, as), side.columnSet(), alias) + item.substring(as));
			}
		}
	}
}
