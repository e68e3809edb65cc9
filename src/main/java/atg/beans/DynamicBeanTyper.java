package atg.beans;

import java.beans.IntrospectionException;

/**
 * Obtains the bean info of a dynamic bean from a type object.
 */


public interface DynamicBeanTyper {
    /** Class version string */
    String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/beans/DynamicBeanTyper.java#2 $$Change: 651448 $";

    /**
     * Returns the bean info described by the given type object.
     */

    public DynamicBeanInfo getBeanInfoFromType(Object pType)
        throws IntrospectionException;
    
}
