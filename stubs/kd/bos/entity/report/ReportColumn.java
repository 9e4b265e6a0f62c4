/* Stand-in of the host platform: a report column, bound to a field of the report's rows. */
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
	private String fieldKey;
	private boolean hide;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	private int scale = -1;
	private boolean noDisplayScaleZero = true;

	/** The decimals a number of this column shows; -1 shows it as it is. */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}
}
