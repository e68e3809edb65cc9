package atg.deployment.file;

import atg.deployment.Marker;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * This is a Marker implementation for the file based deployment.
 *
 */

public class FileMarker
  implements Marker
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileMarker.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * The file system path.
   */

  private String mVirtualFileSystemPath = null;

  //-------------------------------------
  /**
   * The relative URI.
   */

  private String mFileURI = null;

  //-------------------------------------
  /**
   * The deployment data associated with this file action.
   */

  private FileDeploymentData mDeploymentData = null;

  //-------------------------------------
  /**
   * The file mark item in the repository.
   */

  private MutableRepositoryItem mMarkerItem = null;

  //-------------------------------------
  /**
   * The forward source development line id.
   */
  private String mForwardSourceDevelopmentLineID = null;

  //-------------------------------------
  /**
   * The rollback source development line id.
   */
  private String mRollbackSourceDevelopmentLineID = null;

  //-------------------------------------
  /**
   * The index of this file action.
   */
  private long mIndex = -1;

  //-------------------------------------
  /**
   * Set the index, only to be used by the callers of the public
   * constructor.
   */

  public void 
  setIndex(long pIndex)
  {
    // This must be called before persist(), which throws IllegalStateException while the index is
    // still -1. Neither constructor sets it.
    mIndex = pIndex;
  }

  //-------------------------------------
  /**
   * Gets the value of the <code>FileURI</code> property.
   * @return The value of the <code>FileURI</code> property
   */
  public String 
  getFileURI()
  {
    return mFileURI;
  }

  //-------------------------------------
  /**
   * Gets the value of the <code>VirtualFileSystemPath</code> property.
   * @return The value of the <code>VirtualFileSystemPath</code> property
   */
  public String 
  getVirtualFileSystemPath()
  {
    return mVirtualFileSystemPath;
  }

  //-------------------------------------
  /**
   * Gets the value of the <code>DeploymentData</code> property.
   * @return The value of the <code>DeploymentData</code> property
   */
  public FileDeploymentData 
  getDeploymentData()
  {
    return mDeploymentData;
  }

  //-------------------------------------
  /**
   * The action to perform.
   */

  private int mAction = -1;


  //-------------------------------------
  /**
   * Get the int representing the action: 0 for add,
   * 1 for update, 2 for delete.
   * @return An int representing the action.
   */

  public int
  getAction()
  {
    // This is -1 only if a constructor was given -1. persist() accepts 0, 1 and 2 and rejects
    // anything else.
    return mAction;
  }

  //-------------------------------------
  /**
   * Create a new instance given an absolute path to a file system.
   * The first arg must be the virtual file system component.
   * The second arg is the relative URI to the file within the file system.
   */

  public 
  FileMarker(String pVirtualFileSystemPath, 
                    String pFileURI, 
                    int pAction,
                    FileDeploymentData pDeploymentData)
  {
    mVirtualFileSystemPath = pVirtualFileSystemPath;
    mFileURI = pFileURI;
    mAction = pAction;
    mDeploymentData = pDeploymentData;
  }

  //-------------------------------------
  /**
   * Create a new instance given an absolute path to a file system.
   * The first arg must be the virtual file system component.
   * The second arg is the relative URI to the file within the file system.
   */

  public 
  FileMarker(String pVirtualFileSystemPath, 
                    String pFileURI, 
                    int pAction,
                    String pForwardSourceDevelopmentLineID,
                    String pRollbackSourceDevelopmentLineID,
                    FileDeploymentData pDeploymentData)
  {
    mVirtualFileSystemPath = pVirtualFileSystemPath;
    mFileURI = pFileURI;
    mAction = pAction;
    mForwardSourceDevelopmentLineID = pForwardSourceDevelopmentLineID;
    mRollbackSourceDevelopmentLineID = pRollbackSourceDevelopmentLineID;
    mDeploymentData = pDeploymentData;
  }

  //-------------------------------------
  /**
   * Returns an instance for the given file system and URI.
   * @param pFileSystem the file system component property.
   * @param pFileURI the file uri in the file system.
   */

  public static FileMarker
  getFileMarker(GenericService pFileSystem, 
                String pFileURI, 
                int pAction,
                FileDeploymentData pDeploymentData)
  {
    // The marker is keyed by the component's absolute name, and both development line IDs stay
    // null.
    return new FileMarker(pFileSystem.getAbsoluteName(), pFileURI, pAction, pDeploymentData);
  }
  
  //-------------------------------------
  /**
   * Gets the value of the <code>ForwardSourceDevelopmentLineID</code> property.
   * @return The value of the <code>ForwardSourceDevelopmentLineID</code> property
   */
  public String 
  getForwardSourceDevelopmentLineID()
  {
    return mForwardSourceDevelopmentLineID;
  }

  //-------------------------------------
  /**
   * Gets the value of the <code>RollbackSourceDevelopmentLineID</code> property.
   * @return The value of the <code>RollbackSourceDevelopmentLineID</code> property
   */
  public String 
  getRollbackSourceDevelopmentLineID()
  {
    return mRollbackSourceDevelopmentLineID;
  }
 
  //-------------------------------------
  /**
   * Persist this marker using the given repository.
   */

  public void
  persist(MutableRepository pRepository,
          RepositoryItem pDeploymentItem)
    throws RepositoryException
  {
    if (pRepository == null) {
      throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentFileMarkerNoRep"));
    }
    if (mIndex == -1) {
      throw new IllegalStateException(MessageUtils.getResourceString("deploymentFileMarkerNoIndex"));
    }
    
    // The first call creates a new item, and a call with a still-transient item reuses it. If the
    // held item is no longer transient, markerItem stays null and nothing is written, so calling
    // persist() again does not add a second item.
    MutableRepositoryItem markerItem = null;
    if (mMarkerItem == null) {
      markerItem = pRepository.createItem("fileMarker");
    } else if (mMarkerItem.isTransient()) {
      markerItem = mMarkerItem;
    }
    if (markerItem != null) {
      markerItem.setPropertyValue("filePath", getFileURI());
      // The deployment data, and pDeploymentItem on the lines below, must be non-null here.
      // Otherwise this throws NullPointerException after the item was created.
      RepositoryItem depData = getDeploymentData().getRepositoryItem();
      markerItem.setPropertyValue("deploymentData", depData);
      // Every newly stored marker starts as "Pending", whatever its action.
      markerItem.setPropertyValue("status", "Pending");
      markerItem.setPropertyValue("index", Long.valueOf(mIndex));
      markerItem.setPropertyValue("forwardSourceDevelopmentLineID", getForwardSourceDevelopmentLineID());
      markerItem.setPropertyValue("rollbackSourceDevelopmentLineID", getRollbackSourceDevelopmentLineID());
      markerItem.setPropertyValue("deploymentId", pDeploymentItem.getRepositoryId());
      
      // An unknown action throws only after the other properties are set but before addItem(), so
      // nothing is stored for it.
      switch (mAction) {
        case 0:
          markerItem.setPropertyValue("action", "Add");
          break;
        case 1:
          markerItem.setPropertyValue("action", "Update");
          break;
        case 2:
          markerItem.setPropertyValue("action", "Delete");
          break;
        default:
          throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentFileMarkerBadAction", Integer.valueOf (mAction)));
      }
      // The item returned by the repository is kept, so later calls and getRepositoryItem() see
      // the stored item instead of the transient one.
      mMarkerItem = (MutableRepositoryItem)pRepository.addItem(markerItem);
    }
  }

  //-------------------------------------
  /**
   * Return the repository item if set.
   */

  public RepositoryItem
  getRepositoryItem()
  {
    return mMarkerItem;
  }

  //-------------------------------------
  /**
   * Compute the hash code for this marker.
   */

  public int
  hashCode()
  {
    // The hash is computed once and cached, with 0 meaning "not yet computed". A real result of 0
    // is turned into 1 so it is not recomputed on every call; for example, a null path and a null
    // URI give 1. Caching holds because path and URI are set only in the constructors.
    if (mHashCode == 0) {
      if (mVirtualFileSystemPath != null) {
        mHashCode = mVirtualFileSystemPath.hashCode();
      }
      if (mFileURI != null) {
        // Combines the two as pathHash * 31 + uriHash, wrapping on int overflow. For example, 2
        // and 5 give 67.
        mHashCode = mHashCode * 31 + mFileURI.hashCode();
      }
      if (mHashCode == 0) {
        mHashCode = 1;
      }
    }
    return mHashCode;
  }

  //-------------------------------------
  /**
   * Returns true if the two markers are the same.
   */

  public boolean
  equals(FileMarker pMarker)
  {
    if (pMarker != null) {
      // Only the path and URI are compared. Action, index, line IDs and deployment data are
      // ignored, which matches hashCode().
      return objectEquals(mVirtualFileSystemPath, pMarker.getVirtualFileSystemPath()) && objectEquals(mFileURI, pMarker.getFileURI());
    }
    return false;
  }

  //-------------------------------------
  /**
   * Returns true if the given object is a marker with the same path and URI.
   */

  public boolean
  equals(Object pObject)
  {
    return (pObject instanceof FileMarker) && equals((FileMarker)pObject);
  }

  //-------------------------------------
  /**
   * The cached hash code.
   */

  private int mHashCode = 0;

  private boolean
  objectEquals(Object pOne, Object pTwo)
  {
    // Two nulls are equal and a single null is not; otherwise the first value's equals() decides.
    if (pOne == pTwo) {
      return true;
    } else if (pOne == null && pTwo != null) {
      return false;
    } else if (pOne != null && pTwo == null) {
      return false;
    } else {
      return pOne.equals(pTwo);
    }
  }

  //-------------------------------------
  /**
   * Returns this object's string representation.
   */

  public String
  toString()
  {
    // Shows "null" in the parentheses until persist() has stored an item.
    return mVirtualFileSystemPath + "-" + mFileURI +
      " (" + (mMarkerItem == null ? "null" : mMarkerItem.toString()) + ")";
  }

}
