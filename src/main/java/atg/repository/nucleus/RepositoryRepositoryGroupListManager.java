package atg.repository.nucleus;

import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//---------------------------------------------------------------------------
/**
 * An implementation of RepositoryGroupListManager which stores the lists of
 * groups as repository items in a repository, and provides access
 * to them.
 *
 * @see RepositoryGroupListManager
 * @see RepositoryGroupList
 * @see RepositoryRepositoryGroupList
 */

public class RepositoryRepositoryGroupListManager
  extends RepositoryGroupListManager
{
  //---------------------------------------------------------------------------
  /**
   * The class version string.
   */

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryRepositoryGroupListManager.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // Variables
  //-------------------------------------
  
  /**
   * The repository which contains the lists of groups.
   */

  private Repository mGroupListRepository;
    
  //---------------------------------------------------------------------------
  /** 
   * Sets the repository which contains the lists of groups.
   */

  public void setGroupListRepository (Repository pGroupListRepository)
  {
    mGroupListRepository = pGroupListRepository;
  }
  
  /**
   * Returns the repository which contains the lists of groups.
   */

  public Repository getGroupListRepository ()
  {
    return mGroupListRepository;
  }

  //---------------------------------------------------------------------------
  /**
   * The managed repository which contains the repository groups (not the list
   * of groups, the actual groups themselves).
   */

  private Repository mManagedRepository;

  //---------------------------------------------------------------------------
  /**
   * Sets the managed repository which contains the repository groups (not the
   * list of groups, the actual groups themselves).
   */

  public void setManagedRepository (Repository pManagedRepository)
  {
    mManagedRepository = pManagedRepository;
  }
  
  /**
   * Returns the managed repository which contains the repository groups (not
   * the list of groups, the actual groups themselves).  Note that this may
   * be different from getGroupListRepository.
   */

  @Override
  public Repository getManagedRepository ()
  {
    return mManagedRepository;
  }

  //---------------------------------------------------------------------------
  /**
   * The RepositoryGroupContainer to use for this component.
   */

  private RepositoryGroupContainer mContainer;

  //---------------------------------------------------------------------------
  /**
   * Sets the RepositoryGroupContainer to use for this component.
   */

  public void setRepositoryGroupContainer (RepositoryGroupContainer 
                                           pContainer)
  {
    mContainer = pContainer;
  }
  
  /**
   * Returns the RepositoryGroupContainer to use for this component.
   */

  public RepositoryGroupContainer getRepositoryGroupContainer ()
  {
    return mContainer;
  }

  //---------------------------------------------------------------------------
  /**
   * The name of the item descriptor which contains the lists of groups.
   */

  private String mGroupListItemDescriptorName = "groupList";

  //---------------------------------------------------------------------------
  /**
   * Sets the name of the item descriptor which contains the lists of groups.
   */

  public void setGroupListItemDescriptorName (String pGroupListItemDescriptorName)
  {
    mGroupListItemDescriptorName = pGroupListItemDescriptorName;
  }

  /**
   * Returns the name of the item descriptor which contains the lists of groups.
   */

  public String getGroupListItemDescriptorName ()
  {
    return mGroupListItemDescriptorName;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the item descriptor which contains the lists of groups.
   */

  public RepositoryItemDescriptor getGroupListItemDescriptor ()
    throws RepositoryException
  {
    // groupListRepository must be set before this is called.
    return getGroupListRepository ().getItemDescriptor
      (getGroupListItemDescriptorName ());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the repository view associated with the lists of groups.
   */

  public RepositoryView getGroupListView ()
    throws RepositoryException
  {
    return getGroupListItemDescriptor ().getRepositoryView ();
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the query builder associated with the lists of groups.
   */

  public QueryBuilder getGroupListQueryBuilder ()
    throws RepositoryException
  {
    return getGroupListView ().getQueryBuilder ();
  }

  //---------------------------------------------------------------------------
  /**
   * The description property name in the item descriptor's repository view.
   */

  private String mDescriptionPropertyName = "description";

  //---------------------------------------------------------------------------
  /**
   * Sets the description property name in the item descriptor's repository view.
   */

  public void setDescriptionPropertyName (String pDescriptionPropertyName)
  {
    mDescriptionPropertyName = pDescriptionPropertyName;
  }

  /**
   * Returns the description property name in the item descriptor's repository view.
   */

  public String getDescriptionPropertyName ()
  {
    return mDescriptionPropertyName;
  }

  //---------------------------------------------------------------------------
  /**
   * The groups property name in the item descriptor's repository view.
   */

  private String mGroupsPropertyName = "groups";

  //---------------------------------------------------------------------------
  /**
   * Sets the groups property name in the item descriptor's repository view.
   */

  public void setGroupsPropertyName (String pGroupsPropertyName)
  {
    mGroupsPropertyName = pGroupsPropertyName;
  }

  /**
   * Returns the groups property name in the item descriptor's repository view.
   */

  public String getGroupsPropertyName ()
  {
    return mGroupsPropertyName;
  }

  //---------------------------------------------------------------------------
  /**
   * The displayName property name in the item descriptor's repository view.
   */

  private String mDisplayNamePropertyName = "displayName";

  //---------------------------------------------------------------------------
  /**
   * Sets the displayName property name in the item descriptor's repository view.
   */

  public void setDisplayNamePropertyName (String pDisplayNamePropertyName)
  {
    mDisplayNamePropertyName = pDisplayNamePropertyName;
  }

  /**
   * Returns the displayName property name in the item descriptor's repository
   * view.
   */

  public String getDisplayNamePropertyName ()
  {
    return mDisplayNamePropertyName;
  }

  //---------------------------------------------------------------------------
  /**
   * Turns the given RepositoryItem into a RepositoryGroupList.
   */

  protected RepositoryGroupList wrapGroupItem (RepositoryItem pItem)
  {
    return new RepositoryRepositoryGroupList (this, pItem);
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a list of all available lists.
   */

  @Override
  public List getAllLists ()
  {
    // An unconstrained query returns every group-list item. A RepositoryException is logged and an
    // empty list is returned, and a null query result also leaves the list empty.
    List allLists = new LinkedList ();
    try {
      QueryBuilder qb = getGroupListQueryBuilder ();
      RepositoryView view = getGroupListView ();
      RepositoryItem[] items = view.executeQuery (qb.createUnconstrainedQuery ());
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          allLists.add (wrapGroupItem (items[i]));
        }
      }
    } catch (RepositoryException re) {
      if (isLoggingError ()) {
        logError (re);
      }
    }
    return allLists;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a list of the groups in the given list.
   */

  @Override
  public List getGroupsInList (RepositoryGroupList pGroupList)
  {
    // For RepositoryRepositoryGroupList this is never null.
    return pGroupList.getGroups ();
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a list of the groups in the given list that the given item belongs
   * to.
   */

  @Override
  public List getGroupsInListWithMember (RepositoryGroupList pGroupList,
                                         RepositoryItem      pItem)
  {
    List list = new LinkedList ();
    if (isLoggingDebug ()) {
      logDebug ("Groups in list " + pGroupList.getDisplayName () + ": " + 
                pGroupList.getGroups ());
    }
    // Groups are looked up in the member item's own repository. Names with no group in the
    // container are skipped silently.
    String repositoryName = pItem.getRepository ().getRepositoryName ();
    for (Iterator i = pGroupList.getGroups ().iterator ();
         i.hasNext ();) {
      // Every entry in the groups property must be a String, or this throws ClassCastException.
      String groupName = (String) i.next ();
      RepositoryItemGroup group = getRepositoryGroupContainer ().getGroup 
        (repositoryName, groupName);
      if (group != null) {
        if (group.isGroupMember (pItem)) {
          // Names are kept in the order they appear in the group list.
          list.add (groupName);
        }
      }
    }
    if (isLoggingDebug ()) {
      logDebug ("Groups in list " + pGroupList.getDisplayName () + 
                " with " + pItem + " as a member: " + list);
    }
    return list;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a list of all the groups in the given list of lists that the
   * given item belongs to, without duplicates.
   */

  @Override
  public List getGroupsInListsWithMember (List               pGroupLists,
                                          RepositoryItem     pItem)
  {
    List list;
    // A null or empty input returns the shared immutable empty list. A single list's result is
    // returned as is, without the duplicate pass below.
    if ((pGroupLists == null) || (pGroupLists.size () == 0)) {
      list = Collections.EMPTY_LIST;
    } else if (pGroupLists.size () == 1) {
      list = getGroupsInListWithMember ((RepositoryGroupList) 
                                        pGroupLists.get (0), pItem);
    } else {
      list = new LinkedList ();
      for (Iterator i = pGroupLists.iterator (); i.hasNext ();) {
        RepositoryGroupList rgl = (RepositoryGroupList) i.next ();
        List groups = getGroupsInListWithMember (rgl, pItem);
        for (Iterator j = groups.iterator (); j.hasNext ();) {
          Object group = j.next ();
          // This keeps the first occurrence in order: lists [A, B] and [B, C] give [A, B, C].
          // contains is linear, so the cost grows with the square of the name count.
          if (!list.contains (group)) {
            list.add (group);
          }
        }
      }
    }
    if (isLoggingDebug ()) {
      logDebug ("Groups in lists " + pGroupLists + 
                " with " + pItem + " as a member: " + list);
    }
    return list;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the list of groups with the given id.
   */

  @Override
  public RepositoryGroupList getList (Object pListId)
  {
    RepositoryGroupList list = null;
    try {
      // A null id throws NullPointerException, which is not caught. A missing item or a logged
      // RepositoryException both return null.
      RepositoryItem listItem = getGroupListRepository ().getItem 
        (pListId.toString (), getGroupListItemDescriptorName ());
      if (listItem != null) {
        list = wrapGroupItem (listItem);
      }
    } catch (RepositoryException re) {
      if (isLoggingError ()) {
        logError (re);
      }
    }
    return list;
  }

} // end of class: RepositoryRepositoryGroupListManager
