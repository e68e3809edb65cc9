package atg.nucleus.naming;

/**
 * A ComponentNameContext provides extensions to a JNDI Context
 * to enable binding with arbitrary objects (even ones of the 
 * same type) and binding with non-global ComponentName 
 *
 **/

public interface ComponentNameContext
{

  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/ComponentNameContext.java#2 $$Change: 651448 $";


  //-------------------------------------

  /**
   * This method is guaranteed to succeed.<br>
   * <strong>If a binding already exists under the specified
   *  componentName, it will be replaced!</strong>.  
   * The pElement may be either of type 
   * Referenceable, ComponentNameResolver,
   * ComponentNameUnresolver, ComponentNameReference.
   * 
   * The only property that pComponentName has is that it does not
   * contain an absolute component name.  It can be any ComponentName-ish
   * entity, including a string, in JNDI.  This enables subcontexts to have
   * both JNDI Context behavior and Nucleus behavior.
   */
  public void putElement(ComponentName pComponentName, Object pElement);

  //-------------------------------------
  /** 
   * Returns the binding to the component name that was 
   * previously bound to this component name using the putElement 
   * method.  If an element was not bound previously using 
   * putElement or the element is not in this context, this method
   * returns null.  
   */
  public Object getElement(ComponentName pComponentName);

  //-------------------------------------
  /** 
   * Removes the binding to the component name from the
   * ComponentNameContext.  This method is guaranteed to succeed whether 
   * or not a binding was already previous present.
   */

  public void removeElement(ComponentName pComponentName);

  //-------------------------------------
  /**
   * Returns true if there is a binding under the pComponentName,
   * false otherwise.
   **/
  
  public boolean isElementBound(ComponentName pComponentName);
}
