package atg.adapter.ldap;

import atg.core.util.StringUtils;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A mapping of datatype names to class types. This class is used when parsing
 * repository definition files in the XML format.
 * <p>
 * This class supports the following default datatypes:
 * <pre>
 *           &lt;datatypes>
 *             &lt;datatype name="string" class="java.lang.String"/>
 *             &lt;datatype name="boolean" class="java.lang.Boolean"/>
 *             &lt;datatype name="int" class="java.lang.Integer"/>
 *             &lt;datatype name="byte" class="java.lang.Byte"/>
 *             &lt;datatype name="short" class="java.lang.Short"/>
 *             &lt;datatype name="long" class="java.lang.Long"/>
 *             &lt;datatype name="double" class="java.lang.Double"/>
 *             &lt;datatype name="binary" class="[B"/>
 *             &lt;datatype name="enumerated" class="java.lang.String"/>
 *             &lt;datatype name="timestamp" class="java.sql.Timestamp"/>
 *             &lt;datatype name="big string" class="java.lang.String"/>
 *             &lt;datatype name="float" class="java.lang.Float"/>
 *             &lt;datatype name="date" class="java.util.Date"/>
 *           &lt;/datatypes>
 * </pre>
 *
 */

public class Datatypes
implements XMLTemplateConstants
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/Datatypes.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** standard datatypes **/

  static final Datatype[] DEFAULT_DATATYPE_ARRAY = {
    new Datatype("string", "java.lang.String"),
    new Datatype("boolean", "java.lang.Boolean"),
    new Datatype("int", "java.lang.Integer"),
    new Datatype("byte", "java.lang.Byte"),
    new Datatype("short", "java.lang.Short"),
    new Datatype("long", "java.lang.Long"),
    new Datatype("double", "java.lang.Double"),
    new Datatype("binary", "[B"),
    new Datatype("enumerated", "java.lang.String"),
    new Datatype("timestamp", "java.sql.Timestamp"),
    new Datatype("big string", "java.lang.String"),
    new Datatype("float", "java.lang.Float"),
    new Datatype("date", "java.util.Date"),
  };

  /**
   * Shared instance over DEFAULT_DATATYPE_ARRAY. The array is kept by reference, so this instance
   * and the constant hold the same Datatype objects.
   */
  static final Datatypes DEFAULT_DATATYPES = new Datatypes();

  //-------------------------------------
  /** the existing datatypes **/

  Datatype[] mDatatypes;
  Dictionary mDatatypeMap = new Hashtable();


  //-------------------------------------
  // accessors
  //-------------------------------------

  public Datatype[] getDatatypes ()
  {
    return mDatatypes;
  }


  /**
   * Returns the datatype with the specified name, or null of there is none.
   * @param pName the datatype's name
   * @return the datatype specified by pName, or null if it isn't found
   */
  public Datatype getDatatype (String pName)
  {
    if (pName == null)
      return null;

    // Map keys are the lowercased names from Datatype.setName, so the query must be lowercased
    // too; "Big String" finds "big string".
    String name = StringUtils.toLowerCase(pName);
    return (Datatype) mDatatypeMap.get(name);
  }

  //-------------------------------------
  // contructors
  //-------------------------------------

  public Datatypes ()
  {
    this(DEFAULT_DATATYPE_ARRAY);
  }

  /**
   * The array is kept by reference and the map is filled once here. Later changes to the array
   * show in getDatatypes but not in getDatatype.
   */
  public Datatypes (Datatype[] pDatatypes)
  {
    mDatatypes = pDatatypes;

    // A null array leaves the map empty, so getDatatype always returns null and getDatatypes
    // returns null.
    if (mDatatypes == null) return;

    for (int i = 0; i < mDatatypes.length; i++) {
      Datatype datatype = mDatatypes[i];
      // For duplicate names the later entry replaces the earlier one in the map, though both stay
      // in the array. A datatype with a null name makes Hashtable.put throw NullPointerException.
      mDatatypeMap.put(datatype.getName(), datatype);
    }
  }

} //-- Datatypes
