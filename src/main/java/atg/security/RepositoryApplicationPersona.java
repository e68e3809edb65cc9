package atg.security;

import atg.repository.RepositoryItem;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * <code>RepositoryApplicationPersona</code> implements the 
 * <code>Persona</code> interface 
 * in an application-defined, repository-based account model.  
 * 
 * @see Persona
 * 
 */

public class RepositoryApplicationPersona implements Persona
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryApplicationPersona.java#2 $$Change: 651448 $";
  
  RepositoryApplicationUserAuthority mUserAuthority;
  String mName;
  RepositoryItem mItem;

  /**
   * Keeps the given item. Password and role checks read it, not a fresh lookup.
   */
  public RepositoryApplicationPersona
    (RepositoryApplicationUserAuthority pUserAuthority, String pName,
     RepositoryItem pItem)
  {
    mUserAuthority = pUserAuthority;
    mName = pName;
    mItem = pItem;
  }

  /**
   * Returns the value of the user authority's view password property
   * for this persona's item, or <code>null</code> if the user authority
   * has no such property configured.
   */
  public String getPassword ()
  {
    // A non-String value in the view password property throws ClassCastException.
    if (mUserAuthority.getUserViewPasswordProperty () == null)
      return (null);
    else
      return ((String)
              mItem.getPropertyValue (mUserAuthority.getUserViewPasswordProperty ()));
  }
                    
  public String getName ()
  {
    return mName;
  }

  //---------------------------------------
  /**
   * Returns the UserAuthority which provided this persona.
   */
  public UserAuthority getUserAuthority ()
  {
    return mUserAuthority;
  }

  //---------------------------------------
  @Override
  public boolean equals (Object pObject)
  {
    // Equal only with the same authority instance, compared by reference, and equal names. Two
    // null names count as equal. The item is not compared.
    if (pObject instanceof RepositoryApplicationPersona == false)
      return false;

    RepositoryApplicationPersona rap =
      (RepositoryApplicationPersona) pObject;
    if (rap.getUserAuthority () != getUserAuthority ())
      return false;

    if (rap.getName () == getName ())
      return true;

    if (rap.getName () == null || getName () == null)
      return false;

    return rap.getName ().equals (getName ());
  }

  //---------------------------------------
  @Override
  public int hashCode ()
  {
    int hash = System.identityHashCode (getUserAuthority ());
    return (getName () == null) ? hash : 31 * hash + getName ().hashCode ();
  }

  /**
   * With no sub-personae, this matches only a persona equal to this one.
   */
  public boolean hasPersona(Persona pPersona)
  {
    return equals(pPersona);
  }

  public Persona[] getSubPersonae()
  {
    // Null, not an empty array.
    return null;
  }

  public void setSubPersonae(Persona[] pNewSubPersonae)
    throws InvalidPersonaException
  {
    // A null or empty array is accepted as a no-op; any non-empty array throws.
    if ((pNewSubPersonae != null) &&
        (pNewSubPersonae.length > 0))
      throw new InvalidPersonaException
        (MessageFormat.format
         (RepositoryApplicationUserAuthorityConstants.SUBPERSONAE_NOT_SUPPORTED,
       new Object []{}));
  }
  
  public void addSubPersona(Persona pNewSubPersona)
    throws InvalidPersonaException
  {
    // Always throws; this persona never holds sub-personae.
    throw new InvalidPersonaException
      (MessageFormat.format
       (RepositoryApplicationUserAuthorityConstants.SUBPERSONAE_NOT_SUPPORTED,
      new Object []{}));
  }
  
  public void removeSubPersona(Persona pOldPersona)
    throws InvalidPersonaException
  {
    throw new InvalidPersonaException
      (MessageFormat.format
       (RepositoryApplicationUserAuthorityConstants.SUBPERSONAE_NOT_SUPPORTED,
      new Object []{}));
  }

  /**
   * Returns a specified attribute value of this Persona. This persona has
   * no attributes, so null is always returned.
   * 
   * @param pAttributeName Name of the attribute in string.
   */
  
  public Object getAttribute (String pAttributeName)
  {
    return null;
  }
  
  public boolean hasRole (String pRoleName)
  {
    // The role check gets the stored item and name, so it reflects the item as given at
    // construction.
    return mUserAuthority.hasRole (mItem, mName, pRoleName);
  }
  
  /**
   * Returns the object level permissions of this Persona. This persona
   * has none, so null is always returned.
   */
  
  public Collection getAccessRights ()
  {
    return null;
  }
  
}
