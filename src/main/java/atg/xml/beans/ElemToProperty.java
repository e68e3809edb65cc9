package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * This is a base class used to associate an element in an XML document with 
 * a bean property name.
 */
public class ElemToProperty {
  public static String CLASS_VERSION
    = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemToProperty.java#2 $$Change: 651448 $";

  //-----------------------------------
  // member variables
  //-----------------------------------

  /**
   * The name of the XML element tag corresponding to the bean property.
   */
  String mElementName;

  /**
   * The name of the bean property.
   */
  String mPropertyName;

  /**
   * Maps this property to a number.  Used for properties that have the
   * same name as other properties.
   */
  int mPropertyNumber = 0;

  /**
   * Set to true if the property name is the same as the name of
   * one of this element handler's other properties.
   */
  boolean mSameAsAnotherProperty;

  /**
   * Reference to method for reading the property.
   */
  Method mReadMethod;

  /**
   * Reference to method for writing the property.
   */
  Method mWriteMethod;

  /**
   * Reference to the class of the property.
   */
  Class mPropertyClass;

  /**
   * Reference to the class of the bean which contains the property.
   */
  Class mBeanClass;

  /**
   * If true, the bean class implements the ParentableBean interface.
   */
  boolean mParentableClass;

  //-----------------------------------
  //  properties
  //-----------------------------------

  /**
   * Name of the corresponding XML element tag.
   */
  public String getElementName() { 
    return mElementName;
  }

  /**
   * The name of the bean property.
   */
  public String getPropertyName() { 
    return mPropertyName;
  }

  /**
   * Property number
   */
  public int getPropertyNumber() { 
    return mPropertyNumber;
  }

  public void setPropertyNumber(int pPropertyNumber) { 
    mPropertyNumber = pPropertyNumber;
  }

  /**
   * A property has the same name as another property in the enclosing
   * element handler.
   */
  public boolean getSameAsAnotherProperty() { 
    return mSameAsAnotherProperty;
  }

  public void setSameAsAnotherProperty(boolean pSameAsAnotherProperty) { 
    mSameAsAnotherProperty = pSameAsAnotherProperty;
  }

  /**
   * Method for reading the property.
   */
  public Method getReadMethod() { return mReadMethod; } 
  public void setReadMethod(Method pReadMethod) {
    mReadMethod = pReadMethod;
  }

  /**
   * Method for writing the property.
   */
  public Method getWriteMethod() { return mWriteMethod; } 
  public void setWriteMethod(Method pWriteMethod) {
    mWriteMethod = pWriteMethod;
  }

  /**
   * Class of the property.
   */
  public Class getPropertyClass() { return mPropertyClass; } 
  public void setPropertyClass(Class pPropertyClass) {
    mPropertyClass = pPropertyClass;
  }

  /**
   * Class which contains the property.
   */
  public Class getBeanClass() { return mBeanClass; } 
  public void setBeanClass(Class pBeanClass) {
    mBeanClass = pBeanClass;
  }

  /**
   * If true, the bean class implements the ParentableBean interface.
   */
  public boolean isParentable () { return mParentableClass; }

  //-----------------------------------
  //  methods
  //-----------------------------------

  /**
   * This method takes the name of an XML tag and the corresponding bean
   * property name.
   */
  public ElemToProperty(String pElementName,
                        String pPropertyName) {
    // Only the names are stored here. The methods and classes stay null until initialize runs, so
    // the property methods below must not be called before it.
    mElementName = pElementName;
    mPropertyName = pPropertyName;
  }

  //-------------------------------------
  /**
   * Initialize the elem to property, reads in the property read and write
   * methods.
   */
  void initialize(ElemToBean pElemToBean,
                  Class pBeanClass,
                  Dictionary pPropertyDescriptors)
    throws IntrospectionException {
    // The bean class and the parentable flag are set before any check, so they stay set even when
    // this throws. The property must exist and be both readable and writable, or an
    // IntrospectionException names the reason.
    mBeanClass = pBeanClass;
    mParentableClass = ParentableBean.class.isAssignableFrom(pBeanClass);
    PropertyDescriptor pd = (PropertyDescriptor) pPropertyDescriptors.get (mPropertyName);

    if (pd == null)
      throw new IntrospectionException (MessageFormat.format (Constants.NO_SUCH_PROPERTY, 
                                                              pBeanClass.getName(),
                                                              mPropertyName));
    mPropertyClass = pd.getPropertyType();
    mReadMethod = pd.getReadMethod();

    if (mReadMethod == null)
      throw new IntrospectionException (MessageFormat.format (Constants.PROPERTY_NOT_READABLE, 
                                                              mPropertyName,
                                                              pBeanClass.getName()));
    mWriteMethod = pd.getWriteMethod();

    if (mWriteMethod == null)
      throw new IntrospectionException (MessageFormat.format (Constants.PROPERTY_NOT_WRITEABLE, 
                                                              mPropertyName,
                                                              pBeanClass.getName()));
  }

