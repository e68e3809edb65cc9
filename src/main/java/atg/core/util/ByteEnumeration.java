package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Just like the Enumeration class, except that it returns bytes instead of Objects.
 *
 */

public interface ByteEnumeration extends Enumeration {
  /** Version string, showing class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ByteEnumeration.java#2 $$Change: 651448 $";

  /**
   * Gives the next byte without boxing; throws NoSuchElementException once no element remains.
   */
  public byte next() throws NoSuchElementException;
} // end ByteEnumeration
