package atg.security;

/**
 * This is the interface for classes describing actions tha tcan be run
 * under a security manager (of any sort).
 *
 * 
 * @see RepositorySecurityManager
 * 
 */
public interface Action {
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/Action.java#2 $$Change: 651448 $";

  /**
   * May throw any checked exception, so callers must handle Exception.
   */
  public Object run () throws Exception;
}
