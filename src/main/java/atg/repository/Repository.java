package atg.repository;

/**
 * <P>A repository is a collection of repository items, described by
 * item descriptors and accessed through views.
 *
 */


public interface Repository extends RepositoryViewContainer
{
  /**
   * Interface fields are implicitly final. Implementors inherit CLASS_VERSION unless they declare
   * their own, which hides this one.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/Repository.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Get the name associated with a repository
   */
  public String getRepositoryName ();

  //-------------------------------------
  /**
   * Get an item by item ID
   *
   * @param pId <code>String</code> containing an item ID
   *
   * @return the <code>RepositoryItem</code> with the given ID
   *
   * @exception RepositoryException if the implementor encounters an error
   */
  public RepositoryItem getItem (String pId)
       throws RepositoryException ;

  //-------------------------------------
  /**
   * Get an item by item ID and item descriptor name
   *
   * @param pId <code>String</code> containing an item ID
   * @param pDescriptorName the item descriptor name.
   *
   * @return the <code>RepositoryItem</code> with the given ID
   *
   * @exception RepositoryException if the implementor encounters an error
   */
  public RepositoryItem getItem (String pId, String pDescriptorName)
       throws RepositoryException ;


  //-------------------------------------
  /**
   * Get the <code>RepositoryItem</code>s for an array of
   * <code>String</code> item IDs. This
   * is a batch-mode version of <code>getItem(String id)</code>.
   *
   * @param pIds <code>String</code> array of <code>RepositoryItem</code>
   * IDs
   *
   * @return an array of <code>RepositoryItem</code>s
   *
   * @exception RepositoryException if the implementor encounters an error
   */
  public RepositoryItem [] getItems (String [] pIds)
       throws RepositoryException ;

  //-------------------------------------
  /**
   * Get the <code>RepositoryItem</code>s for an array of
   * <code>String</code> item IDs and a descriptor name. This
   * is a batch-mode version of <code>getItem(String id,
   * String descriptorName)</code>.
   *
   * @param pIds <code>String</code> array of <code>RepositoryItem</code>
   *       IDs
   *
   * @param pDescriptorName the descriptor name under which the items exist
   *
   * @return an array of <code>RepositoryItem</code>s
   *
   * @exception RepositoryException if the implementor encounters an error
   */
  public RepositoryItem [] getItems (String [] pIds,
  					  String pDescriptorName)
       throws RepositoryException ;

  //-------------------------------------
  /**
   * Get the default view name
   *
   * @return a name that may be used as
   * <code>pViewName</code> in the <code>getView</code> method.
   */
  public String getDefaultViewName () ;


  //-------------------------------------
  /**
   * Gets the names of the repository views.
   */
  public String [] getViewNames () ;


  //-------------------------------------
  /**
   * Get a view by view name.
   *
   * @param pViewName a <code>String</code> containing a view name
   *
   * @return the <code>RepositoryView</code> with that name
   *
   * @exception RepositoryException if the implementor encounters an error
   */

  public RepositoryView getView(String pViewName)
    throws RepositoryException ;

  //-------------------------------------
  /**
   *  Get the view for this item descriptor
   */
  public RepositoryView getView (RepositoryItemDescriptor pItemDescriptor)
    throws RepositoryException ;


  //-------------------------------------
  /**
   *
   * Get the item descriptors names in the repository
   */

  public String [] getItemDescriptorNames();

  //-------------------------------------
  /**
   *
   * Get the item descriptor by name.
   *
   * @param pDescriptorName the <code>String</code> descriptor
   * name that will be used to
   * identify a <code>RepositoryItemDescriptor</code>
   *
   * @return a <code>RepositoryItemDescriptor</code> used to
   * describe an item.
   *
   * @exception RepositoryException if the implementor encounters an error
   *
   */
  public RepositoryItemDescriptor
  getItemDescriptor (String pDescriptorName)
    throws RepositoryException ;

  //-------------------------------------
  /**
   *
   * Get the item descriptor of this repository corresponding to
   * the given item descriptor.
   *
   * @param obj a <code>RepositoryItemDescriptor</code>
   *
   * @return a <code>RepositoryItemDescriptor</code> used to
   * describe an item.
   *
   */
  public RepositoryItemDescriptor
  getItemDescriptor (RepositoryItemDescriptor obj)
    throws RepositoryException ;

}
