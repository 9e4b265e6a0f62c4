/* Stand-in of the host platform: the current user. */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public final class UserServiceHelper {
	private UserServiceHelper() {
	}

	public static long getCurrentUserId() {
		return RequestContext.get().getCurrUserId();
	}
}
