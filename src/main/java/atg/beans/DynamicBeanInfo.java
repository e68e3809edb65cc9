package atg.beans;

/**
 * Describes a dynamic bean: a bean whose properties are not (only) its
 * Java getters and setters, such as a Map, a DOM node or a repository
 * item.  The DynamicBeanInfo of an object comes from
 * {@link DynamicBeans#getBeanInfo}.
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicBeanInfo.java $
 */
public interface DynamicBeanInfo
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicBeanInfo.java $";

  //-------------------------------------
  /** Returns the descriptor of the bean as a whole. */
  public DynamicBeanDescriptor getBeanDescriptor();

  //-------------------------------------
  /** Returns the descriptors of all properties. */
  public DynamicPropertyDescriptor[] getPropertyDescriptors();

  //-------------------------------------
  /** Returns true if the bean has the named property. */
  public boolean hasProperty(String pPropertyName);

  //-------------------------------------
  /** Returns the names of all properties. */
  public String[] getPropertyNames();

  //-------------------------------------
  /** Returns the descriptor of the named property, or null. */
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName);

  //-------------------------------------
  /** Returns true if the object is a bean this info describes. */
  public boolean isInstance(Object pObj);

  //-------------------------------------
  /**
   * Returns true if every bean the given info describes is also
   * described by this one.
   */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo);
}
