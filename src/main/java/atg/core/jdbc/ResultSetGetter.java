package atg.core.jdbc;

import atg.repository.RepositoryItem;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * This class knows how to extract Java Objects from a ResultSet
 */
public class ResultSetGetter {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

  //===================================================================
  // Inner classes
  //===================================================================
  //-----------------------------------
  // Getter types for each Java type
  //-----------------------------------

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a String object
   */
  class StringGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public StringGetter () {
    } // StringGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      // getString already returns null for SQL NULL, so unlike the numeric getters this one needs
      // no wasNull check.
      return pResultSet.getString (pColumnIndex);
    } // getObject
  } // StringGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Boolean object
   */
  class BooleanGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public BooleanGetter () {
    } // BooleanGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      // getBoolean returns false for SQL NULL, so wasNull must be asked right after this read,
      // before any other column is read, to tell NULL apart from a stored false.
      boolean ret = pResultSet.getBoolean (pColumnIndex);
      if (pResultSet.wasNull ())
	return null;
      else if (ret)
	return Boolean.TRUE;
      else
	return Boolean.FALSE;
    } // getObject
  } // BooleanGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Byte object
   */
  class ByteGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public ByteGetter () {
    } // ByteGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      // getByte returns 0 for SQL NULL, and wasNull reports only on the last column read, so the
      // check must stay directly after this call; the short, int, long, float and double getters
      // below follow the same rule.
      byte ret = pResultSet.getByte (pColumnIndex);
      return pResultSet.wasNull () ? null : new Byte (ret);
    } // getObject
  } // ByteGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Short object
   */
  class ShortGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public ShortGetter () {
    } // ShortGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      short ret = pResultSet.getShort (pColumnIndex);
      return pResultSet.wasNull () ? null : new Short (ret);
    } // getObject
  } // ShortGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns an Integer object
   */
  class IntGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public IntGetter () {
    } // IntGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      int ret = pResultSet.getInt (pColumnIndex);
      return pResultSet.wasNull () ? null : new Integer (ret);
    } // getObject
  } // IntGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Long object
   */
  class LongGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public LongGetter () {
    } // LongGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      long ret = pResultSet.getLong (pColumnIndex);
      return pResultSet.wasNull () ? null : new Long (ret);
    } // getObject
  } // LongGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Float object
   */
  class FloatGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public FloatGetter () {
    } // FloatGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      float ret = pResultSet.getFloat (pColumnIndex);
      return pResultSet.wasNull () ? null : new Float (ret);
    } // getObject
  } // FloatGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Double object
   */
  class DoubleGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public DoubleGetter () {
    } // DoubleGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      double ret = pResultSet.getDouble (pColumnIndex);
      return pResultSet.wasNull () ? null : new Double (ret);
    } // getObject
  } // DoubleGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a byte[] object
   */
  class BytesGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public BytesGetter () {
    } // BytesGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      // getBytes returns null for SQL NULL, so the array is passed through without a wasNull
      // check.
      return pResultSet.getBytes (pColumnIndex);
    } // getObject
  } // BytesGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Date object
   */
  class DateGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public DateGetter () {
    } // DateGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      return pResultSet.getDate (pColumnIndex);
    } // getObject
  } // DateGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Time object
   */
  class TimeGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public TimeGetter () {
    } // TimeGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      return pResultSet.getTime (pColumnIndex);
    } // getObject
  } // TimeGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a Timestamp object
   */
  class TimestampGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public TimestampGetter () {
    } // TimestampGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      return pResultSet.getTimestamp (pColumnIndex);
    } // getObject
  } // TimestampGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a byte[] object from a Blob
   */
  class BlobGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public BlobGetter () {
    } // BlobGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      // For a NULL column b is null, but wasNull is checked before b is used, so it is never
      // dereferenced.
      Blob b = pResultSet.getBlob (pColumnIndex);

      // Blob positions start at 1, and the whole value is copied into one array of b.length()
      // bytes.
      return pResultSet.wasNull () ? null : b.getBytes (1, (int) b.length ());
    } // getObject
  } // BlobGetter

  ///////////////////////////////////////////////////////////////////////////
  /**
   * Getter that returns a String object from a Clob
   */
  class ClobGetter extends ResultSetGetter {
    //-------------------------------------
    /**
     * Class version string
     */

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 657677 $";

    /**
     * Constructor
     */

    public ClobGetter () {
    } // ClobGetter

    /**
     * See getObject
     *
     * @param pResultSet  see getObject
     * @param pColumnIndex  see getObject
     *
     * @return the object that was retrieved
     *
     * @exception SQLException see getObject
     */

    public Object getObject (ResultSet pResultSet, int pColumnIndex)
      throws SQLException
    {
      Clob c = pResultSet.getClob (pColumnIndex);
      // Clob positions also start at 1, and the whole text is read into one String; as with the
      // Blob, wasNull guards every use of c.
      return pResultSet.wasNull () ? null : c.getSubString (1, (int) c.length ());
    } // getObject
  } // ClobGetter

  //===================================================================
  // Public interface
  //===================================================================
  //-----------------------------------
  // Instance variables
  //-----------------------------------

  /**
   * Map from Java type (Class) to ResultSetGetter
   */

  Map mGetters;

  /**
   * A single ResultSetGetter companion instance
   */

  static ResultSetGetter sGetter = new ResultSetGetter (true);

  //-----------------------------------
  // Method definitions
  //-----------------------------------

  /**
   * Construct the getter. A getter s maintained in a map that depending on the
   * parameters may not actually be built anywhere (for efficiency
   * purposes). If you construct a ResultSetGetter and intend to use it, you should construct it using 
   * the paramete rversion of the constructor.
   */

  public ResultSetGetter () {
  } // ResultSetGetter

  /**
   * @param pCreateGettersMap if true, then this getter is used to 
   * contain a map of Java classes to known getters 
   */
  public ResultSetGetter(boolean pCreateGettersMap) {
    // Only the companion instance passes true. The nested getters reach the no-argument
    // constructor through their implicit super(), so they build no map of their own. If every
    // construction built one, createGetters would create getters that each call createGetters
    // again, without end.
    if(pCreateGettersMap) {
      mGetters = createGetters();
    } // if
  } // ResultSetGetter

  /**
   * Gets the object typed by the object type from the result set.
   * This default implemenation does it using ResultSet.getObject().
   *
   * @param pResultSet the result set to use
   * @param pColumnIndex the column index to retrieve
   *
   * @return the Object
   *
   * @exception SQLException if one occurs
   */

  public Object getObject (ResultSet pResultSet, int pColumnIndex)
    throws SQLException
  {
    // Used for any type missing from the map. The Java type returned then depends on how the
    // driver maps the column's SQL type.
    return pResultSet.getObject (pColumnIndex);
  } // getObject

  /**
   * Creates a Map data structure to store the
   * mapping of the Java objects that this getter recognizes
   * and the kind of getter known to retrieve it
   *
   * @return the getters
   */

  Map createGetters () {
    // 23 entries are put below. A requested capacity of 46 rounds up to a table of 64 whose resize
    // threshold is 48, so filling it never rehashes.
    Map m = new HashMap (46);
    // This one instance serves both the String and the RepositoryItem keys. The getters keep no
    // per-call state, so a single instance can be shared.
    ResultSetGetter sg = new StringGetter ();
    m.put (String.class, sg);
    m.put (Boolean.class, new BooleanGetter ());
    // Wrapper and primitive types map to the same kind of getter, so a property declared as int or
    // Integer is read the same way. Both return null for SQL NULL, which a caller with a primitive
    // target has to handle.
    m.put (Boolean.TYPE, new BooleanGetter ());
    m.put (Byte.class, new ByteGetter ());
    m.put (Byte.TYPE, new ByteGetter ());
    m.put (Short.class, new ShortGetter ());
    m.put (Short.TYPE, new ShortGetter ());
    m.put (Integer.class, new IntGetter ());
    m.put (Integer.TYPE, new IntGetter ());
    m.put (Long.class, new LongGetter ());
    m.put (Long.TYPE, new LongGetter ());
    m.put (Float.class, new FloatGetter ());
    m.put (Float.TYPE, new FloatGetter ());
    m.put (Double.class, new DoubleGetter ());
    m.put (Double.TYPE, new DoubleGetter ());
    // The class of an empty byte array is the key for byte[] properties.
    m.put (new byte [0].getClass (), new BytesGetter ());
    m.put (Date.class, new DateGetter ());
    // java.util.Date properties are read with getTimestamp, so they receive a java.sql.Timestamp,
    // which is a subclass and therefore assignable, and keep the time of day.
    m.put (java.util.Date.class, new TimestampGetter ());
    m.put (Time.class, new TimeGetter ());
    m.put (Timestamp.class, new TimestampGetter ());
    m.put (Blob.class, new BlobGetter ());
    m.put (Clob.class, new ClobGetter ());
    //
    // Add the mapping for strings to RepositoryItems, which are really
    // just Strings.
    //
    m.put (RepositoryItem.class, sg);
    return m;
  } // createGetters


  /**
   * Find the appropriate result set getter for the specific class type
   *
   * @param pType  type or class of property
   *
   * @return the getter to use for a property of the given pType
   */

  public static ResultSetGetter getGetter (Class pType) {
    // Lookup is by exact Class equality. A subclass of a mapped type, or any unmapped type, falls
    // back to sGetter and its ResultSet.getObject read. sGetter is built in a static initializer,
    // so its map exists before any call here.
    ResultSetGetter ret = (ResultSetGetter) sGetter.mGetters.get (pType);
    if (ret == null)
      ret = sGetter;
    return ret;
  } // getGetter

} // ResultSetGetter
