package atg.nucleus;

/**
 * Marker interface for components with global scope.
 **/
public interface GlobalScope
{
  /** Class version string... */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GlobalScope.java#2 $$Change: 651448 $";

}
