package atg.beans;

import java.beans.BeanDescriptor;

/**
 * Describes a dynamic bean as a whole (its name, display name and
 * description), like a BeanDescriptor without a bean class.
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicBeanDescriptor.java $
 */
public class DynamicBeanDescriptor extends SerializableFeatureDescriptor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicBeanDescriptor.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public DynamicBeanDescriptor() {
  }

  //-------------------------------------
  public DynamicBeanDescriptor(String pName) {
    setName(pName);
  }

  //-------------------------------------
  /** Makes a descriptor with the features of a JavaBeans BeanDescriptor. */
  public DynamicBeanDescriptor(BeanDescriptor pDescriptor) {
    copyFeatureDescriptor(pDescriptor);
  }
}
