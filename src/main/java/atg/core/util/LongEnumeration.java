package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A specialized version of Enumeration which provides direct access to
 * primitive values.
 */

public interface LongEnumeration extends Enumeration {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LongEnumeration.java#2 $$Change: 651448 $";

  /**
   * Returns the primitive directly next to Enumeration.nextElement, which has to return an Object.
   * Throws NoSuchElementException once the elements run out.
   */
  public long next () throws NoSuchElementException;

} // LongEnumeration
