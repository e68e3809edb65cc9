package atg.security;

import java.security.Principal;
import java.util.Collection;

/**
 * This interface should be implemented by classes that are used
 * throughout the system to represent the authenticated identity of
 * a user.
 * <p>
 * The Persona objects should be used in building AccessControlEntries
 * for AccessControlLists. The AccessControlList is then used to determine
 * access rights of the user when requesting services.
 *
 */
public interface Persona
  extends Principal
{
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/Persona.java#2 $$Change: 651448 $";
  
 /**
  * Gets the name of the persona.  
  *
  * @return Name of the persona
  */

   
 public String getName();


  //---------------------------------------------------------------------------

  /**
   * returns the UserAuthority that authenticated the user represented by
   * this entity.
   *
   */

  public UserAuthority getUserAuthority();

  //---------------------------------------------------------------------------

  /**
   *  Returns true if the passed object is a Persona that represents the same
   * identity.
   *
   */

  public boolean equals(Object pObject);

 //---------------------------------------------------------------------------

   /**
    * Returns true if the Personae contains the roles and access rights granted to the passed Persona
    *
    */
    
   public boolean hasPersona(Persona anotherPersona);
    
 //---------------------------------------------------------------------------

  /**
   * Personae may have subpersonae for determining inherited roles and 
   * access rights.  This method returns all the subpersonae in an array.
   *
   * @return array of Personae representing subroles   
   */
    
  public Persona[] getSubPersonae(); 


   //---------------------------------------------------------------------------

  /**
   * Sets this Persona's list of  subpersonae
   *
   * @param personae array of Personae representing subroles
   * @exception InvalidPersonaException if the personae cannot be assigned
  */
    
  public void setSubPersonae(Persona[] personae) 
    throws InvalidPersonaException ;

   //---------------------------------------------------------------------------

  /**
   * Adds the Persona to this identity's set of subroles.
   *
   * @param persona a Persona to add
   * @exception InvalidPersonaException if the persona cannot be assigned
  */

  public void addSubPersona(Persona persona) 
    throws InvalidPersonaException;

  //---------------------------------------------------------------------------

  /**
   * Remove the persona from the list of personae governed under this persona.
   *
   * @param persona a Persona to remove
   * @exception InvalidPersonaException if the persona cannot be removed
  */ 
   
  public void removeSubPersona(Persona persona)
    throws InvalidPersonaException;


  //---------------------------------------------------------------------------

  /**
   * Arbitrary attributes on the Persona may be stored and retrieved.
   *
   * @param key name of the arbitrary attribute
   * @return the value associated with the key
  */

  public Object getAttribute(String key);

  //---------------------------------------------------------------------------

  /**
   * Checks whether this Persona has the given role.
   *
   * @param role name of role
   * @return true if this Persona has the role
   */

  public boolean hasRole(String role);

  //---------------------------------------------------------------------------

  /**
   * Returns the AccessRights that are allowed by this Persona.
   *
   */

  public Collection getAccessRights();

}
