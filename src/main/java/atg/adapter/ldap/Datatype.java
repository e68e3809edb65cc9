package atg.adapter.ldap;

import atg.core.util.StringUtils;

import java.io.Serializable;

/**
 * Type information for a property. Datatype contains a name, which is how
 * the datatype is referred to in repository definition files, and a
 * className, which is the fully qualified name of the java class that is
 * created to hold property values of this datatype.
 *
 */


public class Datatype
implements Serializable
{
  static final long serialVersionUID = -2354636704474620236L;

  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/Datatype.java#2 $$Change: 651448 $";

  /**
   * Datatype name, as used in repository definition files.
   **/
  String mName;

  /**
   * Fully qualified name of the Java class of a property of this type.
   **/
  String mClassName;

  /**
   * The Java class of a property of this type.
   **/
  transient Class mJavaClass;

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Returns the name.
   */
  public String getName ()
  {
    return mName;
  }


  /**
   * Sets the name.
   */
  public void setName (String pName)
  {
    // Names are stored lowercased, and Datatypes.getDatatype lowercases its query too, so "INT"
    // and "int" refer to the same datatype.
    mName = (pName == null) ? null : StringUtils.toLowerCase(pName);
  }


  /**
   * Returns the classname for this datatype.
   */
  public String getClassName ()
  {
    return mClassName;
  }


  /**
   * Sets the classname for this datatype.
   */
  public void setClassName (String pClassName)
    throws IllegalArgumentException
  {
    // A null class name clears both the name and the resolved class, so they never disagree.
    if (pClassName == null) {
      mClassName = null;
      mJavaClass = null;
      return;
    }

    Class cl;

    try {
      // The class is resolved now, so an unknown class fails here with IllegalArgumentException
      // rather than on first use. The fields are assigned only after success, so a failed call
      // leaves the previous values in place.
      cl = Class.forName(pClassName);
    }
    catch (ClassNotFoundException exc) {
      throw new IllegalArgumentException
        (Utils.formatResourceString("invalidClassName", pClassName));
    }

    mClassName = pClassName;
    mJavaClass = cl;
    return;

  } //-- Datatype.setClassName()


  /**
   * Returns the datatype's Java class object.
   */
  public Class getJavaClass ()
  {
    // mJavaClass is transient, so it is null after deserialization and is resolved again here from
    // the class name. If the class cannot be found, this returns null and tries again on the next
    // call.
    if ((mJavaClass == null) &&
        (mClassName != null)) {
      try {
        mJavaClass = Class.forName(mClassName);
      }
      catch (ClassNotFoundException exc) {
        // we'll return null
      }
    }

    return mJavaClass;

  } //-- Datatype.getJavaClass()


  //-------------------------------------
  // Object methods
  //-------------------------------------

  /**
   * Returns a string description of this Datatype.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("datatype ");
    buf.append(getName());
    buf.append(" (");
    buf.append(getClassName());
    buf.append(")");

    return buf.toString();

  } //-- Datatype.toString()


  //-------------------------------------
  // constructors
  //-------------------------------------

  public Datatype (String pName,
                   String pClassName)
    throws IllegalArgumentException
  {
    setName(pName);
    setClassName(pClassName);
  }

} //-- Datatype
