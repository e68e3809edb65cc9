/*
 * Extends ErrorList with an add method through which Error objects are appended to the list.
 */
package atg.repository.loader;

public interface InternalErrorList extends ErrorList {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalErrorList.java#2 $$Change: 651448 $";
  
  /*
   * Add an error to list 
   */
  void add(Error pError);

}
