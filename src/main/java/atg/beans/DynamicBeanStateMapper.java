package atg.beans;

import java.beans.IntrospectionException;

/**
 * This is a property mapper that knows how to read and write values
 * on Dynamic Beans that are of the type DynamicBeanState.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanStateMapper.java#2 $$Change: 651448 $
 */


public class DynamicBeanStateMapper implements DynamicPropertyMapper {
    /** Class version string */
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanStateMapper.java#2 $$Change: 651448 $";

    //----------------------------------------------------------------------------
    public Object getPropertyValue (Object pBean, String pPropertyName)
      throws PropertyNotFoundException
    {
      // pBean must be a DynamicBeanState. Values come from its snapshot, and a missing property
      // yields null rather than PropertyNotFoundException.
      return ((DynamicBeanState)pBean).getPropertyValue(pPropertyName);
    }

    //----------------------------------------------------------------------------
    public void setPropertyValue (Object pBean, String pPropertyName, Object pValue)
    {
      ((DynamicBeanState)pBean).setPropertyValue(pPropertyName, pValue);
    }

    //----------------------------------------------------------------------------
    public DynamicBeanInfo getBeanInfo(Object pBean)
      throws IntrospectionException
    {
      // Bean info of the snapshot, resolved from the stored key after deserialization.
      return ((DynamicBeanState)pBean).getBeanInfo();
    }

}
