/*
 * Binds a value to a PreparedStatement parameter using the setter that matches the value's exact
 * runtime class. A shared instance, sPutter, builds a Hashtable from class to Putter when it is
 * created, and the static setObject forwards every call to it. A null value goes to setNull when
 * the caller knows the JDBC type and to setObject otherwise. A value of an unregistered class also
 * falls back to setObject, which leaves the conversion to the driver.
 */
package atg.cortex;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * PreparedStatementPutter handles calling the property-based set methods of
 * PreparedStatement.
 *
 */
public class PreparedStatementPutter {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
	/**
	 * One strategy per Java type. Each implementation casts the value to its type and calls the
	 * matching typed setter, so it must only get values of the class it was registered for.
	 */
	interface Putter {
		public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException;}
	/**
	 * These are inner, non-static classes, so instances are created through an enclosing
	 * PreparedStatementPutter, as createPutters does.
	 */
	class StringPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public StringPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setString(pParamIndex, (String) pValue);}}
	class BooleanPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public BooleanPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			// The wrapper is unboxed before the call; the byte, short, int, long, float and double
			// putters follow the same pattern.
			pStatement.setBoolean(pParamIndex, ((Boolean) pValue).booleanValue());}}
	class BytePutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public BytePutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setByte(pParamIndex, ((Byte) pValue).byteValue());}}
	class ShortPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public ShortPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setShort(pParamIndex, ((Short) pValue).shortValue());}}
	class IntPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public IntPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setInt(pParamIndex, ((Integer) pValue).intValue());}}
	class LongPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public LongPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setLong(pParamIndex, ((Long) pValue).longValue());}}
	class FloatPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public FloatPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setFloat(pParamIndex, ((Float) pValue).floatValue());}}
	class DoublePutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public DoublePutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setDouble(pParamIndex, ((Double) pValue).doubleValue());}}
	/**
	 * Registered under the byte[] class, so only byte arrays reach it; other array types fall back
	 * to setObject.
	 */
	class BytesPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public BytesPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setBytes(pParamIndex, (byte[]) pValue);}}
	/**
	 * Takes java.sql.Date; a java.util.Date is not a registered key, so it goes to setObject.
	 */
	class DatePutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public DatePutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setDate(pParamIndex, (Date) pValue);}}
	class TimePutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public TimePutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setTime(pParamIndex, (Time) pValue);}}
	class TimestampPutter implements Putter {
		public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/PreparedStatementPutter.java#2 $$Change: 651448 $";
		public TimestampPutter() {}
		public void putObject(PreparedStatement pStatement, int pParamIndex, Object pValue) throws SQLException {
			pStatement.setTimestamp(pParamIndex, (Timestamp) pValue);}}
	/**
	 * Filled by the instance initializer below before any constructor body runs, and not changed
	 * afterwards.
	 */
	Dictionary mPutters;
	{ mPutters = createPutters();}
	/**
	 * Each primitive class and its wrapper get separate putter instances of the same kind. Keys
	 * are matched by exact class, with no walk up the class hierarchy, so a subclass of a
	 * registered class is not found and goes to setObject.
	 */
	Dictionary createPutters() {
		Dictionary d = new Hashtable();
		d.put(String.class, new StringPutter());
		d.put(Boolean.class, new BooleanPutter());
		d.put(Boolean.TYPE, new BooleanPutter());
		d.put(Byte.class, new BytePutter());
		d.put(Byte.TYPE, new BytePutter());
		d.put(Short.class, new ShortPutter());
		d.put(Short.TYPE, new ShortPutter());
		d.put(Integer.class, new IntPutter());
		d.put(Integer.TYPE, new IntPutter());
		d.put(Long.class, new LongPutter());
		d.put(Long.TYPE, new LongPutter());
		d.put(Float.class, new FloatPutter());
		d.put(Float.TYPE, new FloatPutter());
		d.put(Double.class, new DoublePutter());
		d.put(Double.TYPE, new DoublePutter());
		// A zero-length array is created only to get the byte[] class object to use as a key.
		d.put(new byte[0].getClass(), new BytesPutter());
		d.put(Date.class, new DatePutter());
		d.put(Time.class, new TimePutter());
		d.put(Timestamp.class, new TimestampPutter());
		return d;}
	/**
	 * Created during class initialisation. Its construction runs createPutters, so the table
	 * exists before the first static setObject call.
	 */
	static PreparedStatementPutter sPutter = new PreparedStatementPutter();
	PreparedStatementPutter() {}
	/**
	 * Examples: (ps, 3, Integer 7, false, 0) finds IntPutter and calls ps.setInt(3, 7). (ps, 2,
	 * null, true, Types.VARCHAR) calls ps.setNull(2, Types.VARCHAR). A BigDecimal has no putter
	 * and goes to ps.setObject.
	 */
	void putterSetObject(PreparedStatement pStatement, int pParamIndex, Object pValue, boolean pJDBCTypeKnown, int pJDBCType) throws SQLException {
		if (pValue == null) {
			// pJDBCType is read only for null values, and only when pJDBCTypeKnown is true.
			if (pJDBCTypeKnown) pStatement.setNull(pParamIndex, pJDBCType);
			else pStatement.setObject(pParamIndex, pValue);}
		else {
			Putter p = (Putter) mPutters.get(pValue.getClass());
			if (p == null) {
				pStatement.setObject(pParamIndex, pValue);}
			else p.putObject(pStatement, pParamIndex, pValue);}}
	/**
	 * Entry point for callers; all of them share the same putter table, which is only read here.
	 */
	static void setObject(PreparedStatement pStatement, int pParamIndex, Object pValue, boolean pJDBCTypeKnown, int pJDBCType) throws SQLException {
		sPutter.putterSetObject(pStatement, pParamIndex, pValue, pJDBCTypeKnown, pJDBCType);}}
