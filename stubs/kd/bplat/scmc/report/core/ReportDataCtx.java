/* Stand-in of the host platform's report-template engine: the context of one report run, its query's
 * filter values and custom parameters, the columns the user chose to show and the group plan. */
package kd.bplat.scmc.report.core;

import java.util.List;
import java.util.Map;

import kd.bplat.scmc.report.conf.GroupPlanConf;

public class ReportDataCtx {
	private final Map<String, Object> params;
	private final List<String> showKeyCols;
	private final List<String> showQtyCols;
	private final GroupPlanConf groupPlan;

	public ReportDataCtx(Map<String, Object> params, List<String> showKeyCols, List<String> showQtyCols,
			GroupPlanConf groupPlan) {
		this.params = params;
		this.showKeyCols = showKeyCols;
		this.showQtyCols = showQtyCols;
		this.groupPlan = groupPlan;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	public List<String> getShowKeyCols() {
		return showKeyCols;
	}

	public List<String> getShowQtyCols() {
		return showQtyCols;
	}

	public GroupPlanConf getGroupPlan() {
		return groupPlan;
	}
}
