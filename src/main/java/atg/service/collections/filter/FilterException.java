package atg.service.collections.filter;

import atg.core.exception.ContainerException;

/**
 * <p>This is a Exception for handling filter behavior. 
 * </p>
 *
 */

public class FilterException extends ContainerException {
  /**
   * Filters and the droplet's parameter accessors throw this. CollectionFilter.service catches it
   * and renders the error oparam, with the exception itself as errorMsg.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/FilterException.java#2 $$Change: 651448 $";
  
  
 /**
  * Constructs a FilterException with a null message
  */
  
	public FilterException() { }

 /**
  * Constructs a FilterException with a detail message.
  * @param pStr the detail message for the exception
  */
  
	public FilterException(String pStr) { super(pStr); }

 /**
  * Constructs a FilterException with a Throwable argument
  * @param pSourceException an exception that triggered this exception
  */
  
	public FilterException(Throwable pSourceException) { super(pSourceException); }

 /**
  * Constructs a FilterException with a detail message and a Throwable argument
  * @param pStr the detail message for the exception
  * @param pSourceException an exception that triggered this exception
  */
  
	public FilterException(String pStr, Throwable pSourceException) { super(pStr, pSourceException); }  
}
