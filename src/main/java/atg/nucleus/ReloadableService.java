package atg.nucleus;

/**
 * An interface for services that can reload their state from a backing store.
 */

public interface ReloadableService
{
  /**
   * Implicitly public static final as an interface field, and inherited by every implementing
   * service.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ReloadableService.java#2 $$Change: 651448 $";

  /**
   * Reload state from backing store.  Calling reload on a given component
   * should be functionally equivalent to stopping the component, flushing
   * all state, and restarting the component.
   */
  public void reload()
    throws atg.nucleus.ServiceException;
}
