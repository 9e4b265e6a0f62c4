/* Stand-in of the host platform: the current user and organization, from the run settings
 * (system properties host.userid and host.orgid). */
package kd.bos.context;

public final class RequestContext {
	private static final RequestContext CONTEXT = new RequestContext();

	private RequestContext() {
	}

	public static RequestContext get() {
		return CONTEXT;
	}

	public long getCurrUserId() {
		return Long.getLong("host.userid", 0L);
	}

	public long getOrgId() {
		return Long.getLong("host.orgid", 0L);
	}
}
