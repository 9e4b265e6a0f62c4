/* Stand-in of the host platform: the list control of a report, holding its rows and hyperlink listeners. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
	private final IReportListModel reportModel;
	private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

	public ReportList(String key, IReportListModel reportModel) {
		super(key);
		this.reportModel = reportModel;
	}

	public IReportListModel getReportModel() {
		return reportModel;
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperLinkListeners.add(listener);
	}

	/** A click on the hyperlink cell of a row (from 0): every listener hears it. */
	public void hyperLinkClick(int rowIndex, String fieldName) {
		for (HyperLinkClickListener listener : hyperLinkListeners) {
			listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, rowIndex));
		}
	}
}
