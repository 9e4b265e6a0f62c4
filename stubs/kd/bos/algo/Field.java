/* Stand-in of the host platform: a DataSet field, its name and type. */
package kd.bos.algo;

public class Field {
	private final String name;
	private DataType dataType;

	public Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public Field(String name, DataType dataType, boolean nullable) {
		this(name, dataType);
	}
}
