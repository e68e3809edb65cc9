package atg.servlet;

import java.io.Serializable;

/**
 *
 * This component contains a mapping from a single Browser type to a set
 * of regular expressions which will be used to match the USER-AGENT header
 * to the type.
 *
 * Each BrowserType should have a name attached to it, such as "netscape20".
 * The DisplayName is optional and only used if the name is not suitable as
 * a user interface element.
 *
 */
public class BrowserType implements Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/BrowserType.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // member variables
  //----------------------------------------------------------------------

  static final long serialVersionUID = 2816395404740359387L;

  /**
   * Name of this browser type.
   */
  String mName;

  /**
   * Display name of this browser type, default is the same as name.
   */
  String mDisplayName;

  /**
   * Regular Expression patterns to match browser types to
   */
  String[] mPatterns;

  //----------------------------------------------------------------------
  // properties
  //----------------------------------------------------------------------

  /**
   * Sets the name property.
   * This must be a unique name for this type, use letters only.
   */
  public void setName (String pName)
  {
    mName = pName;
  }

  /**
   * Returns the name property.
   */
  public String getName ()
  {
    return mName;
  }

  /**
   * Sets the displayName property.
   */
  public void setDisplayName (String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  /**
   * Returns the displayName property.
   */
  public String getDisplayName ()
  {
    if (mDisplayName == null) {
      return getName();
    }
    else {
      return mDisplayName;
    }
  }

  /**
   * Sets the regular expression patterns for this type.
   */
  public void setPatterns (String[] pPatterns)
  {
    mPatterns = pPatterns;
  }

  /**
   * Returns the regular expression patterns for this type.
   */
  public String[] getPatterns ()
  {
    return mPatterns;
  }

  //----------------------------------------------------------------------
  // public methods
  //----------------------------------------------------------------------

  /**
   * Returns the string representation of this object.  
   */
  public String toString ()
  {
    if (mPatterns == null) {
      return "[]";
    }

    StringBuffer sb = new StringBuffer("[");

    int len = mPatterns.length;
    for (int c = 0; c < len; c++) {
      sb.append(mPatterns[c]);
      if ((c + 1) < len) {
        sb.append(", ");
      }
    }

    sb.append("]");
    return sb.toString();
  }

}
