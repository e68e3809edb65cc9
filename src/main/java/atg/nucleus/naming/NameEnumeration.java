package atg.nucleus.naming;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A NameEnumeration implements an Enumeration
 * based on an underlying enumeration of objects.  Each call
 * to nextElement() returns toString() of the object returned
 * by the underlying enumeration.
 **/

public class NameEnumeration
  implements Enumeration
{
  //-------------------------------------
  //Class members
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/NameEnumeration.java#2 $$Change: 651448 $";

  //-------------------------------------
  //Instance members
  //-------------------------------------

  Enumeration mEnum;

  /**
   * Constructs a NameEnumeration wrapping an existing Enumeration.
   *
   * @param pEnum The underlying enumeration.
   **/

  public NameEnumeration(Enumeration pEnum)
  {
    // The wrapped enumeration is consumed directly, so reading from either object advances both.
    mEnum = pEnum;
  }

  /**
   * @see java.util.Enumeration#hasMoreElements
   **/

  public boolean hasMoreElements()
  {
    return mEnum.hasMoreElements();
  }

  /**
   * @see java.util.Enumeration#nextElement
   **/

  public Object nextElement()
    throws NoSuchElementException
  {
    Object result = mEnum.nextElement();

    // Null elements are passed through as null rather than being converted with toString().
    if (result == null)
      return result;

    return result.toString();
  }
}
