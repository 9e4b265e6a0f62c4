/* Stand-in of the host platform: the data types of DataSet fields, with the H2 column type of each. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public enum DataType {
	LongType("BIGINT"), IntegerType("INTEGER"), BigDecimalType("DECFLOAT"), StringType("VARCHAR"),
	BooleanType("BOOLEAN"), DateType("DATE"), TimestampType("TIMESTAMP");

	private final String sqlType;

	DataType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getSqlType() {
		return sqlType;
	}

	/** The type of a JDBC column type (java.sql.Types). */
	public static DataType of(int jdbcType) {
		switch (jdbcType) {
		case java.sql.Types.BIGINT:
			return LongType;
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return IntegerType;
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			return BigDecimalType;
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT:
			return BooleanType;
		case java.sql.Types.DATE:
			return DateType;
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
			return TimestampType;
		default:
			return StringType;
		}
	}

	/** A value as this type's Java class. */
	public Object convert(Object value) {
		if (value == null) {
			return null;
		}
		switch (this) {
		case LongType:
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		case IntegerType:
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		case BigDecimalType:
			return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
		case BooleanType:
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
		case DateType:
		case TimestampType:
			return value instanceof Date ? value : java.sql.Timestamp.valueOf(value.toString());
		default:
			return value.toString();
		}
	}
}
