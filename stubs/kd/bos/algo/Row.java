/* Stand-in of the host platform: one row of a DataSet, read by field name or index. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {
	private final RowMeta meta;
	private final Object[] values;

	public Row(RowMeta meta, Object[] values) {
		this.meta = meta;
		this.values = values;
	}

	public int size() {
		return values.length;
	}

	public Object get(int index) {
		return values[index];
	}

	public Object get(String field) {
		return values[meta.getFieldIndex(field)];
	}

	public Long getLong(String field) {
		return (Long) DataType.LongType.convert(get(field));
	}

	public BigDecimal getBigDecimal(String field) {
		return (BigDecimal) DataType.BigDecimalType.convert(get(field));
	}

	public Date getDate(String field) {
		return (Date) DataType.DateType.convert(get(field));
	}
}
