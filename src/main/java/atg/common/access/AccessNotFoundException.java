package atg.common.access;

/**
 * Exception thrown when a database object cannot be found.
 */

public class
AccessNotFoundException extends AccessException
{
       //----------------------------------
       // CLASS VERSION
       //----------------------------------

       public static String CLASS_VERSION =
           "$Id: //product/DAS/version/10.0.3/Java/atg/common/access/AccessNotFoundException.java#2 $$Change: 651448 $";

  /**
   * This extends AccessException, so callers catching AccessException also receive not-found
   * cases.
   */
  public
  AccessNotFoundException () { ; }

  public
  AccessNotFoundException (String s)
  {
    super(s);
  }

}
