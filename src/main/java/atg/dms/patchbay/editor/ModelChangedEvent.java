package atg.dms.patchbay.editor;

import java.util.EventObject;

/**
 * <code>ModelChangedEvent</code> is a subclass of
 * <code>java.util.EventObject</code> which signals whether the
 * patch bay model has changed.
 */
public class
ModelChangedEvent
extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ModelChangedEvent.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  boolean mModelChanged;      // true iff the model has changed

  //-------------------------------------
  // properties
  //-------------------------------------

  public boolean
  getModelChanged()
  {
    return mModelChanged;
  }
  
  public void
  setModelChanged
    (boolean pModelChanged)
  {
    // The flag stays mutable after construction, unlike the event source.
    mModelChanged = pModelChanged;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a <code>ModelChangedEvent</code>.
   * 
   * @param pSource           The patch bay model.
   * @param pModelChanged     <code>true</code> iff the patch bay model
   *                          has changed.
   */
  public
  ModelChangedEvent
    (Object  pSource,
     boolean pModelChanged)
  {
    // The source is the patch bay model. EventObject throws IllegalArgumentException for a null
    // source.
    super(pSource);
    mModelChanged = pModelChanged;
  }

}
