package atg.nucleus;

/**
 * A place holder in a configuration registry to indicate that a
 * configuration is being edited and cannot be used until deployment,
 * instead specified components are used.
 *
 */
public class ConfigurationLock 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationLock.java#2 $$Change: 651448 $";
}
