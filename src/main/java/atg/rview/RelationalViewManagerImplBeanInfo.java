/*
 * Supplies bean introspection data for RelationalViewManagerImpl that lists every property the
 * standard Introspector finds, except the one named "connection". The filtered array is built once
 * in a static initializer and shared by all instances. If introspection fails, the array stays
 * null and getPropertyDescriptors returns SimpleBeanInfo's default, which leaves the Introspector
 * to use plain reflection.
 */
package atg.rview;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * A BeanInfo for atg.rview.RelationalViewManagerImpl
 */
public class RelationalViewManagerImplBeanInfo
  extends SimpleBeanInfo
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationalViewManagerImplBeanInfo.java#2 $$Change: 651448 $";

  static PropertyDescriptor[] sDescriptors = null;

  static
  {
    sDescriptors = createPropertyDescriptors();
  }

  static PropertyDescriptor[] createPropertyDescriptors()
  {
    try
    {
      Class cl = RelationalViewManagerImpl.class;

      BeanInfo bi = Introspector.getBeanInfo(cl);
      PropertyDescriptor[] pds = bi.getPropertyDescriptors();

      // Exclude the "connection" property
      Vector v = new Vector();

      for (int i = 0; i < pds.length; i++) {
        PropertyDescriptor pd = pds[i];

        // Only an exact, case-sensitive match on "connection" is dropped; every other descriptor
        // is kept in the order the Introspector returned it.
        if (!"connection".equals(pd.getName())) {
          v.addElement(pd);
        }
      }

      PropertyDescriptor[] ret = new PropertyDescriptor[v.size()];
      v.copyInto(ret);

      return ret;
    }
    catch (IntrospectionException exc)
    {
      exc.printStackTrace();
      
      // Returning null leaves sDescriptors null, which getPropertyDescriptors takes as the signal
      // to defer to the superclass.
      return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    if (sDescriptors == null) {
      return super.getPropertyDescriptors();
    }
    else {
      return sDescriptors;
    }
  }
}
