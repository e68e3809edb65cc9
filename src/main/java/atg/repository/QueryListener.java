package atg.repository;

import java.util.EventListener;

/**
 * Query listener, when this is attached to repository, when the
 * implementation class executes repository query operation, this
 * listener will be notified.
 *
 * A listener for query events on repository.
 *
 */
public interface QueryListener extends EventListener {
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryListener.java#2 $$Change: 651448 $";
  /**
   * Notify listener when a query operation has been executed on the repository.
   *
   * @param pEvent  the executed query event
   */
  public void queryExecuted(QueryEvent pEvent);
}
