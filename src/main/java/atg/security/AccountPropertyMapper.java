package atg.security;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

/**
 * This property mapper allows dynamic beans to view accounts as
 * objects.
 **/

public class AccountPropertyMapper implements DynamicPropertyMapper
{
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountPropertyMapper.java#2 $$Change: 651448 $";
  
  //---------------------------------------
  // Methods

  /**
   * Get the value of a property of an object.
   *
   * @param pBean The object to get the property from
   * @param pPropertyName The name of the property to be retrieved.
   * @return The value of the property
   * @exception PropertyNotFoundException A property with the given
   * name does not exist in the object
   */
  public Object getPropertyValue(Object pBean,String pPropertyName)
       throws PropertyNotFoundException
  {
    // Property names map straight onto attribute names. PropertyNotFoundException is never thrown
    // here. A non-Account bean throws ClassCastException.
    return ((Account)pBean).getAttribute(pPropertyName);
  }
  
  /**
   * Set the value of a property.  An invalid attribute is silently ignored.
   *
   * @param pBean The object to set the property in
   * @param pPropertyName The name of the property to be set.
   * @param pValue The value to set the property to
   */
  public void setPropertyValue(Object pBean,String pPropertyName,
			       Object pValue)
  {
    // A non-String value throws ClassCastException, which is not caught; only
    // InvalidAttributeException is swallowed.
    try {
      ((Account)pBean).setAttribute(pPropertyName,(String) pValue);
    } catch (InvalidAttributeException exc) {}
  }
  
  /**
   * Get the BeanInfo associated with a particular object.
   */
  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException
  {
    return DynamicBeans.getBeanInfoFromType(pBean);
  }
}
