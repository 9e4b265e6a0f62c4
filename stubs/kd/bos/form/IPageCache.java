/* Stand-in of the host platform: the cache of one open form page, text values by key. */
package kd.bos.form;

public interface IPageCache {
	String get(String key);

	void put(String key, String value);
}
