/*
 * Maps one XML attribute onto one bean property. ElemToBean must call initialize first, passing
 * the class's PropertyDescriptors keyed by property name; that call caches the property type and
 * its read and write methods. After that, assign converts the attribute text to the property type
 * through ElemHandler.convert and calls the setter when parsing, and read calls the getter and
 * renders its value as attribute text when printing.
 */
package atg.xml.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Dictionary;

import org.xml.sax.SAXException;

/**
 * Associates an attribute of an XML element with a bean property.
 */
public class AttributeToProperty
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/AttributeToProperty.java#2 $$Change: 651448 $";

  String mAttributeName;
  String mPropertyName;
  Class mPropertyClass;
  Method mReadMethod;
  Method mWriteMethod;

  public AttributeToProperty(String pAttributeName, String pPropertyName)
  {
    mAttributeName = pAttributeName;
    mPropertyName = pPropertyName;
  }

  public String getAttributeName() { return mAttributeName; }
  public String getPropertyName() { return mPropertyName; }

  void initialize(Class pBeanClass, Dictionary pPropertyDescriptors)
    throws IntrospectionException
  {
    // A name missing from the dictionary fails when the mapping is built rather than on each
    // parse.
    PropertyDescriptor pd = (PropertyDescriptor)pPropertyDescriptors.get(mPropertyName);
    if (pd == null)
      throw new IntrospectionException(MessageFormat.format(Constants.NO_SUCH_PROPERTY,
                                                            pBeanClass.getName(), mPropertyName));
    mPropertyClass = pd.getPropertyType();
    mReadMethod = pd.getReadMethod();
    mWriteMethod = pd.getWriteMethod();
    // Only a setter is required; a missing getter leaves mReadMethod null, and read then returns
    // null.
    if (mWriteMethod == null)
      throw new IntrospectionException(MessageFormat.format(Constants.PROPERTY_NOT_WRITEABLE,
                                                            mPropertyName, pBeanClass.getName()));
  }

  /** Sets the property from the attribute's string value */
  void assign(Object pBean, String pValue) throws SAXException
  {
    // A bad value fails inside convert with CANT_CONVERT before the setter is called; for example
    // "12" for an int property gives Integer 12, which reflection unboxes.
    Object val = ElemHandler.convert(pValue, mPropertyClass);
    try {
      mWriteMethod.invoke(pBean, new Object[] { val });
    }
    catch (Exception exc) {
      throw new SAXException(MessageFormat.format(Constants.CANT_SET_PROPERTY, mPropertyName,
                                                  pBean.getClass().getName(), pValue, "" + exc));
    }
  }

  /** The property's value as an attribute string, or null */
  String read(Object pBean)
  {
    if (mReadMethod == null) return null;
    try {
      Object val = mReadMethod.invoke(pBean, new Object[0]);
      if (val == null) return null;
      // Arrays are joined with commas, which convert splits on when parsing, so int[]{1,2} gives
      // "1,2".
      if (val.getClass().isArray()) return ElemToAtom.arrayToString(val);
      if (val instanceof Class) return ((Class)val).getName();
      return val.toString();
    }
    catch (Exception exc) {
      // Any failure of the getter gives null, so printTag leaves the attribute out instead of
      // failing.
      return null;
    }
  }
}
