/* Stand-in of the host platform: one row of a DataSetX as the Java functions see it, by index. */
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.DataType;

public class RowX {
	private Object[] values;

	public RowX(Object[] values) {
		this.values = values;
	}

	public Object[] values() {
		return values;
	}

	public Object get(int index) {
		return values[index];
	}

	/** Sets a value; an index past the end widens the row. */
	public void set(int index, Object value) {
		if (index >= values.length) {
			values = java.util.Arrays.copyOf(values, index + 1);
		}
		values[index] = value;
	}

	public String getString(int index) {
		return (String) DataType.StringType.convert(values[index]);
	}

	public Long getLong(int index) {
		return (Long) DataType.LongType.convert(values[index]);
	}

	public BigDecimal getBigDecimal(int index) {
		return (BigDecimal) DataType.BigDecimalType.convert(values[index]);
	}

	public Date getDate(int index) {
		return (Date) DataType.DateType.convert(values[index]);
	}
}
