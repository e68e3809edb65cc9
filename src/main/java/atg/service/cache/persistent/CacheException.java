/*
 * Unchecked exception for cache failures; since it extends RuntimeException, callers of cache and
 * listener methods need not catch or declare it.
 */
package atg.service.cache.persistent;

/**
 * <p>Thrown on cache execution exceptions</p>
 *
 */
public class CacheException extends RuntimeException {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheException.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------------------------

  public CacheException(){
    super();
  }

  //-----------------------------------------------------------------------------------------------------------------

  public CacheException(String pMessage){
    super(pMessage);
  }

  //-----------------------------------------------------------------------------------------------------------------

  public CacheException(String pMessage, Throwable pThrowable){
    // Keeps the underlying failure as the cause, so getCause and the stack trace show both.
    super(pMessage,pThrowable);
  }
  
  //------------------------------------------------------------------------
  
  public CacheException(Throwable pThrowable){
    // With only a cause, the message becomes the cause's toString, or null when the cause is null.
    super(pThrowable);
  }

}
