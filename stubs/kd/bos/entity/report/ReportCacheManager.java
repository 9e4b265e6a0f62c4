/* Stand-in of the host platform: the report cache, holding each report page's query parameters. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public final class ReportCacheManager {
	private static final ReportCacheManager INSTANCE = new ReportCacheManager();
	private final ReportCache cache = new ReportCache();

	private ReportCacheManager() {
	}

	public static ReportCacheManager getInstance() {
		return INSTANCE;
	}

	public ReportCache getCache() {
		return cache;
	}

	public static final class ReportCache {
		private final Map<String, ReportQueryParam> queryParams = new HashMap<>();

		public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
			queryParams.put(pageId, queryParam);
		}

		public ReportQueryParam getReportQueryParam(String pageId) {
			return queryParams.get(pageId);
		}
	}
}
