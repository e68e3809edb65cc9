package atg.servlet;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;

/**
 *
 * This component is used as a request.typer.browser property to make
 * browser types available as read-only properties.  This component should
 * never be placed into a session scope, it's usages should be limited
 * to the request scope.
 *
 */
public class BrowserRequestTyper extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/BrowserRequestTyper.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------

  DynamoHttpServletRequest mRequest;

  //-----------------------------------
  // properties
  //-----------------------------------

  /**
   * Sets the request property.
   */
  public void setRequest (DynamoHttpServletRequest pRequest)
  {
    mRequest = pRequest;
  }

  /**
   * Returns the request property.
   */
  public DynamoHttpServletRequest getRequest ()
  {
    return mRequest;
  }

  //-----------------------------------
  // static methods
  //-----------------------------------

  /**
   * Registers a property mapper for this type, which then provides access
   * to the request object and it's properties as read-only bean properties.
   * 
   */
  public static void registerPropertyMapper ()
  {
    DynamicBeans.registerPropertyMapper(BrowserRequestTyper.class, 
      new BrowserTypePropertyMapper());
  }

}
