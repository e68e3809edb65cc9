/*
 * Resolves property names on a DynamoHttpServletRequest for the dynamic-bean layer. A read first
 * looks for a readable JavaBean property of the configured request class, then a request
 * parameter, then a request attribute. A write always becomes a request parameter, and the bean
 * info lists only parameter names. The only shared state is the request class given to the
 * constructor.
 */
package atg.servlet;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.beans.SimpleDynamicBeanInfo;

/**
 * Makes a request a dynamic bean: a property name is first a bean
 * property of the request class, then a request parameter, then a request
 * attribute.  Setting a property sets a request parameter.
 */
public class RequestPropertyMapper implements DynamicPropertyMapper
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/RequestPropertyMapper.java#1 $$Change: 651448 $";

  Class mRequestClass;

  public RequestPropertyMapper(Class pRequestClass) {
    mRequestClass = pRequestClass;
  }

  /**
   * Introspects on every call and matches the exact name among properties that have a getter. An
   * IntrospectionException is treated like "no such property", so the caller falls back to
   * parameters.
   */
  PropertyDescriptor findProperty(String pName) {
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(mRequestClass).getPropertyDescriptors())
        if (pd.getName().equals(pName) && pd.getReadMethod() != null)
          return pd;
    }
    catch (IntrospectionException e) {
    }
    return null;
  }

  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    DynamoHttpServletRequest req = (DynamoHttpServletRequest) pBean;
    PropertyDescriptor pd = findProperty(pPropertyName);
    if (pd != null) {
      try {
        // A failing getter is reported as PropertyNotFoundException rather than falling back to
        // parameters or attributes.
        return pd.getReadMethod().invoke(req);
      }
      catch (Exception e) {
        throw new PropertyNotFoundException("can't read " + pPropertyName + ": " + e);
      }
    }
    // A non-null parameter hides an attribute of the same name. If both are absent, the result is
    // null, not an exception.
    Object v = req.getObjectParameter(pPropertyName);
    if (v == null)
      v = req.getAttribute(pPropertyName);
    return v;
  }

  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    ((DynamoHttpServletRequest) pBean).setParameter(pPropertyName, pValue);
  }

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    final DynamoHttpServletRequest req = (DynamoHttpServletRequest) pBean;
    return new SimpleDynamicBeanInfo() {
      // Lists parameter names only, so bean properties and attributes can be read but are not
      // advertised.
      public String[] getPropertyNames() {
        List<String> names = new ArrayList<String>();
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); )
          names.add((String) e.nextElement());
        return names.toArray(new String[names.size()]);
      }
    };
  }
}
