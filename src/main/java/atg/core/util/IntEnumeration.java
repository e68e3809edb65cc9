package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <p><code>IntEnumeration</code> is an interface that contains a
 * specialized <code>next</code> method returning an <code>int</code> as well
 * as the methods from <code>java.util.Enumeration</code>.
 *
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/core/util/IntEnumeration.java#2 $$Change: 651448 $
 */
public interface IntEnumeration extends Enumeration
{
  /**
   * Interface fields are implicitly public, static and final, and each implementing class inherits
   * this constant unless it declares its own CLASS_VERSION.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/IntEnumeration.java#2 $$Change: 651448 $";

  /****************************************************************
   * next() is a short-cut method to the following:   <p>
   *
   *   <code>((Integer)iter.nextElement()).intValue()</code><p>
   *
   * Throws: NoSuchElementException if there is no more iterator elements.
   *****************************************************************/
  public int next ()
    throws NoSuchElementException;
}
