/*
 * Declares an interface whose only member is a version string constant.
 */
package atg.nucleus;

public interface SessionScope {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SessionScope.java#2 $$Change: 651448 $";
}
