/*
 * Identifies a repository item by repository name, item type and id for use as a key: equals
 * requires all three strings to match, and hashCode hashes their concatenation. The setters keep
 * the fields mutable, so changing one after the id is stored in a hash-based map changes its hash.
 */
package atg.multisite;

/**
 * Manages RepositoryItem identification information.
 */
public class SnapshotItemId
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SnapshotItemId.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Item identification information */
  private String mRepositoryName;
  private String mItemType;
  private String mId;

  //-------------------------------------
  // setters/getters
  //-------------------------------------

  public void setRepositoryName(String pRepositoryName) 
  { 
    mRepositoryName = pRepositoryName; 
  }

  public String getRepositoryName() 
  {
     return mRepositoryName; 
  }

  public void setItemType(String pItemType) 
  { 
    mItemType = pItemType; 
  }
  
  public String getItemType() 
  {
     return mItemType; 
  }

  public void setId(String pId) 
  { 
    mId = pId; 
  }

  public String getId() 
  {
    return mId; 
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /** Simple constructor */
  public SnapshotItemId(String pRepositoryName, String pItemType, String pId)
  {
    mRepositoryName = pRepositoryName;
    mItemType = pItemType;
    mId = pId;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  
  @Override
  public boolean equals(Object pObj)
  {
    if (pObj == null) 
      return false;
    if (!(pObj instanceof SnapshotItemId))
      return false;
    SnapshotItemId otherId = (SnapshotItemId) pObj;
    // Fields are compared id first, then item type, then repository name, and the first mismatch
    // ends the check.
    if (!(otherId.getId().equals(mId))) 
      return false;
    if (!(otherId.getItemType().equals(mItemType))) 
      return false;
    if (!(otherId.getRepositoryName().equals(mRepositoryName))) 
      return false;
    return true;
  }
  
  @Override
  public int hashCode() 
  {
    // Any null field yields 0, so every partly filled id shares one hash value.
    if (mRepositoryName==null || mItemType==null || mId==null) { return 0; }
    // For example, "ab","c","d" and "a","bc","d" both concatenate to "abcd" and hash alike, but
    // equals still tells them apart.
    return mRepositoryName.concat(mItemType).concat(mId).hashCode();
  }



}
