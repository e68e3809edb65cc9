/*
 * Contract for keeping impression histories keyed by impression id. Callers get a blank record
 * from createImpressionHistory, fill it, and pass it to addImpressionHistory; changes are saved
 * with updateImpressionHistory.
 */
package atg.impression.tracking;

import java.util.List;

public interface ImpressionHistoryStore
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/ImpressionHistoryStore.java#2 $$Change: 651448 $";

  public void addImpressionHistory(ImpressionHistory pHistory);

  public void removeImpressionHistory(ImpressionHistory pHistory);

  public void updateImpressionHistory(ImpressionHistory pHistory);

  public ImpressionHistory getImpressionHistory(long pImpressionId);

  public List<ImpressionHistory> findMatchingImpressions(Object pCriteria);

  /**
   * Same search as the one-argument form, with the number of results capped by pLimit.
   */
  public List<ImpressionHistory> findMatchingImpressions(Object pCriteria, int pLimit);

  public void flushImpressionHistories();

  public ImpressionHistory createImpressionHistory();

} // End of atg.impression.tracking.ImpressionHistoryStore
