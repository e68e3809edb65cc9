/*
 * Marker interface holding only a version string; it declares no methods.
 */
package atg.nucleus;

public interface WindowScope 
{
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/WindowScope.java#2 $$Change: 651448 $";
}
