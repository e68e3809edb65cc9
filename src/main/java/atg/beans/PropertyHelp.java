package atg.beans;

//----------------------------------------
/**
 * This interface allows documentation/help information to be 
 * attached to a property.  It can be implemented in multiple 
 * ways - as an object for the Property descriptor attribute,
 * as an annotation for the property, or by implementing it
 * in the beaninfo for the Component.
 * 
 *
 */
public interface PropertyHelp
{
  /**
   * Implementations return a help ID, a key to look up in a help service, rather than the help
   * text itself.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/PropertyHelp.java#2 $$Change: 651448 $";

  //----------------------------------------
  /** 
   * Returns the HelpID for this property
   * @return The ID which can be looked up in the Help Service    
   */
  public String getHelpID();
  
}
