package atg.beans;

import java.beans.IntrospectionException;
import java.util.Map;

/**
 * A simple DynamicPropertyMapper for java.util.Maps.
 */
public class MapPropertyMapper implements DynamicPropertyMapper {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/MapPropertyMapper.java#2 $$Change: 651448 $";

    //-----------------------------------
    /**
     * Get a value
     */
    public Object getPropertyValue (Object pBean, String pPropertyName)
        throws PropertyNotFoundException
    {
        // pBean must be a Map. "empty" is computed only when the map holds no non-null value under
        // that key. For {} it returns TRUE, but for {empty=x} it returns "x". Any other missing
        // key returns null, and PropertyNotFoundException is never thrown.
        Object value = ((Map)pBean).get(pPropertyName);
       //  special treatment for the "empty" property
        if (value == null && pPropertyName.equals("empty"))
            return (((Map)pBean).isEmpty() ? Boolean.TRUE : Boolean.FALSE);
        else
        return value;
    }

    //-----------------------------------
    /**
     * Save a property value
     */
    public void setPropertyValue (Object pBean, String pPropertyName,
                                  Object pValue)
    {
        ((Map)pBean).put(pPropertyName, pValue);
    }

    //-----------------------------------
    /**
     * This method returns information about the properties that are
     * available for the passed in bean.
     **/
    public DynamicBeanInfo getBeanInfo (Object pBean)
        throws IntrospectionException
    {
        return DynamicBeans.getBeanInfoFromType (pBean);
    }
}
