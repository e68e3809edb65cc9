package atg.dms.patchbay.editor;

import java.awt.Component;

/**
 * <code>ModelElement</code> defines the features that elements of
 * the patch bay editor model expose to the UI.
 */
public interface
ModelElement
{
  /**
   * getPropertyValues pairs with getPropertyNames by index, so both arrays should have the same
   * length and order. executeButtonAction receives one of the names from getButtonNames. The
   * implementations shown compare it with equals and ignore any name they do not know.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/editor/ModelElement.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  
  /**
   * A short title for this <code>ModelElement</code>.
   * 
   * @return The title for this <code>ModelElement</code>, may
   * return <code>null</code>.
   */
  public String getDisplayTitle();
  
  /**
   * An explanation of this <code>ModelElement</code>.
   * 
   * @return An explanation for this <code>ModelElement</code>,
   * may return <code>null</code>.
   */
  public String getDisplayExplanation();

  /**
   * An array of property names associated with this <code>ModelElement</code>.
   * 
   * @return An array of property names, may return <code>null</code>.
   */
  public String[] getPropertyNames();
  
  /**
   * An array of values associated with each of the <code>String</code>s
   * returned by <code>getPropertyNames()</code>.
   * 
   * @return An array of property values, may return <code>null</code>.
   */
  public String[] getPropertyValues();
  
  /**
   * An array containing the names of the buttons which appear in the UI.
   * 
   * @return An array of button names, may return <code>null</code>.
   */
  public String[] getButtonNames();
  
  /**
   * Called when a button from <code>getButtonNames()</code> has been
   * clicked in the UI.
   * 
   * @param pComponent  The component containing the button which was clicked.
   * May be used as the dialog locator for any dialogs you may bring up.
   * @param pButtonName The name of the button which was clicked.
   */
  public void executeButtonAction(Component pComponent,String pButtonName);
}
