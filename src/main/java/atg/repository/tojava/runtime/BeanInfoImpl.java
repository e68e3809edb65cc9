package atg.repository.tojava.runtime;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;

/**
 *  BeanInfo implementation for beans which have been passed
 *   through the javaprep beaninfo generating utility
 */

public class BeanInfoImpl extends SimpleBeanInfo
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/BeanInfoImpl.java#2 $$Change: 651448 $";
  
  /**
   *  Constructor
   */

  public BeanInfoImpl(BeanDescriptor pBeanDescriptor,
                      PropertyDescriptor[] pPropertyDescriptors)
  {
    // Both references are stored as given, and the getters return them unchanged. A caller that
    // edits the returned descriptor array therefore changes what this BeanInfo reports.
    mBeanDescriptor = pBeanDescriptor;
    mPropertyDescriptors = pPropertyDescriptors;
  }

  /**
   *  The bean descriptor
   */
  BeanDescriptor mBeanDescriptor;

  public BeanDescriptor getBeanDescriptor()
  {
    return mBeanDescriptor;
  }

  /**
   *  An array of property descriptors
   */
  PropertyDescriptor[] mPropertyDescriptors;

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return mPropertyDescriptors;
  }

  /**
   *  Deserializes the object contained in the given string
   */

  protected static Object deserialize(String pString)
  {
    // Both failure kinds are printed and give null, so callers must handle a null result.
    try {
      return RJSupport.deserializeFromString(pString);
    }
    catch (IOException exc) {
      exc.printStackTrace();
      return null;
    }
    catch (ClassNotFoundException exc) {
      exc.printStackTrace();
      return null;
    }
  }
}
