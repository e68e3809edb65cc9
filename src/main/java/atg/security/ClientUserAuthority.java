package atg.security;

import atg.security.proxy.UserSessionProxy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *   This class provides an adaptation of RemoteUserAuthority to <tt>ATG</tt>'s GenericUserAuthority.
 */

public class ClientUserAuthority extends GenericUserAuthority
    implements
		   UserAuthority,
            AccountTypes
{
  /** 
   *   Class version string 
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ClientUserAuthority.java#2 $$Change: 651448 $";

  //----------------------------------------------------------
  // CONSTANT(S)
  //----------------------------------------------------------
  
  static final Persona NO_PERSONA = new NullPersona();
  
  //----------------------------------------------------------
  // MEMBER VARIABLES
  //----------------------------------------------------------

  /**    
   *   Server-side remote user authority interface.
   */

  private RemoteUserAuthority mRemoteAuthority;

  /**    
   *   Map of personae id -> Persona local cache.
   */

  private Map mPersonaeById;

  //----------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------

  //----------------------------------------
  
  /**
   *   Constructor
   */
    
  public ClientUserAuthority (RemoteUserAuthority pRemoteAuthority) throws RemoteException
  {
    super(pRemoteAuthority.getUserAuthorityName());

    
    mPersonaeById = Collections.synchronizedMap( new WeakHashMap() );

    // wrap the remote authority in a user session proxy
    mRemoteAuthority = (RemoteUserAuthority)UserSessionProxy.createProxy( pRemoteAuthority );
  }

  //----------------------------------------

  /**
   *   Constructor
   */
    
  public ClientUserAuthority(String pName, RemoteUserAuthority pRemoteAuthority)
  {
    super(pName);

    mPersonaeById = Collections.synchronizedMap( new WeakHashMap() );
    
    mRemoteAuthority = pRemoteAuthority;
  }

  //----------------------------------------------------------
  // MEMBER METHOD(S)
  //----------------------------------------------------------

  /**
   *   Releases any locally cached personae and related data.
   */
  
  public void flush()
  {
    mPersonaeById.clear();
  }

  //----------------------------------------

  /**
   *   @return The remote user authority.
   */

  public RemoteUserAuthority getRemoteUserAuthority()
  {
    return mRemoteAuthority;
  }
  
  //------------------
  // Persona accessors.
  //------------------
  
  //----------------------------------------

  /**
   *   @return the given list of Persona objects, if possible, or <tt>null</tt> on error.
   */
  
  public Persona[] getPersonae( String[] pIds )
  {
    try {
      return mRemoteAuthority.getPersonae( pIds );
    }
    catch( RemoteException exc ) {
      return null;
    }
  }

  //----------------------------------------

  /**
   * Loads the personae of the given account type from the remote authority,
   * and places them in the local persona cache.
   *
   * @param pAccountType
   *   Account type of the personae to load. 
   *   @see atg.security.AccountTypes
   * @return
   *   True if successful, otherwise false.
   */

  public boolean loadPersonae( int pAccountType )
  {
    Persona personae[];
    try {
      personae = mRemoteAuthority.getPersonae( pAccountType );
    } catch( RemoteException exc ) {
      return false;
    }
    
    if( personae == null ) {
      return false;
    }
    
    Persona persona;
    
    for( int i=0; i < personae.length; i++ ) {
      persona = personae[i];
      mPersonaeById.put( persona.getName(), persona );
    }

    return true;
  }

  //----------------------------------------

  /**
   * Returns the persona for the given owner id, if possible, or <tt>null</tt> if no
   * persona mapping is possible.
   * 
   * @param pId
   *   User-domain unique identifier of the persona.
   * @return
   *   The (possibly <tt>null</tt>) persona.
   */

  public Persona getPersona( Object pId ) 
  {
    Persona persona = (Persona)mPersonaeById.get( pId );


    // if we haven't resolved it then go to the remote authority
    // for this id, if it still isn't resolved
    // then mark it as bad.
    if( persona == null ) {
      // go to the server directly.
      try {
        persona = mRemoteAuthority.getPersona( pId );
      }
      catch( RemoteException exc ) { return null; }
      
      if( persona == null )
        persona = NO_PERSONA;
        
      mPersonaeById.put( pId, persona );
    }
        
    if( persona == NO_PERSONA )
       return null;
       
    return persona;
  }
  
  static class NullPersona 
    implements Persona
  {
    public String getName()
      {return null;}
  
    public UserAuthority getUserAuthority()
      {return null;}
      
    public boolean equals( Object object )
      {return false;}
  
    public boolean hasPersona( Persona persona )
      {return false;}

    public Persona[] getSubPersonae()
      {return null;}
  
    public void setSubPersonae( Persona[] newSubPersonae )
      throws InvalidPersonaException
        {};
    
    public void addSubPersona( Persona newSubPersona )
      throws InvalidPersonaException
        {}
    
    public void removeSubPersona( Persona oldPersona )
      throws InvalidPersonaException
        {}
  
    public Object getAttribute( String attributeName )
      {return null;}
  
    public boolean hasRole( String roleName )
      {return false;} 
      
    public Collection getAccessRights()
      {return null;}
      
  } // end : class NullPersona

} // END: public class ClientUserAuthority extends GenericUserAuthority
