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

	private final FilterGridState filterGridState = new FilterGridState();

	public FilterGridState getFilterGridState() {
		return filterGridState;
	}

	/** The conditions set in the grid. */
	public static class FilterGridState {
		private final kd.bos.entity.filter.FilterCondition filterCondition = new kd.bos.entity.filter.FilterCondition();

		public kd.bos.entity.filter.FilterCondition getFilterCondition() {
			return filterCondition;
		}
	}
}
