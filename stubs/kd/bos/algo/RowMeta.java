/* Stand-in of the host platform: the fields of a DataSet, in order. */
package kd.bos.algo;

public class RowMeta {
	private final Field[] fields;

	public RowMeta(Field[] fields) {
		this.fields = fields;
	}

	public Field[] getFields() {
		return fields;
	}

	public String[] getFieldNames() {
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = fields[i].getName();
		}
		return names;
	}

	public int getFieldCount() {
		return fields.length;
	}

	public int getFieldIndex(String name) {
		return getFieldIndex(name, true);
	}

	/** The field's index; -1 when it is missing and failIfMissing is false. */
	public int getFieldIndex(String name, boolean failIfMissing) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		if (failIfMissing) {
			throw new IllegalArgumentException("No field " + name);
		}
		return -1;
	}

	public Field getField(String name) {
		return getField(name, true);
	}

	public Field getField(String name, boolean failIfMissing) {
		int i = getFieldIndex(name, failIfMissing);
		return i < 0 ? null : fields[i];
	}
}
