/* Stand-in of the host platform's report-template engine: a step over the report's rows. */
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataTransform {
	DataSet doTransform(DataSet srcData);
}
