/* Stand-in of the host platform's report-template engine: a step over the report's rows as a DataSetX. */
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algox.DataSetX;

public interface IDataXTransform {
	DataSetX doTransform(DataSetX srcData);
}
