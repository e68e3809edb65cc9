package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements.  One shared instance is enough:
 * {@link #getOneof}.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/EmptyEnumeration.java $
 */
public class EmptyEnumeration implements Enumeration
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/EmptyEnumeration.java $";

  /** the shared instance */
  static final EmptyEnumeration sOneof = new EmptyEnumeration();

  //-------------------------------------
  /** Returns the shared empty enumeration. */
  public static EmptyEnumeration getOneof() {
    return sOneof;
  }

  //-------------------------------------
  public boolean hasMoreElements() {
    return false;
  }

  //-------------------------------------
  public Object nextElement() {
    throw new NoSuchElementException();
  }
}
