package atg.beans;

import java.beans.IntrospectionException;

/**
 * Reads and writes the properties of one kind of dynamic bean (Maps, DOM
 * nodes, repository items...).  Mappers are registered by class with
 * {@link DynamicBeans#registerPropertyMapper}.
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicPropertyMapper.java $
 */
public interface DynamicPropertyMapper
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicPropertyMapper.java $";

  //-------------------------------------
  /** Returns the value of the named property of the bean. */
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException;

  //-------------------------------------
  /** Sets the value of the named property of the bean. */
  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException;

  //-------------------------------------
  /** Returns the DynamicBeanInfo of the bean. */
  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException;
}
