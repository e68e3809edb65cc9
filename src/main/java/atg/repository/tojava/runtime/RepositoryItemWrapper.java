package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import javax.ejb.EJBException;

/**
 * This is an internal interface intended only for use by the wrapper classes in
 * method stubs.  It may change release-to-release.
 */
public interface RepositoryItemWrapper 
{

  /** Class Version string */
  public static String
    CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/RepositoryItemWrapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // for nested objects, bypass the wrappers.
  //-------------------------------------

  /** 
   * Return the GSA item that is wrapped by this wrapper
   */
  public RepositoryItem _getRepositoryItem ();
  /**
   * Reads a property of the wrapped item by name.
   */
  public Object getPropertyValue (String pPropertyName);
  /**
   * Failures surface as the unchecked EJBException rather than a checked repository exception.
   */
  public void setPropertyValue (String pPropertyName, Object pValue) 
    throws EJBException;

  //-------------------------------------
}
