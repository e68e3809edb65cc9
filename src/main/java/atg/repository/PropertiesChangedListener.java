package atg.repository;

import java.util.EventListener;

/**
 * Listens for changes to the items of an item descriptor.
 */
public interface PropertiesChangedListener extends EventListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/PropertiesChangedListener.java#2 $$Change: 651448 $";

  /**
   * Called when items of the item descriptor are updated, deleted,
   * inserted or invalidated in the cache.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent);
}
