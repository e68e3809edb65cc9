/*
 * Empty marker type; a proxy target that is an instance of it counts as deleted in ProxyCallback.
 */
package atg.service.proxy.multitarget;

import atg.nucleus.HiddenComponent;

public class RemovedService
  implements HiddenComponent
{
  @SuppressWarnings("hiding")
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/proxy/multitarget/RemovedService.java#2 $$Change: 651448 $";
}