  //-------------------------------------
  /**
   * @return true if this property is an array.
   */
  boolean isArrayProperty() {
    // mPropertyClass is null before initialize, which makes this throw NullPointerException.
    return mPropertyClass.isArray();
  }

  //-------------------------------------
  /**
   * @return true if this property is a primitive (such as "void").
   */
  boolean isPrimitiveProperty() {
    return mPropertyClass.isPrimitive();
  }

  //-------------------------------------
  /**
   * Assign the given property value to the property on the given bean.
   */
  void assignPropertyValue(Object pBean,
                           Object pPropertyValue) throws SAXException {
    Object val = pPropertyValue;

    // For an array property a Vector is turned into an array; an array, such as the int[] an
    // ElemToAtom reads, is assigned as it is.
    if (isArrayProperty() && pPropertyValue instanceof Vector) {
      // In the case we're assigning a value to an array property, the
      // parser assigned it to a Vector.  Create an appropriate array.
      Vector v = (Vector) pPropertyValue;
      // The cast to Object[] holds only for a reference component type, so the property's element
      // type must not be primitive.
      Object[] arrval =
        (Object[]) Array.newInstance(mPropertyClass.getComponentType(), v.size());
      // For example, a Vector of 3 Strings becomes a String[3] for a String[] property. An element
      // of the wrong type throws ArrayStoreException.
      v.copyInto (arrval);
      val = arrval;

      // Check if the bean class is a ParentableBean; if so, we need to give
      // each of the objects in the array a pointer to the parent.
      if (mParentableClass && arrval.length > 0) {
        // pBean must itself be a ParentableBean here, because the flag was computed from the bean
        // class given to initialize.
        ParentableBean parentBean = (ParentableBean) pBean;
        // Elements that do not implement ParentableBean are left without a parent.
        for (int i=0; i < arrval.length; i++)
          if (arrval[i] instanceof ParentableBean)
            ((ParentableBean)arrval[i]).setParentBean(parentBean);
      }
    }
    else
      // Check if a ParentableBean was assigned a parent
      if (mParentableClass && pPropertyValue instanceof ParentableBean) {
        ((ParentableBean)pPropertyValue).setParentBean((ParentableBean)pBean);
      }

    // If it's a primitive whose value is null, don't try to assign it.
    if (! isPrimitiveProperty() || pPropertyValue != null) {
      // Assign the value to the property on the bean.  A single object
      // parameter is always wrapped in an argument array.
      Object[] args = {val};

      // Reflection unboxes wrappers for primitive parameters, and a null would fail there. The
      // check above skips that case and leaves the bean's current value. A null for an object
      // property is passed on and clears it.
      try {
        mWriteMethod.invoke (pBean, args);
      }
      catch (IllegalAccessException exc) {
        // All three reflective failures give the same message. It carries only the exception's
        // string form, so the original exception is not chained.
        throw new SAXException (MessageFormat.format (Constants.CANT_SET_PROPERTY,
                                                      mPropertyName,
                                                      mBeanClass.getName(),
                                                      ""+val,
                                                      ""+exc));
      }
      catch (IllegalArgumentException exc) {
        throw new SAXException (MessageFormat.format (Constants.CANT_SET_PROPERTY,
                                                      mPropertyName,
                                                      mBeanClass.getName(),
                                                      ""+val,
                                                      ""+exc));
      }
      catch (InvocationTargetException exc) {
        throw new SAXException (MessageFormat.format (Constants.CANT_SET_PROPERTY,
                                                      mPropertyName,
                                                      mBeanClass.getName(),
                                                      ""+val,
                                                      ""+exc));
      }
    }
  }
}
