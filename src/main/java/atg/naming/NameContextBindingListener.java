package atg.naming;

import java.util.EventListener;

/**
 * A NameContextBindingListener
 */
public interface NameContextBindingListener 
  extends EventListener
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/naming/NameContextBindingListener.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Notification that this NameContextBindingListener has been bound following a
   * call to putElement.
   */
  void nameContextElementBound(NameContextBindingEvent ev);

  //---------------------------------------------------------------------------
  /**
   * Notification that this NameContextBindingListener has been unbound following a
   * call to removeElement.
   */
  void nameContextElementUnbound(NameContextBindingEvent ev);

}
