package atg.rview;

/**
 * Defines a mapping from a bean to record(s) in a JDBC table
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/rview/Rowmap.java#2 $ 
 *
 */
abstract class Rowmap { 
  /**
   * Declares no members of its own.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/Rowmap.java#2 $$Change: 651448 $";
}
