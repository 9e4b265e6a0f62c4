/* Stand-in of the host platform: turns the ORM's select lists and expressions into H2 SQL. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Sql {
	private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("case", "when", "then", "else",
			"end", "as", "and", "or", "not", "null", "is", "in", "like", "between", "cast", "distinct", "true",
			"false", "asc", "desc"));

	private Sql() {
	}

	/** The column of a property path in a table: a trailing ".id" is the reference column itself. */
	public static String column(String path, Set<String> cols) {
		String p = path.toLowerCase();
		if (!cols.contains(p) && p.endsWith(".id") && cols.contains(p.substring(0, p.length() - 3))) {
			p = p.substring(0, p.length() - 3);
		}
		return "\"" + p + "\"";
	}

	/** An expression with its property paths quoted as columns. */
	public static String expr(String text, Set<String> cols) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			if (ch == '\'') {
				int j = text.indexOf('\'', i + 1);
				out.append(text, i, j + 1);
				i = j + 1;
			} else if (Character.isLetter(ch) || ch == '_') {
				int j = i;
				while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'
						|| text.charAt(j) == '.')) {
					j++;
				}
				String word = text.substring(i, j);
				int k = j;
				while (k < text.length() && text.charAt(k) == ' ') {
					k++;
				}
				boolean call = k < text.length() && text.charAt(k) == '(';
				out.append(call || KEYWORDS.contains(word.toLowerCase()) ? word : column(word, cols));
				i = j;
			} else if (ch == '!' && i + 1 < text.length() && text.charAt(i + 1) == '=') {
				out.append("<>");
				i += 2;
			} else {
				out.append(ch);
				i++;
			}
		}
		return out.toString();
	}

	/** One select item, "expr as alias", "expr alias" or a path, in SQL with its alias. */
	public static String item(String text, Set<String> cols) {
		String t = text.trim();
		String lower = t.toLowerCase();
		int as = lower.lastIndexOf(" as ");
		String body;
		String alias;
		if (as > 0 && t.substring(as + 4).trim().matches("[\\w]+")) {
			body = t.substring(0, as);
			alias = t.substring(as + 4).trim();
		} else if (t.matches("[\\s\\S]*[\\w)']\\s+[\\w]+") && !lower.matches("[\\s\\S]*\\bend")) {
			int sp = t.lastIndexOf(' ');
			body = t.substring(0, sp);
			alias = t.substring(sp + 1);
		} else {
			body = t;
			alias = t;
		}
		return expr(body, cols) + " AS \"" + alias.toLowerCase() + "\"";
	}

	/** Splits a select list at its top-level commas. */
	public static List<String> split(String list) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char ch = list.charAt(i);
			if (ch == '\'') {
				quoted = !quoted;
			} else if (!quoted && ch == '(') {
				depth++;
			} else if (!quoted && ch == ')') {
				depth--;
			} else if (!quoted && depth == 0 && ch == ',') {
				parts.add(list.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(list.substring(start));
		return parts;
	}
}
