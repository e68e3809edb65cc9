package atg.repository;

import java.util.Collection;

/**
 * This interface describes a repository item.
 *
 * @see  Repository
 * @see  RepositoryItemDescriptor
 **/

public interface RepositoryItem extends DisplayableItem 
{
    
  //-------------------------------------
  // Class version string

  static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItem.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Interface
  //-------------------------------------

  /**
   * Get the ID of the repository item.
   * @return repository item id
   **/
  public String getRepositoryId();
  
  /**
   * Gets a property of this repository item.
   * @param pPropertyName name of item's property to get
   **/
  public Object getPropertyValue(String pPropertyName);

  /**
   * Get the repository, of which this item is a member.
   * @return repository
   **/
  public Repository getRepository();

  /**
   * Gets the item descriptor associated with this repository item.
   * @return item descriptor
   * @exception RepositoryException thrown if there is an error 
   *                                with the repository
   * @see RepositoryItemDescriptor
   **/
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException;

  /**
   * Return whether the item is transient.
   *
   * @return boolean true if the item is transient, false otherwise
   */
  public boolean isTransient();


  /**
   * Returns a collection of the names of the contexts this item is
   * a member of.
   *
   * @return Collection of context names
   * @throws RepositoryException if error occurs in retrieving the memberships
   */
   public Collection<String> getContextMemberships() throws RepositoryException;
}
