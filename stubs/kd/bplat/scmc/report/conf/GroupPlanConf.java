/* Stand-in of the host platform's report-template engine: the group plan, the columns the rows are
 * grouped by and the quantity columns summed per group (settings group.keys and group.qtys). */
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupPlanConf {
	private final List<String> keyCols = new ArrayList<>();
	private final List<String> qtyCols = new ArrayList<>();

	public Collection<String> getKeyCols() {
		return keyCols;
	}

	public Collection<String> getQtyCols() {
		return qtyCols;
	}
}
