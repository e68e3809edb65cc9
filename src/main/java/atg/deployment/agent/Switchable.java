package atg.deployment.agent;

/**
 * Stores come back as Object, so callers must cast. The name and store getters describe one live
 * and one staging store. revertPrepareSwitch undoes prepareSwitch, and performSwitch makes the
 * switch.
 */
public interface Switchable {

  /**
   * Implicitly public static final, as every interface field is. Implementers inherit it.
   */
  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/agent/Switchable.java#2 $$Change: 651448 $";

  /**
   * Gets list of storage names defined in current Switchable component.
   */
  String[] getDataStoreNames();
  
  /**
   * Gets list of Storage objects defined in current Switchable component.
   */
  Object[] getDataStores();
  
  /**
   * Provides name of live storage defined in Switchable component.
   * @return  name of live data store
   */
  String getLiveDataStoreName();
  
  /**
   * Provides live data storage defined in Switchable component.
   * @return  live data store object
   */
  Object getLiveDataStore();
  
  /**
   * Provides name of staging storage defined in Switchable component.
   * @return  name of staging data store
   */
  String getStagingDataStoreName();
  
  /**
   * Provides staging data storage defined in Switchable component.
   * @return  staging data store object
   */
  Object getStagingDataStore();
  
  /**
   * Calls prepare switch on staging.
   *  
   * @throws Exception
   */
  void prepareSwitch() throws Exception;

  /**
   * Calls revert prepare switch on staging.
   * 
   * @throws Exception
   */
  void revertPrepareSwitch() throws Exception;
  
  /**
   * Performs the switch.
   * @throws Exception
   */
  void performSwitch() throws Exception;
}
