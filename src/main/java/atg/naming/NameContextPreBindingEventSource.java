package atg.naming;

/**
 * NameContexts that implement this interface send notifications when
 * Bindables are bound to or unbound from them.
 */
public interface NameContextPreBindingEventSource
    extends NameContext
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextPreBindingEventSource.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // NameContextPreBindingEventSource methods........................

  /**
   * Registers a listener for prebind and preunbind events.
   */
  void addNameContextPreBindingListener(NameContextPreBindingListener l);

  /**
   * Unregisters a listener.  There is no requirement for the listener
   * previously have been registered.
   */
  void removeNameContextPreBindingListener(NameContextPreBindingListener l);

}
