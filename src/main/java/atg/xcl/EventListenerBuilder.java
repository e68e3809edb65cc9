/*
 * Registers a value as a listener on a bean by finding, through standard JavaBeans introspection,
 * each event set whose name equals the property name and calling its add-listener method with the
 * value.
 */
package atg.xcl;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * This property builder will add XclInvocations to a JavaBean's
 * event listeners.
 * **/
public class EventListenerBuilder
  implements PropertyBuilder
{
/**
 * CLASS VERSION.
 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/EventListenerBuilder.java#2 $$Change: 651448 $";

  public EventListenerBuilder() {
  }

  public void assignProperty(ContextBuilder pBuilder,
			     Object pObject,
			     String pName,
			     Object pValue,
			     Element pElement)
    throws XclException
  {
    try {
      // Uses ordinary JavaBeans introspection to find the EventSetDescriptor
      BeanInfo bi =
	Introspector.getBeanInfo(pObject.getClass());
      EventSetDescriptor es[] =
	bi.getEventSetDescriptors();

      for (int i = 0; i < es.length; i++) {
	EventSetDescriptor desc = es[i];

	// Every matching event set is handled; if none matches, the call returns without adding
	// anything or throwing.
	if (desc.getName().equals(pName)) {
	  Method m =
	    desc.getAddListenerMethod();

	  if (m != null) {
            m.invoke(pObject, new Object[] { pValue });
          } else {
	    throw new XclException("No addListener method found for event " + pName);
          }
	}
      }
    } catch (Throwable exc) {
      // Every failure, including the XclException raised above and an argument of the wrong
      // listener type, leaves as a new XclException with this message and the original as cause.
      throw new XclException("Unable to add listener for event " + pName, exc);
    }
  }
}
