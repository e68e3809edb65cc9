package atg.naming;

/**
 * NameContexts that implement this interface send notifications when
 * Bindables are bound to or unbound from them.
 */
public interface NameContextBindingEventSource
    extends NameContext
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextBindingEventSource.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // NameContextBindingEventSource methods........................

  /**
   * Registers a listener for bind and unbind events.
   */
  void addNameContextBindingListener(NameContextBindingListener l);

  /**
   * Unregisters a listener.  There is no requirement for the listener
   * previously have been registered.
   */
  void removeNameContextBindingListener(NameContextBindingListener l);

}
