package atg.security;

import java.util.Collection;

/**
 *   This class provides a pseudo-specialized Persona to use when a group of users
 *   is to be represented as a group are the Persona of interest.
 *   <p>
 *   The definitional property of the EveryonePersona is its UserAuthority, the
 *   constructor parameter.  In addition, all properties of the class are constant:
 *   <ul>
 *   <li>getUserAuthority
 *   <li>getName
 *   <li>hasRole (true)
 *   </ul>
 */

public class EveryonePersona
  implements Persona
{
   // static member(s)

  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/EveryonePersona.java#2 $$Change: 651448 $";

  //-----------------------------------
  /**
   *   Preset value of name
   */

  public static final String NAME = "EVERYONE";

  // local member(s)
  private UserAuthority mAuthority;

  //----------------------------------------
  // constructor(s)
  //----------------------------------------

  /**
   *   Creates an instance without a UserAuthority; one may be assigned
   *   later with setUserAuthority.
   */
  
  public EveryonePersona()
  {}
  
  //-----------------------------------------

  /**
   *   This is the typical constructor, because it provides the definitional
   *   UserAuthority property for the instance.
   */
  
  public EveryonePersona(UserAuthority pAuthority)
  { mAuthority = pAuthority; }

  //-----------------------------------------

  /**
   *   Sets the UserAuthority of this persona.
   */
  
  public void setUserAuthority( UserAuthority pAuthority)
  {
    mAuthority = pAuthority;
  }

  //----------------------------------------
  // member method(s)
  //----------------------------------------
   
  public String getName()
  { return NAME; }    // constant

  
  //----------------------------------------
  
  public UserAuthority getUserAuthority()
  { return mAuthority; }
  
  
  //----------------------------------------
  
  /**
   *   Two EveryonePersona objects are equal if they have the same UserAuthority.
   */
   
  public boolean equals( Object pObject )
  {
    return 
      pObject instanceof EveryonePersona &&
      mAuthority.equals( ((EveryonePersona)pObject).getUserAuthority() );
  }
  
  //----------------------------------------
  
  /**
   *   Sub-personae are not supported, but the implementation does
   *   return true if the given persona maps to the same user domain as
   *   this Persona.
   */
   
   public boolean hasPersona( Persona persona )
   { 
     return
       mAuthority.equals( persona.getUserAuthority() );
   }
    
  //----------------------------------------
  
  /**
   *   Sub-personae are not supported.
   */
   
  public Persona[] getSubPersonae()
  { return null; }
  
  public void setSubPersonae( Persona[] newSubPersonae )
  		   throws InvalidPersonaException
  { return; }
  
  public void addSubPersona( Persona newSubPersona )
  	throws InvalidPersonaException
  { return; }
    
  public void removeSubPersona( Persona persona )
    throws InvalidPersonaException
  { throw new InvalidPersonaException( persona.getName() ); }

  //----------------------------------------

  /**
   *   Returns null, signifying that no attributes are held in this default implementation
   *   of Persona.
   */
  
  public Object getAttribute( String pAttribute )
  { return null; }      // no attributes held here.


  //----------------------------------------
  
  public boolean hasRole( String pRoleName )
  { return true; }
  
  
  //----------------------------------------
  
  public Collection getAccessRights()
  { return null; }

} // end : class EveryonePersona
