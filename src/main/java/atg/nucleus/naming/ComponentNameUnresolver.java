package atg.nucleus.naming;

import atg.naming.NameUnresolver;

/**
 * A ComponentNameUnresolver provides a method to convert
 * an object back into a ComponentName.
 * 
 **/
public interface ComponentNameUnresolver 
  extends NameUnresolver
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/ComponentNameUnresolver.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Converts an object into a non-null, non-empty ComponentName if the
   * ComponentNameUnresolver can find a way to do so (presumably)
   * by looking in a data structure it maintains mapping objects
   * to ComponentNames.  If the ComponentNameUnresolver can't
   * find a valid ComponentName for the object, then it returns null.
   */
  public ComponentName unresolveComponentName (Object pObject);
}
