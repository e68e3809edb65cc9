package atg.adapter.gsa.invalidator;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This class is the object that contains the information about
 * cache items to flush, in all kinds of invalidation scenarios:
 *
 * Here is the map per type:
 *
 * String repository item descriptor name ->
 *    List of repository item ids or Boolean TRUE for "all ids".
 */

public class MultiTypeInvalidationMessage implements Serializable {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/MultiTypeInvalidationMessage.java#2 $$Change: 651448 $";

  private String mRepositoryPath;

  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  // the map by item descriptor to list of ids that needs to be invalidated
  private Map mPerTypeInvalidationMap = new HashMap ();
  private int mMaxItems = 200;
  private int mNumItems = 0;
  private boolean mCompressed = false;
  String mServerId; // the id of the server that sent the event - none
  // if sent by someone else

  public Map getPerTypeInvalidationMap () {
    return mPerTypeInvalidationMap;
  }

  // the id of the server that sent the event - none
  // if sent by someone else
  public void setServerId (String pServerId) {
    mServerId = pServerId;
  }

  public String getServerId () {
    return mServerId;
  }

  public boolean isCompressed() {
    return mCompressed;
  }
  
  /**
   * This is the non default constructor
   *
   * @param pRepositoryPath the path of the repository to invalidate
   * @param pMaxItems a maximum number for items allowed in the map until
   * we just compress and invalidate everything. 
   */
  public MultiTypeInvalidationMessage (String pRepositoryPath, 
                                       int pMaxItems) {
    mRepositoryPath = pRepositoryPath;
    mMaxItems = pMaxItems;
  }

  /**
   * add an item to the invalidation map
   * @param pItem item to invalidate
   */
  public synchronized void addItem (RepositoryItem pItem) { 
    try { 
      String ridName = pItem.getItemDescriptor().getItemDescriptorName();
      Object ent = mPerTypeInvalidationMap.get(ridName);
      // if we already want invalidate whole type, we are finished
      if (ent instanceof Boolean) 
        return;
      if (mNumItems < mMaxItems || mMaxItems < 0) {
        mNumItems++;
        List ids = (List)ent;
        if (ids == null) {
          ids = new ArrayList ();
          mPerTypeInvalidationMap.put (ridName, ids);
        }
        // the same id may be added more than once; a list keeps
        // the duplicates
        ids.add(pItem.getRepositoryId());
      } else {
        mCompressed = true;
        // we compress by invalidating the whole item descriptor - no data
        // but the item descriptor name for this item needs to be provided
        invalidateAllItems (pItem.getItemDescriptor());
      }
    } catch (RepositoryException exc) {
      throw new IllegalStateException("Unable to add item to invalidation message", exc);
    }
  }


  /**
   * Invalidate all items of given type
   * @param pDesc type descriptor
   */
  public synchronized void invalidateAllItems (RepositoryItemDescriptor pDesc) {
    String name = pDesc.getItemDescriptorName();
    Object l = mPerTypeInvalidationMap.remove (name);
    if (l instanceof List) 
      mNumItems -= ((List)l).size();
    mPerTypeInvalidationMap.put (name, Boolean.TRUE);
  }


  /** Strings representation of this class
   * @return the string representation of the class
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append("(");
    sb.append(getRepositoryPath()).append("( ");
    sb.append(mPerTypeInvalidationMap.toString());
    sb.append(")");
    if (isCompressed())
      sb.append (" compressed=true");
    sb.append(")");
    return sb.toString();
  }
}
