package atg.repository;

import atg.beans.DynamicBeanInfo;

/**
 * This interface describes a repository item descriptor.
 *
 * @see      Repository
 * @see      RepositoryPropertyDescriptor
 **/

public interface RepositoryItemDescriptor extends DynamicBeanInfo
{
    
  //-------------------------------------
  // Class version string

  static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Interface
  //-------------------------------------

    
  /**
   * Get the repository that created this item descriptor.
   * @return repository
   **/
  public Repository getRepository();

  /**
   * Get the name of the item descriptor.
   * @return repository item descriptor name
   **/
  public String getItemDescriptorName();

  /**
   * Get the default view for this repository item.
   * @return default repository view
   * @see RepositoryView
   **/
  public RepositoryView getRepositoryView();

  /**
   * Add a property descriptor to this item descriptor.
   * 
   * @param pPropertyDescriptor the property descriptor to add
   * @exception RepositoryException thrown if there is an error with the repository
   */
  public void addPropertyDescriptor(
    RepositoryPropertyDescriptor pPropertyDescriptor
  ) throws RepositoryException;
  
  /**
   * Update a property descriptor.
   * 
   * @param pPropertyDescriptor the new property descriptor
   * @exception RepositoryException thrown if there is an error with the repository
   */   
  public void updatePropertyDescriptor(
    RepositoryPropertyDescriptor pPropertyDescriptor
  ) throws RepositoryException;


  /**
   * Removes a property with a given name.
   * 
   * @param pPropertyName the name of the property to remove
   * @exception RepositoryException thrown if there is an error with the repository
   */
  public void removePropertyDescriptor(String pPropertyName) throws RepositoryException;

  /**
   * Return whether this item descriptor has a composite key.
   *
   * @see #encodeCompositeKey
   **/
  public boolean hasCompositeKey();
  
  /**
   * Encode values into a composite key.
   *
   * @param pValues a String Array of values
   * @return a String containing those values encoded into a composite key. 
   **/
  public String encodeCompositeKey(String[] pValues) throws RepositoryException;
  


  /**
   * Return the property descriptor that serves as a marker for
   * context membership for items of this descriptor.
   * 
   * @return the context membership property descriptor
   **/
  public RepositoryPropertyDescriptor getContextMembershipProperty();
  
  /**
   * Returns true if items from this descriptor are eligible for context membership.
   * 
   * @return boolean
   */
  public boolean isContextMembershipEnabled(); 

  /**
   * Gets the RepositoryPropertyDescriptor that is the displayName property for
   * this RepositoryItemDescriptor.
   * @return RepositoryPropertyDescriptor - the property descriptor used to 
   * supply the DisplayName of the item.
   **/
  public RepositoryPropertyDescriptor getDisplayNameProperty();
}
