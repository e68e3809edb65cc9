package atg.impression.tracking;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//------------------------------------------------------------------------------
/**
 * <p>
 * An implementation of ImpressionHistoryStore that stores ImpressionHistory
 * objects in a simple list.
 */
public abstract class SimpleImpressionHistoryStore extends GenericService implements ImpressionHistoryStore
{
  //----------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/impression/tracking/SimpleImpressionHistoryStore.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Members
  //----------------------------------------
  List<ImpressionHistory> mImpressionHistoryList;
  /**
   * Both collections hold the same entries: the map gives lookup by impression id and the list
   * keeps insertion order for matching and flushing.
   */
  Map<Long,ImpressionHistory> mImpressionIdHistoryMap;
  

  //----------------------------------------
  // GenericService methods
  //----------------------------------------
  /** 
   * Initialisation on service startup. Creates an empty impression history
   * cache.
   */
  public void doStartService() throws ServiceException
  {
    super.doStartService();

    // Both collections are null until this runs, so every store method throws NullPointerException
    // before the service starts.
    initialiseCache();
  }

  
  /** 
   * Shutdown code on service shutdown. Flushes existing impression histories
   * and releases the cache.
   */
  public void doStopService() throws ServiceException
  {    
    // Flush first. It swaps in a fresh, empty cache, so the clears below act on new collections.
    // After stop, the fields are null again until the next start.
    flushImpressionHistories();
    mImpressionIdHistoryMap.clear();
    mImpressionIdHistoryMap=null;
    mImpressionHistoryList.clear();
    mImpressionHistoryList=null;
    super.doStopService();
  }


  //----------------------------------------
  // ImpressionHistoryStore interface methods
  //----------------------------------------
  public void addImpressionHistory(ImpressionHistory pImpressionHistory)
  {
    // Duplicate ids are not checked. A second add of the same id leaves both records in the list,
    // while the map keeps only the later one.
    mImpressionHistoryList.add(pImpressionHistory);
    mImpressionIdHistoryMap.put(pImpressionHistory.getImpression().getId(),pImpressionHistory);
  }

  public void updateImpressionHistory(ImpressionHistory pImpressionHistory)
  {
    Long impressionId = pImpressionHistory.getImpression().getId();
    ImpressionHistory oldRecord = mImpressionIdHistoryMap.get(impressionId);
    // Only inserts when the id is unknown. An existing record is kept and the passed one is
    // ignored.
    if(oldRecord==null) {
      mImpressionHistoryList.add(pImpressionHistory);
      mImpressionIdHistoryMap.put(impressionId,pImpressionHistory);
    }
  }

  public void removeImpressionHistory(ImpressionHistory pImpressionHistory) 
  {
    // If the id is absent, lookupHistory is null and the list is left unchanged.
    ImpressionHistory lookupHistory=mImpressionIdHistoryMap.remove(pImpressionHistory.getImpression().getId());
    mImpressionHistoryList.remove(lookupHistory);
  }

  public ImpressionHistory getImpressionHistory(long pImpressionId)
  {
    // Null when no history is held for the id.
    return mImpressionIdHistoryMap.get(pImpressionId);
  }

  public List<ImpressionHistory> findMatchingImpressions(Object pObject)
  {    
    // Integer.MAX_VALUE acts as no limit.
    return findMatchingImpressions(pObject,Integer.MAX_VALUE);
  }

  public List<ImpressionHistory> findMatchingImpressions(Object pObject,int pMaxItems)
  {
    List<ImpressionHistory> matchList = new ArrayList<ImpressionHistory>();
    // Local reference: a flush during iteration replaces the field rather than changing this list.
    List<ImpressionHistory> currentList=mImpressionHistoryList;
    Iterator<ImpressionHistory> iter = currentList.iterator();
    int matchCount=0;
    // A limit of zero or less returns an empty list.
    while(iter.hasNext() && matchCount<pMaxItems)
    {
      ImpressionHistory record=iter.next();
      try
      {
        // The catch below covers failures from getImpression() or an overriding isMatch. Such
        // records are logged and skipped.
        if(isMatch(pObject,record.getImpression()))
        {
          ++matchCount;
          matchList.add(record);
        }
      }
      catch(Exception e)
      {
        if(isLoggingWarning())
          logWarning("Failed to get object for impression "+record.getImpression());
      }
    }
    return matchList;
  }
  

  //----------------------------------------
  // Other public methods
  //----------------------------------------
  /**
   * Flush all impression histories in the cache to the back end store.
   */
  public void flushImpressionHistories()
  {
    // The list is captured before the cache is reset, so histories added during the flush land in
    // the new cache and are not flushed with this batch.
    List<ImpressionHistory> listToFlush=mImpressionHistoryList;
    initialiseCache();
    Iterator<ImpressionHistory> iter = listToFlush.iterator();
    while(iter.hasNext())
    {
      flushImpressionHistory(iter.next());
    }
  }


  /**
   * Get an empty ImpressionHistory instance
   */
  public ImpressionHistory createImpressionHistory()
  {
    return new ImpressionHistory();
  }


  /**
   * Flush the specified ImpressionHistory to the back end store.
   */
  public abstract void flushImpressionHistory(ImpressionHistory pImpressionHistory);


  /**
   * Returns the number of ImpressionHistory objects in the cache.
   */
  public int getSize()
  {
    return mImpressionHistoryList.size();
  }


  //----------------------------------------
  // Public methods
  //----------------------------------------
  /**
   * Initialise the impression history cache.
   */
  public void initialiseCache()
  {
    // Replaces the collections instead of clearing them, so lists already held by a flush or
    // search are unaffected.
    mImpressionHistoryList = new ArrayList<ImpressionHistory>();
    mImpressionIdHistoryMap = new HashMap<Long,ImpressionHistory> ();
  }




  //----------------------------------------
  // Protected methods
  //----------------------------------------
  /**
   * Checks if the specified object matches the object in the specified impression.
   */
  protected boolean isMatch(Object pObject,Impression pImpression)
  {
    try {
      // A null pObject throws here and is treated as no match.
      return pObject.equals(pImpression.getObject());
    }
    catch(Exception e) {
      // if we get an exception then it is not a match
    }
    return false;
  }
}
