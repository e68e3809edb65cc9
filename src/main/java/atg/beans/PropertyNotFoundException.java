/*
 * Checked exception for a failed property read, thrown by the site event mapper for null beans,
 * blank names, unresolved sites or failed introspection; each constructor hands its message and
 * cause to Exception unchanged.
 */
package atg.beans;

public class PropertyNotFoundException extends Exception {

  private static final long serialVersionUID = -8452823156709463544L;

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/PropertyNotFoundException.java#2 $$Change: 651448 $";

  public PropertyNotFoundException() {
    super();
  }

  public PropertyNotFoundException(String pStr) {
    super(pStr);
  }

  public PropertyNotFoundException(Exception pException) {
    super(pException);
  }

  public PropertyNotFoundException(String pStr, Exception pException) {
    super(pStr, pException);
  }
}
