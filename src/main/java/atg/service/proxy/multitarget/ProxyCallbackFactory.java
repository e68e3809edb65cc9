/*
 * Callback contract a ProxyCallback uses to get the current context key for a name and to have a
 * context's target added lazily; it also supplies logging.
 */
package atg.service.proxy.multitarget;

import atg.nucleus.logging.ApplicationLogging;

public interface ProxyCallbackFactory
  extends ApplicationLogging
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/proxy/multitarget/ProxyCallbackFactory.java#2 $$Change: 651448 $";

  public boolean addProxyTargetIfNeeded(MultiTargetProxy pProxy, Object pParentObject, String pAbsoluteName);

  public String getProxyContextKey(String pAbsoluteName);

}
