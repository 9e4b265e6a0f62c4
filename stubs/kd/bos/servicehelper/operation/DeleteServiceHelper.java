/* Stand-in of the host platform: deletes the rows of an entity's table that pass the filters. */
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.host.Db;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
	private DeleteServiceHelper() {
	}

	public static int delete(String entityName, QFilter[] filters) {
		Set<String> cols = Db.columns(entityName);
		List<Object> params = new ArrayList<>();
		List<String> conditions = new ArrayList<>();
		for (QFilter filter : filters) {
			conditions.add(filter.toSql(cols, params));
		}
		// This stub deletes from a single table named after the entity, whereas the platform works
		// out the entity's tables, entry tables included, from its metadata.
		String sql = "DELETE FROM " + entityName + " WHERE " + String.join(" AND ", conditions);
		try (PreparedStatement ps = Db.get().prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				Db.bind(ps, i + 1, params.get(i));
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(sql + ": " + e.getMessage(), e);
		}
	}
}
