package atg.naming;

import java.util.EventListener;

/**
 * A NameContextPreBindingListener
 */
public interface NameContextPreBindingListener 
  extends EventListener
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextPreBindingListener.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Notification that this NameContextPreBindingListener is about to be
   * bound following a call to putElement.
   */
  void nameContextElementPreBound(NameContextBindingEvent ev);

  //---------------------------------------------------------------------------
  /**
   * Notification that this NameContextPreBindingListener is about to
   * be unbound following a call to removeElement.
   */
  void nameContextElementPreUnbound(NameContextBindingEvent ev);

}
