package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Just like the Enumeration class, except that it returns booleans instead of Objects.
 *
 */

public interface BooleanEnumeration extends Enumeration {
  /** Version string, showing class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/BooleanEnumeration.java $";

  /**
   * Gives the next boolean without boxing; throws NoSuchElementException once no element remains.
   */
  public boolean next() throws NoSuchElementException;
} // end BooleanEnumeration
