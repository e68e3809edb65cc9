/*
 * Declares the single callback that receives ModelChangedEvent notices. Because it extends
 * EventListener, implementations fit Swing-style listener handling, and the event's flag tells
 * whether the model changed.
 */
package atg.dms.patchbay.editor;

import java.util.EventListener;

/**
 * <code>ModelChangedListener</code> specifies an
 * <code>EventListener</code> for <code>ModelChangedEvent</code>
 * objects.
 */
public interface
ModelChangedListener
extends EventListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ModelChangedListener.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  
  public void modelChanged(ModelChangedEvent pEvent);
  
}
