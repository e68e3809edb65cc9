package atg.repository.nucleus;

import atg.repository.RepositoryItem;

import java.util.Collections;
import java.util.List;

//---------------------------------------------------------------------------
/**
 * An implementation of RepositoryGroupList which provides access to the
 * list definition stored as a repository item in another repository.
 *
 * @see RepositoryGroupList
 * @see RepositoryRepositoryGroupListManager
 */

public class RepositoryRepositoryGroupList
  implements RepositoryGroupList
{
  //---------------------------------------------------------------------------
  /**
   * The class version string.
   */

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryRepositoryGroupList.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  //-------------------------------------
  // Variables
  //-------------------------------------
  
  /**
   * The item which holds the list information.
   */

  private RepositoryItem mItem;

  //---------------------------------------------------------------------------

  /**
   * The list manager which manages this list.
   */

  private RepositoryRepositoryGroupListManager mManager;

  //---------------------------------------------------------------------------
  /**
   * Creates a list backed by the given item and managed by the given
   * manager.
   */

  public RepositoryRepositoryGroupList
    (RepositoryRepositoryGroupListManager pManager,
     RepositoryItem                       pItem)
  {
    mManager = pManager;
    mItem = pItem;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Returns the description of the list.
   */

  public String getDescription ()
  {
    // Property names are read from the manager on every call. The cast throws ClassCastException
    // if the stored value is not a String.
    return (String) mItem.getPropertyValue
      (mManager.getDescriptionPropertyName ());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the display name of the list.
   */

  public String getDisplayName ()
  {
    return (String) mItem.getPropertyValue
      (mManager.getDisplayNamePropertyName ());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a list of the names of the repository groups for this list.
   */

  public List getGroups ()
  {
    // A missing value becomes the shared immutable empty list, which callers must not modify.
    List groups = (List) mItem.getPropertyValue
      (mManager.getGroupsPropertyName ());
    if (groups == null)
      groups = Collections.EMPTY_LIST;
    return groups;
  }
  
  /**
   * Returns the id of this list.
   */

  public Object getId ()
  {
    // The list's id is the backing item's repository id.
    return mItem.getRepositoryId ();
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a string suitable for use in displaying this list.
   */

  @Override
  public String toString ()
  {
    // A null display name prints as "null", for example "null (item)".
    return ("" + getDisplayName () + " (" + mItem + ")");
  }

} // end of class: RepositoryRepositoryGroupList
