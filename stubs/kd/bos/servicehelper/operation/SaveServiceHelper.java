/* Stand-in of the host platform: saves entity rows into the entity's table; a row without an id
 * gets the next free one. */
package kd.bos.servicehelper.operation;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Db;

public final class SaveServiceHelper {
	private SaveServiceHelper() {
	}

	/** Inserts or updates (by id) each row, its values under the table's column names. */
	public static Object[] save(DynamicObject[] dataEntities) {
		for (DynamicObject row : dataEntities) {
			String table = row.getEntityName();
			if (row.getPkValue() == null) {
				Object max = Db.query("SELECT COALESCE(MAX(\"id\"), 0) + 1 AS next FROM " + table, new ArrayList<>())
						.get(0).get("next");
				row.set("id", ((Number) max).longValue());
			}
			List<String> cols = new ArrayList<>(Db.columns(table));
			List<String> quoted = new ArrayList<>();
			cols.forEach(c -> quoted.add("\"" + c + "\""));
			String sql = "MERGE INTO " + table + " (" + String.join(", ", quoted) + ") KEY (\"id\") VALUES ("
					+ String.join(", ", Collections.nCopies(cols.size(), "?")) + ")";
			try (PreparedStatement ps = Db.get().prepareStatement(sql)) {
				for (int i = 0; i < cols.size(); i++) {
					Db.bind(ps, i + 1, row.get(cols.get(i)));
				}
				ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(sql + ": " + e.getMessage(), e);
			}
		}
		return dataEntities;
	}
}
