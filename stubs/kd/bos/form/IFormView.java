/* Stand-in of the host platform: the view of an open form. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	FormShowParameter getFormShowParameter();

	<T extends Control> T getControl(String key);

	void showTipNotification(String message);

	void returnDataToParent(Object data);

	void close();

	IDataModel getModel();

	String getPageId();

	void setEnable(Boolean enable, String... keys);

	void setVisible(Boolean visible, String... keys);

	void showForm(FormShowParameter parameter);

	/** A service of the view (the clock, the current user). */
	<T> T getService(Class<T> type);
}
