/*
 * Converts between a bean and an element with one child element per mapped property. The
 * constructor introspects the bean class once, initializes every ElemToProperty and
 * AttributeToProperty against its property descriptors, and flags entries that share a property
 * name. processTag creates the bean, assigns attributes, then assigns child values, collecting the
 * values of array properties into lists that are assigned after all children are seen. printTag
 * does the reverse: it reads each property once and asks the tag processor's handlers to print
 * each value as a child element.
 */
package atg.xml.beans;

import atg.xml.ParsedTag;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Handles an element that stands for a bean: a new instance of the bean
 * class gets its properties from the element's child elements (through
 * ElemToProperty) and attributes (through AttributeToProperty). A child
 * element mapped to an array property may repeat.
 */
public class ElemToBean
  extends ElemHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ElemToBean.java#2 $$Change: 651448 $";

  Class mBeanClass;
  ElemToProperty[] mProperties;
  AttributeToProperty[] mAttributes;

  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pProperties)
    throws IntrospectionException
  {
    this(pElementName, pBeanClass, pProperties, null);
  }

  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pProperties,
                    AttributeToProperty[] pAttributes)
    throws IntrospectionException
  {
    super(pElementName);
    mBeanClass = pBeanClass;
    mProperties = (pProperties == null) ? new ElemToProperty[0] : pProperties;
    mAttributes = (pAttributes == null) ? new AttributeToProperty[0] : pAttributes;

    BeanInfo info = Introspector.getBeanInfo(pBeanClass);
    PropertyDescriptor[] pds = info.getPropertyDescriptors();
    Dictionary byName = new Hashtable();
    for (int i = 0; i < pds.length; i++)
      byName.put(pds[i].getName(), pds[i]);
    for (int i = 0; i < mProperties.length; i++) {
      mProperties[i].initialize(this, pBeanClass, byName);
      // Each pair of entries naming the same property is flagged on both sides, and the later
      // entry takes the earlier one's number; for example, elements <a> and <b> both mapped to
      // "items" are flagged when i is 1 and j is 0.
      for (int j = 0; j < i; j++)
        if (mProperties[j].getPropertyName().equals(mProperties[i].getPropertyName())) {
          mProperties[i].setSameAsAnotherProperty(true);
          mProperties[j].setSameAsAnotherProperty(true);
          mProperties[i].setPropertyNumber(mProperties[j].getPropertyNumber());
        }
    }
    for (int i = 0; i < mAttributes.length; i++)
      mAttributes[i].initialize(pBeanClass, byName);
  }

  public Class getBeanClass() { return mBeanClass; }

  protected boolean canPrint(Object pValue)
  {
    return pValue != null && pValue.getClass() == mBeanClass;
  }

  //-------------------------------------
  protected Object processTag(ParsedTag pParsedTag) throws SAXException
  {
    Object bean;
    try {
      // The bean class needs an accessible no-argument constructor; any failure is reported as
      // CANT_CREATE_BEAN.
      bean = mBeanClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new SAXException(MessageFormat.format(Constants.CANT_CREATE_BEAN, mBeanClass.getName(), "" + exc));
    }
    // Attributes are set before child elements, so a child mapped to the same property calls its
    // setter later and wins.
    for (int i = 0; i < mAttributes.length; i++) {
      String val = pParsedTag.getAttributeValue(mAttributes[i].getAttributeName());
      if (val != null)
        mAttributes[i].assign(bean, val);
    }

    // values of array properties are collected first, by property name
    Hashtable arrays = new Hashtable();
    Vector contents = pParsedTag.getContents();
    for (int i = 0; i < contents.size(); i++) {
      Object obj = contents.elementAt(i);
      // Text and comments are skipped; only the ParsedElement wrappers made by
      // ElemHandlerTagProcessor.processTag carry child values.
      if (!(obj instanceof ParsedElement))
        continue;
      ParsedElement elem = (ParsedElement)obj;
      ElemToProperty prop = getProperty(elem.getElementName());
      // Children with no mapping, or whose handler returned null, are ignored without error.
      if (prop == null || elem.getValue() == null)
        continue;
      Object val = elem.getValue();
      // A String is converted to the property type, or for an array property to its component
      // type; for example "5" for an int[] property becomes Integer 5 in the list.
      if (val instanceof String && prop.getPropertyClass() != String.class &&
          !(prop.isArrayProperty() && prop.getPropertyClass().getComponentType() == String.class))
        val = convert((String)val, prop.isArrayProperty() ?
                      prop.getPropertyClass().getComponentType() : prop.getPropertyClass());
      // A value that is already an array is assigned directly, while single values for an array
      // property are gathered.
      if (prop.isArrayProperty() && !val.getClass().isArray()) {
        Vector v = (Vector)arrays.get(prop);
        if (v == null) {
          v = new Vector();
          // Putting the same list under every entry with this property name makes <a> and <b>
          // children append to one list, in document order.
          arrays.put(prop, v);
          // elements mapped to the same property share one list
          for (int j = 0; j < mProperties.length; j++)
            if (mProperties[j] != prop && mProperties[j].getPropertyName().equals(prop.getPropertyName()))
              arrays.put(mProperties[j], v);
        }
        v.addElement(val);
      }
      else
        prop.assignPropertyValue(bean, val);
    }
    // Entries sharing a property hold the same list, so the property name is recorded to assign it
    // only once.
    Vector done = new Vector();
    for (int i = 0; i < mProperties.length; i++) {
      Vector v = (Vector)arrays.get(mProperties[i]);
      if (v != null && !done.contains(mProperties[i].getPropertyName())) {
        done.addElement(mProperties[i].getPropertyName());
        mProperties[i].assignPropertyValue(bean, v);
      }
    }
    return bean;
  }

  /**
   * The first entry with the given element name wins.
   */
  ElemToProperty getProperty(String pElementName)
  {
    for (int i = 0; i < mProperties.length; i++)
      if (mProperties[i].getElementName().equals(pElementName))
        return mProperties[i];
    return null;
  }

  //-------------------------------------
  protected Object printTag(Object pValue, ElemHandlerTagProcessor pProcessor)
    throws SAXException
  {
    ParsedTag ret = pProcessor.createEmptyParsedTag(mElementName);
    for (int i = 0; i < mAttributes.length; i++) {
      // A null from read, for an unreadable property, a null value or a getter failure, omits the
      // attribute.
      String val = mAttributes[i].read(pValue);
      if (val != null)
        ret.setAttributeValue(mAttributes[i].getAttributeName(), val);
    }
    Vector printed = new Vector();
    for (int i = 0; i < mProperties.length; i++) {
      ElemToProperty prop = mProperties[i];
      // A property shared by several elements is read and printed once, by its first entry.
      if (printed.contains(prop.getPropertyName()))
        continue;
      printed.addElement(prop.getPropertyName());
      Object val;
      try {
        val = prop.getReadMethod().invoke(pValue, new Object[0]);
      }
      catch (Exception exc) {
        throw new SAXException(exc.toString());
      }
      if (val == null)
        continue;
      // An object array gives one child per element, so String[]{"x","y"} gives two children; a
      // primitive array stays whole as one child.
      Object[] vals = (val.getClass().isArray() && !val.getClass().getComponentType().isPrimitive()) ?
        (Object[])val : new Object[] { val };
      for (int j = 0; j < vals.length; j++) {
        ElemToProperty p = prop;
        // of elements sharing a property, the one whose handler prints the value
        if (prop.getSameAsAnotherProperty()) {
          for (int k = 0; k < mProperties.length; k++) {
            ElemHandler h = pProcessor.getElemHandler(mProperties[k].getElementName());
            if (mProperties[k].getPropertyName().equals(prop.getPropertyName()) &&
                h != null && h.canPrint(vals[j])) {
              p = mProperties[k];
              break;
            }
          }
        }
        // getElemHandler falls back to the default handler, so null here means neither a named nor
        // a default handler exists.
        ElemHandler handler = pProcessor.getElemHandler(p.getElementName());
        if (handler == null)
          throw new SAXException(MessageFormat.format(Constants.NO_HANDLER, p.getElementName()));
        Object child = handler.printTag(vals[j], pProcessor);
        // A handler may return null, and that value then prints no child.
        if (child != null)
          ret.addContentElement(child);
      }
    }
    return ret;
  }
}
