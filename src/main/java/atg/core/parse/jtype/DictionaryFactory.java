/*
 * Supplies a new Dictionary on each call, letting callers of Jtype.parse choose the dictionary
 * class built.
 */
package atg.core.parse.jtype;

import java.util.Dictionary;

public interface DictionaryFactory
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/parse/jtype/DictionaryFactory.java#2 $$Change: 651448 $";


  public Dictionary newDictionary ();
  
}
