/*
 * Maps one JavaBean property to one JDBC column and moves values in both directions. The
 * constructor introspects the bean class for the named property, caches its getter, setter and
 * type, and picks a TypedHandler: the BLOB or CLOB handler when the SQL type asks for one,
 * otherwise the handler registered for the property's exact Java type in a map shared by all
 * instances. Going to the database, the getter is invoked reflectively and the value is handed to
 * the PreparedStatementPutter with the column's SQL type. Coming back, the handler reads the
 * column and the setter is invoked, except that SQL NULL is never written into a primitive
 * property. Every reflection failure is rethrown as an SQLException whose text comes from the
 * shared resource bundle.
 */
package atg.rview;

import atg.core.jdbc.PreparedStatementPutter;
import atg.core.util.BeanUtils;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;

class PropertyColumn
implements ParameterSource
{
  //-------------------------------------
  /** Class version string                              */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/PropertyColumn.java#2 $$Change: 651448 $";
  /**
   * Scale handed to ResultSet.getBigDecimal by BigDecimalTypedHandler, so decimal columns come
   * back with ten digits after the decimal point.
   */
  public static final int BIGDECIMAL_SCALE = 10;

  //-------------------------------------
  // Member variables
  //-------------------------------------
  Class     mBeanClass;
  String    mPropertyName;
  /**
   * A java.sql.Types code: it selects the BLOB or CLOB handler in the constructor and is passed to
   * the putter on every write.
   */
  int       mSqlType;
  SqlType   mSqlTypeObject;
  Class     mPropertyType;                    // e.g. Boolean.class
  /**
   * Lets resultSetGet leave a primitive property untouched when the column is SQL NULL.
   */
  boolean   mPropertyIsPrimitive;             // {boolean..double} 
  /**
   * Null when the property has no getter; getPropertyValue checks this and throws before any
   * reflection.
   */
  Method    mReadMethod;
  /**
   * Null when the property has no setter; resultSetGet checks this before reading the column.
   */
  Method    mWriteMethod;
  /**
   * Set once in the constructor and never null once the constructor has returned, because a
   * missing handler makes it throw.
   */
  TypedHandler mTypedHandler;

  /**
   * @returns  bean class.
   */
  public Class getBeanClass () {
    return mBeanClass;
  }

  /**
   * @returns  bean's property name for this column.
   */
  public String getPropertyName () {
    return mPropertyName;
  }

  /**
   * @returns  JDBC SQL type.
   */
  public int getSqlType () {
    return mSqlType;
  }

  /**
   * @returns  SqlType for this column.
   */
  public SqlType getSqlTypeObject () {
    return mSqlTypeObject;
  }

  /**
   * @return  bean property type. This will be a Class object.
   */
  public Class getPropertyType () {
    return mPropertyType;
  }

  /**
   * @return  bean read method.
   */
  public Method getReadMethod () {
    return mReadMethod;
  }
  /**
   * @return  bean write method.
   */
  public Method getWriteMethod () {
    return mWriteMethod;
  }

  //-------------------------------------
  // Statics
  //-------------------------------------
  static Dictionary sClassToHandlerMap = null;

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.rview.RelationalViewResources";
  /**
   * Loaded once when the class initializes, with the licensed default locale; it supplies the
   * message text for every exception thrown here.
   */
  static ResourceBundle sResources = ResourceBundle.
    getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  Class[] sNullArgs = new Class[0];
  /**
   * Does all binding of values into prepared statements; supplied by the constructor.
   */
  PreparedStatementPutter mPutter = null;

  //-------------------------------------
  /**
   */
  public PropertyColumn (PreparedStatementPutter pPutter, Class pBeanClass, String pPropertyName, int pSqlType)
    throws RelationalViewException
    
  {
    mPutter = pPutter;
    mBeanClass = pBeanClass;
    mPropertyName = pPropertyName;
    mSqlType = pSqlType;
    mSqlTypeObject = new SqlType (mSqlType);
    try {
      // Get property descriptor.
      PropertyDescriptor pd = getPropertyDescriptor (pBeanClass, pPropertyName);

      // getPropertyDescriptor returns null when no descriptor has exactly this name, and that case
      // is reported with both the property and the bean class names.
      if (pd == null)
        throw new RelationalViewException (ResourceUtils.getMsgResource("NoSuchProperty", MY_RESOURCE_NAME, sResources, 
                                                                       new String[] {pPropertyName
                                                                                     , pBeanClass.getName()
                                                                                     }));
      // Save handy info
      mPropertyType = pd.getPropertyType();
      // isPrimitive is true only for types such as int.class, never for wrappers such as
      // Integer.class.
      mPropertyIsPrimitive = mPropertyType.isPrimitive();
      mReadMethod = pd.getReadMethod();
      mWriteMethod = pd.getWriteMethod();
       
      // Handle generic BLOB and CLOB sqlTypes, which aren't handled by the default set.
      if (mSqlType == Types.BLOB) 
        mTypedHandler = sBlobTypedHandler;
      else if (mSqlType == Types.CLOB) 
        mTypedHandler = sClobTypedHandler;
      else  // Determine typed handler from property type
        mTypedHandler = getTypedHandler (mPropertyType);
      // Only the type-based lookup can yield null here, since the BLOB and CLOB handlers are
      // always set; for example, a property typed java.util.Date finds no entry, because only
      // java.sql.Date is registered.
      if (mTypedHandler == null)
        // There isn't a handler for this kind of property type.
        throw new RelationalViewException (ResourceUtils.getMsgResource("BadPropertyType", MY_RESOURCE_NAME, sResources, 
                                                                        new String[] { mPropertyType.getName() 
                                                                                       }));
    }
    catch (java.beans.IntrospectionException exc) {
      // Introspection failures from BeanUtils.getBeanInfo become CantGetBeanInfo, with the
      // original exception's text appended after a colon.
      throw new RelationalViewException
        (ResourceUtils.getMsgResource("CantGetBeanInfo", MY_RESOURCE_NAME, sResources, 
                                 new String[] { pBeanClass.getName() 
                                                }) +
         ": " + exc);
    }
  }
  
  //-------------------------------------
  /**
   * Stuff a property value into a prepared statement.
   * <i>pValue</i> should already be the property's value. 
   * This method won't do any reflection.
   */
  public void preparedStatementPutValue (Object pValue, PreparedStatement pStatement, int pIndex)
    throws SQLException 
  {
    // The putter receives the column's SQL type along with the value, so a null value still
    // carries the type needed to bind it.
    mPutter.setObject(pStatement, pIndex, pValue, mSqlType);
  }
  
  //-------------------------------------
  /**
   * Implement ParameterSource.
   * Stuff this object's value into a PreparedStatement.
   */
  public int setPreparedStatementParameters (PreparedStatement pStatement, int pIndex, Object pBean)
    throws SQLException 
  {
    // Reads the property from pBean, binds it at pIndex, and returns 1, the number of statement
    // parameters this column filled.
    preparedStatementPutValue (getPropertyValue (pBean), pStatement, pIndex);
    return 1;
  }
  
  //-------------------------------------
  /**
   * Implement ParameterSource.
   * Return value for this property from the bean.
   */
  public SqlTypedValue[] getPreparedStatementParameters (Object pBean)
    throws SQLException {
    // Pairs the current value with the putter and SQL type so it can be bound later; the
    // one-element array matches the single placeholder this column uses.
    SqlTypedValue val = new SqlTypedValue (mPutter, getSqlTypeObject(), getPropertyValue (pBean));
    return new SqlTypedValue[]{val};
  }
  
  //-------------------------------------
  /**
   * Return value for this property from the bean.
   */
  public Object getPropertyValue (Object pBean) throws SQLException {
    // A write-only property fails here with PropertyNotReadable instead of reaching reflection.
    if (mReadMethod == null)
      throw new SQLException
        (ResourceUtils.getMsgResource("PropertyNotReadable", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                }));
    try  {
      // Method.invoke boxes a primitive result, so an int getter yields an Integer, which the
      // putter then binds.
      return mReadMethod.invoke (pBean, (Object[]) sNullArgs);
    }
    catch (IllegalAccessException exc) {
      // All three catch blocks report CantReadProperty with the property, class and getter names;
      // access failures keep the exception's own text.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (IllegalArgumentException exc) {
      // Method.invoke throws IllegalArgumentException when pBean is not an instance of the class
      // that declares the getter.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (InvocationTargetException exc) {
      // Reports the getter's own exception, taken from the InvocationTargetException, rather than
      // the wrapper.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc.getTargetException());
    }
  }
  
  //-------------------------------------
  /**
   * Get value of column and set bean property.
   * If the column value is null and the property is primitive,
   * the property is left unchanged, since calling the write
   * method with a value of null would cause an exception.
   * Otherwise the property is set to the column value (possibly null).
   */
  public void resultSetGet (Object pBean, ResultSet pResultSet, int pIndex)
    throws SQLException {
    // Checked before the column is read, so a property without a setter fails without touching the
    // result set.
    if (mWriteMethod == null)
      throw new SQLException
        (ResourceUtils.getMsgResource("PropertyNotWritable", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                }));
    
    // Every handler returns null for SQL NULL: the numeric and boolean handlers check wasNull, and
    // the object getters return null themselves.
    Object val = resultSetGetValue (pResultSet, pIndex);
    if (val == null) {
      // For example, an int property over a NULL column keeps whatever value the bean already
      // held, such as 0 on a freshly built bean.
      if (mPropertyIsPrimitive)
        // Don't change the value and bail
        return;
      else
        val = null;             // Set null for non-primitive types.
    }
    setPropertyValue (pBean, val);
  }

  /**
   * Return the readable version of the property value.
   */
  public Object resultSetGetValue (ResultSet pResultSet, int pIndex)
    throws SQLException {
    // Uses the handler chosen in the constructor, so the Java type returned follows the property
    // type or the BLOB/CLOB SQL type.
    return mTypedHandler.get (pResultSet, pIndex);
  }
  
  //-------------------------------------
  // Set the bean property through its write method.
  public void setPropertyValue (Object pBean, Object pValue)
    throws SQLException {
    // The value becomes the setter's single argument; reflection unboxes it for a primitive
    // parameter, so an Integer 5 reaches an int setter as 5.
    Object vals[] = {pValue};
    try {
      mWriteMethod.invoke (pBean, vals);
    }
    catch (IllegalAccessException exc) {
      // All three catch blocks report CantWriteProperty with the property, class and setter names;
      // access failures keep the exception's own text.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantWriteProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mWriteMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (IllegalArgumentException exc) {
      // Raised when the value does not fit the setter's parameter, for example when a BLOB
      // column's byte[] is written to a property that is not a byte[].
      throw new SQLException
        (ResourceUtils.getMsgResource("CantWriteProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mWriteMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (InvocationTargetException exc) {
      // Reports the setter's own exception, taken from the InvocationTargetException, rather than
      // the wrapper.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantWriteProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , mBeanClass.getName()
                                                , mWriteMethod.getName()
                                                }) +
         ": " + exc.getTargetException());
    }
  }
  
  //-------------------------------------
  // Find property descriptor.
  PropertyDescriptor getPropertyDescriptor (Class pBeanClass, String pPropertyName)
    throws IntrospectionException 
  {
    BeanInfo bi = BeanUtils.getBeanInfo (pBeanClass);
    PropertyDescriptor pds[] = bi.getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      PropertyDescriptor pd = pds[i];
      // Matches case-sensitively and returns the first descriptor whose name matches; if none
      // matches, the method returns null.
      if (pd.getName().equals (pPropertyName))
        return pd;
    }
    return null;
  }
  
  //-------------------------------------
  // Determine handler to use for getting data from db
  // and poking into property.
  TypedHandler getTypedHandler (Class pClass) {
    // The lookup is by exact Class, with no search of superclasses or interfaces, so only the
    // registered types get a handler.
    return (TypedHandler)getClassToHandlerMap().get (pClass);
  }

  //-------------------------------------
  // Get or create map from property type to TypedHandler instance.
  Dictionary getClassToHandlerMap () {
    // Built on the first call only; after that the same map is returned to every instance.
    if (sClassToHandlerMap == null) {
      sClassToHandlerMap = createClassToHandlerMap();
    }
    return sClassToHandlerMap;
  }

  //-------------------------------------
  // Create map from property type to TypedHandler instance.
  Dictionary createClassToHandlerMap () {
    Dictionary ret = new Hashtable();
    ret.put(Boolean.class, new BooleanTypedHandler());
    ret.put(Byte.class, new ByteTypedHandler());
    ret.put(Short.class, new ShortTypedHandler());
    ret.put(Integer.class, new IntTypedHandler());
    ret.put(Long.class, new LongTypedHandler());
    ret.put(Float.class, new FloatTypedHandler());
    ret.put(Double.class, new DoubleTypedHandler());
    // Primitive types map to the same handler classes as their wrappers, so int and Integer
    // properties read columns the same way and differ only in how resultSetGet treats NULL.
    ret.put(Boolean.TYPE, new BooleanTypedHandler());
    ret.put(Byte.TYPE, new ByteTypedHandler());
    ret.put(Short.TYPE, new ShortTypedHandler());
    ret.put(Integer.TYPE, new IntTypedHandler());
    ret.put(Long.TYPE, new LongTypedHandler());
    ret.put(Float.TYPE, new FloatTypedHandler());
    ret.put(Double.TYPE, new DoubleTypedHandler());
    ret.put(String.class, new StringTypedHandler());
    ret.put(Date.class, new DateTypedHandler());
    ret.put(Time.class, new TimeTypedHandler());
    ret.put(Timestamp.class, new TimestampTypedHandler());
    // Key for byte[] properties, which read raw column bytes through getBytes.
    ret.put((new byte[0]).getClass(), new ByteArrayTypedHandler());
    ret.put(BigDecimal.class, new BigDecimalTypedHandler());
    // Matches only properties declared exactly as Object; the driver then picks the Java type
    // through getObject.
    ret.put(Object.class, new ObjectTypedHandler());
    return ret;
  }

  //-------------------------------------
  //-------------------------------------
  public interface TypedHandler {
    /**
     * Returns the Java value of the column at 1-based index pIndex, or null for SQL NULL.
     */
    Object get(ResultSet pResultSet, int pIndex) throws SQLException;
  }
  
  //-------------------------------------
  //-------------------------------------
  public class BooleanTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      boolean ret = pResultSet.getBoolean(pIndex);
      // getBoolean returns false for NULL, so wasNull is what tells a NULL column apart from a
      // real false.
      return pResultSet.wasNull() ? null : Boolean.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class ByteTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      byte ret = pResultSet.getByte (pIndex);
      // getByte returns 0 for NULL; wasNull turns that case into null.
      return pResultSet.wasNull() ? null : Byte.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class ShortTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      short ret = pResultSet.getShort(pIndex);
      return pResultSet.wasNull() ? null : Short.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class IntTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      int ret = pResultSet.getInt(pIndex);
      // getInt returns 0 for NULL, so without wasNull a NULL column would be indistinguishable
      // from 0.
      return pResultSet.wasNull() ? null : Integer.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class LongTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      long ret = pResultSet.getLong(pIndex);
      return pResultSet.wasNull() ? null : Long.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class FloatTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      float ret = pResultSet.getFloat(pIndex);
      return pResultSet.wasNull() ? null : Float.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class DoubleTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      double ret = pResultSet.getDouble(pIndex);
      // getDouble returns 0 for NULL; wasNull turns that case into null.
      return pResultSet.wasNull() ? null : Double.valueOf(ret);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class StringTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      // getString already returns null for NULL, so no wasNull check is needed; the date, time,
      // timestamp, bytes, decimal and object handlers below rely on the same behavior.
      return pResultSet.getString (pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class DateTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      return pResultSet.getDate(pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class TimeTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      return pResultSet.getTime(pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class TimestampTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      return pResultSet.getTimestamp(pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class ByteArrayTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      return pResultSet.getBytes(pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class BigDecimalTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      // The scale argument fixes the digits after the decimal point of the result at
      // BIGDECIMAL_SCALE.
      return pResultSet.getBigDecimal(pIndex, BIGDECIMAL_SCALE);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  public class ObjectTypedHandler implements TypedHandler {
    public Object get (ResultSet pResultSet, int pIndex) throws SQLException {
      return pResultSet.getObject(pIndex);
    }
  }
  
  //-------------------------------------
  //-------------------------------------
  BlobTypedHandler sBlobTypedHandler = new BlobTypedHandler();
  public class BlobTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      Blob blob = pResultSet.getBlob(pIndex);
      // wasNull is tested before blob is used, so a NULL column gives null; otherwise the whole
      // value is copied into a byte array, starting at position 1 because Blob positions are
      // 1-based.
      return pResultSet.wasNull() ? null : blob.getBytes (1, (int)blob.length());
    }
  }

  //-------------------------------------
  //-------------------------------------
  ClobTypedHandler sClobTypedHandler = new ClobTypedHandler();
  public class ClobTypedHandler implements TypedHandler {
    public Object get(ResultSet pResultSet, int pIndex) throws SQLException {
      Clob clob = pResultSet.getClob(pIndex);
      // A NULL column gives null; otherwise the whole character value is read into one String,
      // starting at 1-based position 1.
      return pResultSet.wasNull() ? null : clob.getSubString (1, (int)clob.length());
    }
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  @Override
  public String toString()
  {
    // For example, a String property mapped to VARCHAR renders as "PropertyColumn(property: class
    // x.Bean.name  type: class java.lang.String read write  sqlType: 12)".
    StringBuffer buf = new StringBuffer ("PropertyColumn(");
    buf.append ("property: " + mBeanClass.toString() + "." + mPropertyName);
    buf.append ("  type: " + mPropertyType.toString());
    // A primitive type prints without the "class" prefix, as in "type: int(primitive)".
    if (mPropertyIsPrimitive)
      buf.append ("(primitive)");
    if (mReadMethod != null)
      buf.append (" read");
    if (mWriteMethod != null)
      buf.append (" write");
    buf.append ("  sqlType: " + mSqlType);
    buf.append (")");
    return buf.toString();
  }
}
