package atg.reporting.datacollection;

import java.util.Vector;

/**
 * Implementations return pNumberOfIds ids in a Vector and report any failure as LoggingException.
 */
public interface ReportingIdSource {
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/ReportingIdSource.java#2 $$Change: 651448 $";
	
  /**
   * Creates a vector of unique ids.
   * @param pNumberOfIds The number of ids to reserve.
   * @return A vector containing unique ids.
   */
  public Vector reserveIds(int pNumberOfIds) throws LoggingException;

}
