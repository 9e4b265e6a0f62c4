/* Stand-in of the host platform: join types of DataSet joins. */
package kd.bos.algo;

public enum JoinType {
	INNER("JOIN"), LEFT("LEFT JOIN");

	private final String sql;

	JoinType(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
