/* Stand-in of the host platform: user texts, returned as given with their arguments put in. */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public final class ResManager {
	private ResManager() {
	}

	public static String loadKDString(String text, String key, String project, Object... args) {
		String result = text;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	public static LocaleString getLocaleString(String text, String key, String project) {
		return new LocaleString(text);
	}
}
