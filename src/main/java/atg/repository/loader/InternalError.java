/*
 * Extends the loader's Error type with a setter that attaches the error to the Batch containing
 * it.
 */
package atg.repository.loader;

public interface InternalError extends Error {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalError.java#2 $$Change: 651448 $";
  
  /**
   * @param pContainer The new container value.
   */
  public void setContainer(Batch pContainer);
}
