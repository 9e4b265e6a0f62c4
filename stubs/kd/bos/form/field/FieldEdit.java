/* Stand-in of the host platform: the edit control of a field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	public FieldEdit(String key) {
		super(key);
	}

	private kd.bos.entity.datamodel.IDataModel model;

	public void setModel(kd.bos.entity.datamodel.IDataModel model) {
		this.model = model;
	}

	/** The field's value as a filter item of the filter panel. */
	public java.util.List<kd.bos.entity.report.FilterItemInfo> getDefaultFilters() {
		return java.util.List.of(new kd.bos.entity.report.FilterItemInfo(getKey(), model.getValue(getKey())));
	}
}
