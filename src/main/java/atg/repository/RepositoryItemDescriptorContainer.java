package atg.repository;

/**
 * This interface describes a container of repository item descriptors.
 *
 * @see  Repository
 * @see  RepositoryPropertyDescriptor
 **/

public interface RepositoryItemDescriptorContainer
{
    
  //-------------------------------------
  // Class version string

  static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryItemDescriptorContainer.java#2 $$Change: 651448 $";

  //-------------------------------------
  //  Interface
  //-------------------------------------
  public RepositoryItemDescriptor getItemDescriptor(String pItemDescriptorName)
    throws RepositoryException;

  /**
   * Get the item descriptor names in this container.
   * @return array of item descriptor names
   **/
  public String[] getItemDescriptorNames();

  /**
   * Unlike getItemDescriptor, this is declared without a throws clause, so implementations cannot
   * throw RepositoryException from it.
   */
  public RepositoryItemDescriptor getParentItemDescriptor ();
}
