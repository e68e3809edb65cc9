package atg.nucleus;

import java.util.Hashtable;

/**
 * Just a Hashtable!
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceMap.java#2 $
 */
public class ServiceMap extends Hashtable 
{
  /**
   * Fixed so that serialized maps stay compatible when the class changes.
   */
  static final long serialVersionUID = -4362141370736063212L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceMap.java#2 $$Change: 651448 $";
}
