/* Stand-in of the host platform: an ORM query as the input of a DataSetX job; its row meta may be
 * retyped before the job reads it. */
package kd.bos.algo.input;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrmInput implements Input {
	private final DataSet dataSet;
	private final RowMeta rowMeta;

	public OrmInput(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		dataSet = QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
		List<Field> fields = new ArrayList<>();
		for (Field field : dataSet.getRowMeta().getFields()) {
			fields.add(new Field(field.getName(), field.getDataType()));
		}
		rowMeta = new RowMeta(fields.toArray(new Field[0]));
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public DataSet toDataSet() {
		List<String> items = new ArrayList<>();
		for (Field field : rowMeta.getFields()) {
			items.add("cast(" + field.getName() + " as " + field.getDataType().name().replace("Type", "") + ") as "
					+ field.getName());
		}
		return dataSet.select(items.toArray(new String[0]));
	}
}
