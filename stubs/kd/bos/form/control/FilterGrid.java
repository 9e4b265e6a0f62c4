/* Stand-in of the host platform: a grid of filter conditions over one entity. */
package kd.bos.form.control;

public class FilterGrid extends Control {
	private final String entityNumber;

	public FilterGrid(String key, String entityNumber) {
		super(key);
		this.entityNumber = entityNumber;
	}

	public String getEntityNumber() {
		return entityNumber;
	}
}
