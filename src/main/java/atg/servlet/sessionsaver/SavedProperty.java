package atg.servlet.sessionsaver;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Represents a single property from a component.
 *
 */
public class SavedProperty
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SavedProperty.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Return the name of this property.
   **/
  public String getPropertyName ()
  {
    return mPropertyName;
  }

  /**
   * Set the name of this property.
   **/
  public void setPropertyName (String pPropertyName)
  {
    mPropertyName = pPropertyName;
  }

  /**
   * Return the property descriptor.  Base most of this class off the property descriptor for the
   * property.
   **/
  public PropertyDescriptor getPropertyDescriptor ()
  {
    return mPropertyDescriptor;
  }

  /**
   * Set the property descriptor.
   **/
  public void setPropertyDescriptor (PropertyDescriptor pPropertyDescriptor)
  {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  String mPropertyName;
  PropertyDescriptor mPropertyDescriptor;
  /**
   * These are captured only by the two-argument constructor. The no-argument constructor and
   * setPropertyDescriptor leave them null, and get/setPropertyValue then throw
   * NullPointerException.
   */
  Method mReadMethod, mWriteMethod;

  //-------------------------------------
  
  static Object[] sNoArgs = new Object[0];

  //-------------------------------------
  /**
   * Create an empty <code>SavedProperty</code>.
   **/
  //-------------------------------------
  public SavedProperty ()
  {
  }

  //-------------------------------------
  /**
   * Create an <code>SavedProperty</code> for the property specified by <code>pPropertyName</code>.
   * The descriptor's access methods are used to get and set this property.
   **/
  //-------------------------------------
  public SavedProperty (String pPropertyName, PropertyDescriptor pDescriptor)
  {
    setPropertyName (pPropertyName);
    setPropertyDescriptor (pDescriptor);
    // PropertyDescriptor returns null for a missing accessor. A write-only property therefore
    // cannot be read here, and a read-only one cannot be restored.
    mReadMethod = pDescriptor.getReadMethod ();
    mWriteMethod = pDescriptor.getWriteMethod ();
  }

  //-------------------------------------
  /**
   * Return this property's value from the given object.
   **/
  //-------------------------------------
  public Object getPropertyValue (Object pObject)
       throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    // This calls the zero-argument getter. Anything the getter throws arrives wrapped in
    // InvocationTargetException.
    return (mReadMethod.invoke (pObject, sNoArgs));
  }

  //-------------------------------------
  /**
   * Restore this properties value.
   *
   * @param pObject the object to restore the properties value in.
   * @param pValue  the value to restore.
   **/
  //-------------------------------------
  public void setPropertyValue (Object pObject, Object pValue)
       throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    // pValue must fit the setter's parameter type. Reflection unwraps boxed primitives; a mismatch
    // throws IllegalArgumentException.
    mWriteMethod.invoke (pObject, pValue);
  }
}
