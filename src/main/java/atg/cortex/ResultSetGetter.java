/*
 * Reads one column of the current result set row as a Java object whose kind is picked by a
 * requested Class. The static getObject forwards to one shared instance. That instance holds a
 * table mapping String, the boxed and primitive numeric and boolean types, byte arrays and the
 * java.sql date and time types to small Getter objects, each calling the matching typed ResultSet
 * accessor. Any type missing from the table falls back to ResultSet.getObject, so the driver picks
 * the Java type.
 */
package atg.cortex;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This class is used to get specific types of data out of result sets.
 **/
public class ResultSetGetter 
{
  /**
   * Class version string
   **/
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

  /**
   * Each implementation wraps a single typed ResultSet accessor and is looked up by Class in
   * mGetters.
   */
  interface Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    /**
     * pColumnIndex goes straight to the JDBC accessor, so it is 1-based as JDBC requires; a
     * SQLException from the driver, such as for a bad index or a failed conversion, propagates
     * unchanged.
     */
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException;
  };

  /**
   * These are inner, non-static classes, so each instance needs an enclosing ResultSetGetter; that
   * is why they can only be built from an instance method such as createGetters.
   */
  class StringGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public StringGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return pResultSet.getString(pColumnIndex);
    }
  }

  class BooleanGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public BooleanGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      // JDBC getBoolean yields false for SQL NULL, so this getter and the other primitive-valued
      // getters below never return null; processResultSetRow then writes the default (false or 0)
      // instead of skipping the property.
      return Boolean.valueOf(pResultSet.getBoolean(pColumnIndex));
    }
  }

  class ByteGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public ByteGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Byte.valueOf(pResultSet.getByte(pColumnIndex));
    }
  }

  class ShortGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public ShortGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Short.valueOf(pResultSet.getShort(pColumnIndex));
    }
  }

  class IntGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public IntGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Integer.valueOf(pResultSet.getInt(pColumnIndex));
    }
  }

  class LongGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public LongGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Long.valueOf(pResultSet.getLong(pColumnIndex));
    }
  }

  class FloatGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public FloatGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Float.valueOf(pResultSet.getFloat(pColumnIndex));
    }
  }

  class DoubleGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public DoubleGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return Double.valueOf(pResultSet.getDouble(pColumnIndex));
    }
  }

  class BytesGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public BytesGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      // Like getString, getDate, getTime and getTimestamp, getBytes returns null for SQL NULL, so
      // for these object-valued types a null reaches the caller.
      return pResultSet.getBytes(pColumnIndex);
    }
  }

  class DateGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public DateGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return pResultSet.getDate(pColumnIndex);
    }
  }

  class TimeGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public TimeGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return pResultSet.getTime(pColumnIndex);
    }
  }

  class TimestampGetter implements Getter
  {
    /**
     * Class version string
     **/
    public static final String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ResultSetGetter.java#2 $$Change: 651448 $";

    public TimestampGetter() {}
    public Object getObject(ResultSet pResultSet, int pColumnIndex)
      throws SQLException {
      return pResultSet.getTimestamp(pColumnIndex);
    }
  }

  //-----------------------------------

  Dictionary mGetters;

  /**
   * Created when the class is initialized, so the getter table is built once; mGetters is filled
   * in the constructor and only read afterwards.
   */
  static ResultSetGetter sGetter = new ResultSetGetter();

  //-----------------------------------
  /**
   * Creates a Dictionary that maps from various types to conversion
   * routines that will get instances of these values from result
   * sets.
   **/
  Dictionary createGetters()
  {
    Dictionary d = new Hashtable();
    d.put(String.class,new StringGetter());
    d.put(Boolean.class,new BooleanGetter());
    // Keys are compared by Class equality, so Boolean.class and boolean.class (Boolean.TYPE) need
    // separate entries; both map to the same kind of getter, so a boxed or primitive property type
    // reads the column the same way.
    d.put(Boolean.TYPE,new BooleanGetter());
    d.put(Byte.class,new ByteGetter());
    d.put(Byte.TYPE,new ByteGetter());
    d.put(Short.class,new ShortGetter());
    d.put(Short.TYPE,new ShortGetter());
    d.put(Integer.class,new IntGetter());
    d.put(Integer.TYPE,new IntGetter());
    d.put(Long.class,new LongGetter());
    d.put(Long.TYPE,new LongGetter());
    d.put(Float.class,new FloatGetter());
    d.put(Float.TYPE,new FloatGetter());
    d.put(Double.class,new DoubleGetter());
    d.put(Double.TYPE,new DoubleGetter());
    // (new byte[0]).getClass() is byte[].class, so a property declared as byte[] finds this entry.
    d.put((new byte[0]).getClass(),new BytesGetter());
    d.put(Date.class,new DateGetter());
    d.put(Time.class,new TimeGetter());
    d.put(Timestamp.class,new TimestampGetter());
    return d;
  }

  //-----------------------------------

  ResultSetGetter() 
  {
    mGetters = createGetters();
  }


  //-----------------------------------

  Object getterGetObject(ResultSet pResultSet, int pColumnIndex, 
                         Class pType)
    throws SQLException
  {
    // Lookup is by exact Class, so a type not in the table, such as java.util.Date or Object,
    // misses and takes the getObject path. pType must not be null, since Hashtable.get throws
    // NullPointerException for a null key.
    Getter g = (Getter) mGetters.get(pType);
    // ResultSet.getObject returns whatever Java type the driver maps the column's SQL type to, and
    // null for SQL NULL, so the result need not be an instance of pType.
    if (g == null)
      return pResultSet.getObject(pColumnIndex);
    else
      return g.getObject(pResultSet,pColumnIndex);
  }

  //-----------------------------------

  public static Object getObject(ResultSet pResultSet, int pColumnIndex, 
                                 Class pType)
    throws SQLException
  {
    // Example: getObject(rs, 2, Integer.TYPE) finds an IntGetter and returns
    // Integer.valueOf(rs.getInt(2)), which is 0 when column 2 is SQL NULL.
    return sGetter.getterGetObject(pResultSet,pColumnIndex,pType);
  }
}
