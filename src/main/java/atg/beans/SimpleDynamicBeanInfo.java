package atg.beans;

import java.io.Serializable;

/**
 * This is a simple implementation of DynamicBeanInfo.
 **/
public class SimpleDynamicBeanInfo
implements DynamicBeanInfo, Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String 
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/SimpleDynamicBeanInfo.java#2 $$Change: 651448 $";
  static final long serialVersionUID = -410573203239072361L;

  //-------------------------------------
  /**
   * This method would return the bean descriptor for this dynamic
   * bean info instance.
   *
   * @return the bean descriptor for this dynamic bean info instance.
   **/
  public DynamicBeanDescriptor getBeanDescriptor ()
  {
    // Returns null, as does every accessor here. A subclass that describes real properties
    // overrides them.
    return null;
  }  

  //-------------------------------------
  /**
   * This method would return an array of the instance's property
   * descriptors.
   *
   * @return an array of the instance's property descriptors.
   **/
  public DynamicPropertyDescriptor[] getPropertyDescriptors ()
  {
    return null;
  }  

  //-------------------------------------
  /**
   * Determines whether this bean has a property by this name or not.
   *
   * @param pPropertyName is the name of the property to chek for.
   * @return true if this dynamic bean info instance describes a bean
   * that has a property with the name specified, false otherwise.
   **/
  public boolean hasProperty (String pPropertyName)
  {
    // This builds on getPropertyNames, so a subclass that overrides only that method gets a
    // working hasProperty. The match is exact-case and linear. A null name returns false, and a
    // null element in the names array throws NullPointerException.
    String[] names = getPropertyNames ();

    if (names != null) {

      for (int i = 0; i < names.length; i++) {

        if (names[i].equals (pPropertyName))
          return true;
      } 
    }     

    return false;
  } 

  //-------------------------------------
  /**
   * This method would return the list of property names that this
   * bean info object knows about.
   *
   * @return the list of property names that this bean info object
   * knows about.
   **/
  public String[] getPropertyNames ()
  {
    return null;
  }

  //-------------------------------------
  /**
   * This method would return the property descriptor for the property
   * name specified.
   *
   * @param pPropertyName The name of the property of interest.
   * @return The property descriptor.
   **/
  public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
  {
    return null;
  }

  //-------------------------------------
  /**
   * This implementation always returns false.
   *
   * @param pObj is the object to check to see if it's got the same
   * methods as us.
   * @return the results of this is instance metaphore.
   **/
  public boolean isInstance (Object pObj)
  {
    // Never matches any object, including null.
    return false;
  } // isInstance

  //-------------------------------------
  /**
   * This returns the same smiley face that we use for the comparison
   * metaphore. Basically, in order for two instances of this class to
   * be equal, they must be the exact same instance.
   *
   * @param pDynamicBeanInfo the dynamic bean info to compare to us.
   * @return the results of this == that metaphor. Both instances must
   * be the same reference for this solution to work.
   **/
  public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo)
  {
    // Identity only: two separately made instances never count as the same.
    if (pDynamicBeanInfo == this) 
      return true;
    else 
      return false;
  } 

} // class SimpleDynamicBeanInfo
