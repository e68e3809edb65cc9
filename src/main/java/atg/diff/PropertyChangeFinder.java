package atg.diff;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the difference of two dynamic beans of the same kind (such as
 * repository items: objects whose class has a registered property mapper)
 * property by property, as a {@link PropertyChangeList}.  The values of
 * each readable and writable property are compared with the change finder
 * given (so nested maps, sets and sequences are diffed in turn).  Other
 * objects give null.
 *
 * @version $Id: //product/DAS/Java/atg/diff/PropertyChangeFinder.java $
 */
public class PropertyChangeFinder extends AbstractChangeFinder
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/PropertyChangeFinder.java $";

  //-------------------------------------
  public PropertyChangeFinder() {
  }

  //-------------------------------------
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (pSource == null || pTarget == null || !DynamicBeans.isDynamicBean(pSource.getClass()) ||
        !DynamicBeans.isDynamicBean(pTarget.getClass()))
      return null;
    try {
      return propertyDifferences(pSource, pTarget, pChangeFinder);
    }
    catch (IntrospectionException exc) {
      return null;
    }
  }

  //-------------------------------------
  /**
   * Returns the changes of the writable properties of the source bean
   * that make it like the target (an empty list if there are none).
   */
  public PropertyChangeList propertyDifferences(Object pSource, Object pTarget, ChangeFinder pChangeFinder)
    throws IntrospectionException
  {
    DynamicBeanInfo info = DynamicBeans.getBeanInfo(pSource);
    DynamicBeanInfo targetInfo = DynamicBeans.getBeanInfo(pTarget);
    List changes = new ArrayList();
    DynamicPropertyDescriptor[] pds = info.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (pds[i] == null || !pds[i].isReadable() || !pds[i].isWritable()) continue;
      String name = pds[i].getName();
      if (!targetInfo.hasProperty(name)) continue;
      Object sval;
      Object tval;
      try {
        sval = DynamicBeans.getPropertyValue(pSource, name);
        tval = DynamicBeans.getPropertyValue(pTarget, name);
      }
      catch (PropertyNotFoundException exc) {
        continue;
      }
      Change c = pChangeFinder.difference(sval, tval, pChangeFinder);
      if (c != null && !c.isEmpty())
        changes.add(new PropertyChangeList.PropertyChange(c, name));
    }
    return new PropertyChangeList(changes);
  }
}
