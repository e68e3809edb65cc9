/*
 * Assigns a named bean property on an object, converting string values through the java.beans
 * property editor for the property's declared type before setting them through DynamicBeans. Any
 * failure, whether the property is missing or the editor or setter rejects the value, is rethrown
 * as an XclException naming the property, object and value.
 */
package atg.xcl;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import org.w3c.dom.Element;

/**
 * This default builder will assign JavaBeans properties.
 * **/
public class DefaultPropertyBuilder
  implements PropertyBuilder
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/DefaultPropertyBuilder.java#2 $$Change: 651448 $";

  public DefaultPropertyBuilder() {
  }

  public void assignProperty(ContextBuilder pBuilder,
			     Object pObject,
			     String pName,
			     Object pValue,
			     Element pElement)
    throws XclException
  {

    try {
       // String values are converted with the property type's editor when one exists.
       if (pValue instanceof String) {
          DynamicPropertyDescriptor dpd = DynamicBeans.getBeanInfo(pObject).getPropertyDescriptor(pName);
          if (dpd != null) {
             PropertyEditor pe = 
                PropertyEditorManager.findEditor(dpd.getPropertyType());
             if (pe != null) {
                pe.setAsText((String) pValue);
                // For example "42" aimed at an int property is parsed by the int editor into an
                // Integer 42, which is what gets stored; the return skips the raw assignment
                // below.
                DynamicBeans.setPropertyValue(pObject, pName, pe.getValue());
                return;
             }
          }
       }
         
       // Reached for non-strings, or when no descriptor or editor exists, so the value is stored
       // unchanged.
       DynamicBeans.setPropertyValue(pObject,
                                     pName,
                                     pValue);
    } catch (PropertyNotFoundException exc) {
       // A missing property is rethrown without printing a stack trace, unlike the other failures
       // below.
       throw new XclException("Unable to assign " + pName +
              " of " + pObject + " = " + pValue + ": " + exc, exc);
    } catch (Exception exc) {
       exc.printStackTrace();
       throw new XclException("Unable to assign " + pName +
              " of " + pObject + " = " + pValue + ": " + exc, exc);
    }
}

}
