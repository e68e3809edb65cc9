/*
 * Unchecked exception thrown when a merged change cannot be resolved, with or without a message.
 */
package atg.diff;

public class MergeFailureException extends RuntimeException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MergeFailureException.java#2 $$Change: 651448 $";

  public MergeFailureException() {
    super();
  }

  public MergeFailureException(String pString) {
    super(pString);
  }

}
