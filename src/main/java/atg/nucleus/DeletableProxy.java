package atg.nucleus;

/**
 * Interface for Dynamo components that may delete
 * themselves without the enclosing container being informed.
 **/


public interface DeletableProxy {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/DeletableProxy.java#2 $$Change: 651448 $";

  /**
   * Indicates if this object is a managed proxy
   * for a deleted object.
   **/

  boolean isDeleted();
}
