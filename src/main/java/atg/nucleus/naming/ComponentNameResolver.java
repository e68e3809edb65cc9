package atg.nucleus.naming;

import atg.naming.NameResolver;

/**
 * A ComponentNameResolver provides a method to resolve a
 * ComponentName to a local object.
 * 
 **/
public interface ComponentNameResolver 
  extends NameResolver
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/naming/ComponentNameResolver.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Determines if this component name resolver can resolve the requested
   * name.  If it is determined that the name can be resolved, then a non-null
   * Object is returned.
   */
  public Object resolveName(ComponentName pCompName);

}
