/* Stand-in of the host platform: how a list (an F7 picker) is opened, with its filters. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();
	private String billFormId;
	private boolean showApproved = true;

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public void setShowApproved(boolean showApproved) {
		this.showApproved = showApproved;
	}
}
