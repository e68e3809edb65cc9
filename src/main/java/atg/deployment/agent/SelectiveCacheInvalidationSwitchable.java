package atg.deployment.agent;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;

/**
 * SelectiveCacheInvalidationSwitchable class implements interface that allows to
 * collect events on backup before switching catalogs.
 *
 *
 */
public interface SelectiveCacheInvalidationSwitchable extends Switchable{
  
  /**
   * Interface fields are implicitly public static final. This interface adds a prepareSwitch
   * overload that takes the events to collect on backup storage before the switch.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/agent/SelectiveCacheInvalidationSwitchable.java#2 $$Change: 651448 $";
  
  /**
   * Collects events on backup storage before going live.
   * @param pEvents - cache invalidation events for the switch.
   * @exception Exception
   *              if any error occurs during the operation.
   */
  void prepareSwitch( SelectiveCacheInvalidationEvent[] pEvents ) throws Exception;
  
  /**
   * @return true if Selective Cache Invalidation is enabled in current storage.
   */
  boolean isSelectiveCacheInvalidationEnabled();
  
}
