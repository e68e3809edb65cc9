package atg.nucleus;

// ---------------------------------------------------------------------
/**
 * Marker interface for components that live in request scope.
 */
public interface RequestScope
  {
  /**
   * Marker only. This implicitly final constant is its sole member.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/RequestScope.java#2 $$Change: 651448 $";
  }
