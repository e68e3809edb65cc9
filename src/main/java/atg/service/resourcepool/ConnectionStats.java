/*
 * Counter interface for connection activity, with one argument-free increment method per tracked
 * event, grouped into errors, commit and rollback outcomes, statement creation, execution calls
 * and result rows.
 */
package atg.service.resourcepool;

public interface ConnectionStats {
  /**
   * Class Version String
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ConnectionStats.java#2 $$Change: 651448 $";

  public void incrementErrorCount ();

  public void incrementCommitCount ();
  public void incrementRollbackCount ();

  /**
   * Plain, prepared and callable statement creation are counted separately.
   */
  public void incrementCreateStatementCount ();
  public void incrementPrepareStatementCount ();
  public void incrementPrepareCallCount ();

  public void incrementExecuteQueryCount ();
  public void incrementExecuteUpdateCount ();
  public void incrementExecuteCount ();
  public void incrementGetMoreResultsCount ();

  public void incrementResultSetRowCount ();
} // end of ConnectionStats interface
