package atg.servlet;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;

import java.beans.IntrospectionException;
import java.util.NoSuchElementException;

/**
 * Property mapper for BrowserRequestTyper that exposes the browser types
 * and the remote host and address of the request as read-only properties.
 */
class BrowserTypePropertyMapper implements DynamicPropertyMapper {

  //----------------------------------------------------------------------
  // constants
  //----------------------------------------------------------------------

  /**
   * Special request property string used to access host name.
   */
  static final String kHostProperty =             "remoteHost";

  /**
   * Special request property string used to access host address.
   */
  static final String kHostAddressProperty =      "remoteAddr";

  //-----------------------------------
  // DynamicPropertyMapper methods
  //-----------------------------------

  /**
   * Returns the value of the specified property on the current
   * object.
   * @param pBean the bean instance that represents the value
   * @param pPropertyName the property in the bean to be resolved
   * @exception PropertyNotFoundException if this source cannot
   *   supply the value for the property.
   */ 
  public Object getPropertyValue (Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    DynamoHttpServletRequest request = ((BrowserRequestTyper)pBean).getRequest();
    if (request == null) {
      throw new PropertyNotFoundException(
        "no value for the 'request' property of: " + 
        ((GenericService)pBean).getAbsoluteName());
    }

    try {
      if (kHostProperty.equalsIgnoreCase(pPropertyName)) {
        return request.getRemoteHost();
      }

      else if (kHostAddressProperty.equalsIgnoreCase(pPropertyName)) {
        return request.getRemoteAddr();
      }

      else {
        // all other property names are assumed to be browser type names
        return new Boolean(request.isBrowserType(pPropertyName));
      }
    }

    catch (NoSuchElementException exc) {
      throw new PropertyNotFoundException(exc.getMessage());
    }
  }

  /**
   * Set the value of the specified property on the current
   * object.
   * This mapper can't assign values to any properties!
   * @param pBean the bean instance that represents the value
   * @param pPropertyName the property in the bean to be assigned
   * @param pValue the new property value
   * @exception PropertyNotFoundException if this mapper cannot
   *   assign a value to the target property.
   */
  public void setPropertyValue (Object pBean, String pPropertyName, 
                                Object pValue)
    throws PropertyNotFoundException
  {
    throw new PropertyNotFoundException(
      "All properties in: " 
      + ((GenericService)pBean).getAbsoluteName() + " are read-only");
  }

  /**
   * Returns the bean-info describing the browser types of the
   * request held by the specified component.
   * @param pBean the bean instance that represents the value
   */
  public DynamicBeanInfo getBeanInfo (Object pBean)
    throws IntrospectionException
  {
    DynamoHttpServletRequest request = ((BrowserRequestTyper)pBean).getRequest();
    if (request == null) { 
      return null;
    }
    BrowserTyper bt = request.getBrowserTyper();
    if (bt == null) {
      return null;
    }
    BrowserType[] bts = bt.getBrowserTypes();
    return new BrowserTypeRequestInfo(bts);
  }

}
