/*
 * Extends Result with a setter that ties each result to the Batch that contains it.
 */
package atg.repository.loader;

public interface InternalResult extends Result {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalResult.java#2 $$Change: 651448 $";
  
  /**
   * @param pContainer The new container value.
   */
  public void setContainer(Batch pContainer);
}
