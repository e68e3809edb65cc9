/*
 * Maps value classes to PropertyValueFormatter objects and picks one for a given value. The
 * constructor fills the table with the defaults, addFormatter can add or replace entries
 * afterwards, and getFormatter looks a value up by its exact runtime class, with separate handling
 * for null and for arrays.
 */
package atg.nucleus;

import atg.core.util.OrderedProperties;
import atg.xml.XMLFile;
import atg.xml.XMLFilePropertyValueFormatter;

import java.io.File;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Factory for PropertyValueFormatter objects.
 */

public class PropertyValueFormatters
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyValueFormatters.java#2 $$Change: 651448 $";

  /**
   * Keyed by Class and matched by exact class equality, so a subclass of a registered type finds
   * no entry.
   */
  Dictionary mFormatters;

  PropertyValueFormatter mNullFormatter;
  PropertyValueFormatter mArrayFormatter;

  public PropertyValueFormatters()
  {
    mFormatters = new Hashtable();
    mNullFormatter = new NullPropertyValueFormatter();
    mArrayFormatter = new ArrayPropertyValueFormatter();

    addDefaultFormatters();
  }

  /**
   * Returns null for a non-array value whose exact class has no entry. For String[], the String
   * entry is found and wrapped in a new ArrayPropertyValueFormatter on each call; for int[] there
   * is no int entry (only Integer), so the shared generic array formatter is used.
   */
  public PropertyValueFormatter getFormatter(Object pValue)
  {
    if (pValue == null)
      return mNullFormatter;

    PropertyValueFormatter ret;

    ret = (PropertyValueFormatter)mFormatters.get(pValue.getClass());
    if (ret == null) {
      Class cl = pValue.getClass();
      if (cl.isArray()) {
        PropertyValueFormatter elemFormatter =
          (PropertyValueFormatter)mFormatters.get(cl.getComponentType());
        if (elemFormatter == null)
          ret = mArrayFormatter;
        else
          ret = new ArrayPropertyValueFormatter(elemFormatter);
      }
    }

    return ret;
  }

  /**
   * Replaces any formatter already registered for the same class; Hashtable throws
   * NullPointerException on a null class or formatter.
   */
  public void addFormatter(Class pClass, PropertyValueFormatter pFormatter)
  {
    mFormatters.put(pClass, pFormatter);
  }

  void addDefaultFormatters()
  {
    addFormatter(Byte.class, new StringPropertyValueFormatter());
    addFormatter(Boolean.class, new StringPropertyValueFormatter());
    addFormatter(Character.class, new StringPropertyValueFormatter());
    addFormatter(Short.class, new StringPropertyValueFormatter());
    addFormatter(Integer.class, new StringPropertyValueFormatter());
    addFormatter(Long.class, new StringPropertyValueFormatter());
    addFormatter(Float.class, new StringPropertyValueFormatter());
    addFormatter(Double.class, new StringPropertyValueFormatter());
    addFormatter(String.class, new StringPropertyValueFormatter());
    addFormatter(File.class, new FilePropertyValueFormatter());
    addFormatter(Date.class, new StringPropertyValueFormatter());
    addFormatter(Class.class, new ClassPropertyValueFormatter());
    addFormatter(Dictionary.class, new DictionaryPropertyValueFormatter());
    addFormatter(Hashtable.class, new DictionaryPropertyValueFormatter());
    addFormatter(Properties.class, new DictionaryPropertyValueFormatter());
    addFormatter(OrderedProperties.class, new DictionaryPropertyValueFormatter());
    addFormatter(ServiceMap.class, new DictionaryPropertyValueFormatter());
    addFormatter(XMLFile.class, new XMLFilePropertyValueFormatter());
  }
}
