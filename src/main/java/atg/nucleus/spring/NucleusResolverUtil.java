/*
 * Resolves a component name through the current request when one exists, otherwise through the
 * global Nucleus, returning null if neither exists.
 */
package atg.nucleus.spring;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class NucleusResolverUtil
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/spring/NucleusResolverUtil.java#2 $$Change: 651448 $";

  public static Object resolveName(String pName)
  {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

    Object objResult = null;

    if (request != null)
    {
      objResult = request.resolveName(pName);
    }
    else
    {
      // Reached only when there is no current request; the global Nucleus may also be null,
      // leaving the result null.
      Nucleus nucleus = Nucleus.getGlobalNucleus();
      if (nucleus != null)
      {
        objResult = nucleus.resolveName(pName);
      }
    }

    return objResult;
  }
}
