/* Stand-in of the host platform: the view of an open report. */
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
	IDataModel getModel();
}
