/* Stand-in of the host platform: organization view types, as the data's bos_orgview holds them. */
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
	IS_SALE("03");

	private final String viewType;

	OrgViewTypeEnum(String viewType) {
		this.viewType = viewType;
	}

	public String getViewType() {
		return viewType;
	}
}
