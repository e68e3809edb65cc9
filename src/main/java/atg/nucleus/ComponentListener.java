package atg.nucleus;

/**
 *   Registered on a component registry (via <I>addComponentListener</I>, this receives
 * events as components are added and removed to the registry.  The componentDeactivated
 * event is sent just before <I>doStopService</I> is called.  The componentActivated
 * event is sent just after <I>doStartService</I> returns (and when any new component
 * is added)
 *
 */
public interface ComponentListener {

  /**
   * Class version string.
   */
    static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ComponentListener.java#2 $$Change: 651448 $";

  /**
   *  Called for each component when a componentRegistry registers or
   *  reregisters a component.  When there is no sub-classing also called for
   *  all child components of a newly added component.
   */
  public void componentActivated(ComponentEvent pEvent);


  /**
   *  Called for each component when a componentRegistry de-registers a component.  When there
   * is no sub-classing also called for all child components of a name context being
   * removed.
   */
  public void componentDeactivated(ComponentEvent pEvent);

}
