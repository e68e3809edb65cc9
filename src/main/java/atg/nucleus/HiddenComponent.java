package atg.nucleus;

/**
 * Marker interface for components that are meant to be hidden.
 *
 **/
public interface HiddenComponent
{
  /** Class version string... */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/HiddenComponent.java#2 $$Change: 651448 $";

}
