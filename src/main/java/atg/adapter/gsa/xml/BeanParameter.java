package atg.adapter.gsa.xml;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.Nucleus;

/**
 * A parameter of an RQL filter given as a Nucleus component property
 * ("/path/to/Component.property"): its value is read each time the filter is run.
 */
public class BeanParameter
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/xml/BeanParameter.java#2 $$Change: 651448 $";

  String mComponentPath;
  String mPropertyPath;

  /**
   * @param pBeanProperty the component path and property path, separated by the first '.' after
   * the last '/'
   */
  public BeanParameter(String pBeanProperty) {
    int slash = pBeanProperty.lastIndexOf('/');
    int dot = pBeanProperty.indexOf('.', slash + 1);
    mComponentPath = (dot < 0) ? pBeanProperty : pBeanProperty.substring(0, dot);
    mPropertyPath = (dot < 0) ? null : pBeanProperty.substring(dot + 1);
  }

  /** the current value of the property */
  public Object getValue() throws PropertyNotFoundException {
    Nucleus n = Nucleus.getGlobalNucleus();
    Object bean = (n == null) ? null : n.resolveName(mComponentPath);
    if (bean == null)
      throw new PropertyNotFoundException("no component " + mComponentPath);
    return (mPropertyPath == null) ? bean : DynamicBeans.getSubPropertyValue(bean, mPropertyPath);
  }

  public String toString() {
    return mComponentPath + (mPropertyPath == null ? "" : "." + mPropertyPath);
  }
}
