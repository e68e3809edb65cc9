package atg.service.jmdns;

import javax.jmdns.ServiceInfo;

//--------------------------------------------------------------------------------
/**
 * A service found through JmDNS (multicast DNS): the properties it
 * announces and the address it runs on.
 **/
public class ServiceInfoable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jmdns/ServiceInfoable.java#2 $$Change: 651448 $";

  ServiceInfo mServiceInfo;

  public ServiceInfoable(ServiceInfo pServiceInfo) {
    mServiceInfo = pServiceInfo;
  }

  public ServiceInfo getServiceInfo() { return mServiceInfo; }

  /** The announced property of the name, or null */
  public String getPropertyString(String pName) {
    return mServiceInfo.getPropertyString(pName);
  }

  /** The address of the host the service runs on */
  public String getHostAddress() {
    String[] addresses = mServiceInfo.getHostAddresses();
    return (addresses == null || addresses.length == 0) ? null : addresses[0];
  }
}
