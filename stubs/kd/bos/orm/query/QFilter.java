/* Stand-in of the host platform: an ORM filter, turned into SQL with ? parameters. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.host.Sql;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final String expression;
	private final List<String> links = new ArrayList<>();
	private final List<QFilter> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this(property, cp, value, null);
	}

	private QFilter(String property, String cp, Object value, String expression) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
		this.expression = expression;
	}

	public static QFilter of(String expression) {
		return new QFilter(null, "", null, expression);
	}

	public static QFilter isNotNull(String property) {
		return new QFilter(property, "is not null", null);
	}

	/** This filter and another; a null one adds nothing. */
	public QFilter and(QFilter filter) {
		if (filter == null) {
			return this;
		}
		links.add("AND");
		nests.add(filter);
		return this;
	}

	public QFilter or(QFilter filter) {
		links.add("OR");
		nests.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	/** The filter as SQL over a table with these columns, its values appended to params; each link wraps what came before. */
	public String toSql(Set<String> cols, List<Object> params) {
		String sql = own(cols, params);
		for (int i = 0; i < nests.size(); i++) {
			sql = "(" + sql + " " + links.get(i) + " " + nests.get(i).toSql(cols, params) + ")";
		}
		return nests.isEmpty() ? "(" + sql + ")" : sql;
	}

	private String own(Set<String> cols, List<Object> params) {
		if (expression != null) {
			return Sql.expr(expression, cols);
		}
		String col = Sql.column(property, cols);
		switch (cp) {
		case "is null":
		case "is not null":
			return col + " " + cp.toUpperCase();
		case "in":
		case "not in":
			List<Object> values = values(value);
			if (values.isEmpty()) {
				return "in".equals(cp) ? "1=0" : "1=1";
			}
			params.addAll(values);
			return col + ("in".equals(cp) ? " IN (" : " NOT IN (") + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
		default:
			if (value == null) {
				return col + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
			}
			params.add(value);
			return col + " " + ("!=".equals(cp) ? "<>" : cp.toUpperCase()) + " ?";
		}
	}

	private static List<Object> values(Object value) {
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		return value == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value));
	}

	/** This filter and a condition on a property. */
	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}
}
