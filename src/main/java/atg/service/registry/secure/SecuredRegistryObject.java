package atg.service.registry.secure;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.GenericSecuredObject;
import atg.security.Persona;
import atg.security.SecurityContext;

/**
 *
 * This is the class used to represent a registry object in a secure setting
 **/

public class SecuredRegistryObject
  extends GenericSecuredObject
{
  
  public static String CLASS_VERSION="$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/secure/SecuredRegistryObject.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /** 
   * True if all access should be allowed
   **/
  protected boolean mAllowAllAccess = false;
  
    
  /** 
   * ID (name) of the registry object
   * @beaninfo
   *  writeable: false
   **/
  
  String mID;
  /** 
   * Set the id
   * @param pID
   */
  public void setID (String pID) { mID = pID; }
  /**
   * Get the id
   * @return mID
   */
  public String getID () { return mID; }
  /** 
   * Secured Container that the registry component is binded into
   * @beaninfo
   *  writeable: false
   **/
  SimpleSecuredRegistry mRegistry;
  /** 
   * Set the secured container registry
   * @param pRegistry
   */
  public void setRegistry (SimpleSecuredRegistry pRegistry) 
  {
    mRegistry = pRegistry;
  }
  /** 
   * Get the secured container registry
   * @return mRegistry
   */
  public SimpleSecuredRegistry getRegistry () { return mRegistry; }



  /** @beaninfo
   *  description: Create a RegistryObject, control allaccess to child
   **/
  public SecuredRegistryObject (String pID, 
                                AccessControlList pAcl,
                                Persona pOwner,
                                SimpleSecuredRegistry pRegistry,
                                boolean pAllowAllAccess) 
  {
    // When pAllowAllAccess is true the ACL argument is dropped and checkAccess does no checking at
    // all.
    mID = pID;
    mOwner = pOwner;
    mRegistry = pRegistry;
    mAllowAllAccess = pAllowAllAccess;
    mAcl = null;
    if (!mAllowAllAccess)
      mAcl = pAcl;
    // pRegistry must not be null, because its security configuration is read to build the context.
    mSecurityContext = new SecurityContext (mRegistry.getSecurityConfiguration(), this);
  }

  /** @beaninfo
   *  description: Create a RegistryObject
   **/
  public SecuredRegistryObject (String pID, 
                                AccessControlList pAcl,
                                Persona pOwner,
                                SimpleSecuredRegistry pRegistry) 
  {
    // Leaves mAllowAllAccess false, so every access goes through the superclass check against the
    // ACL.
    mID = pID;
    mAcl = pAcl;
    mOwner = pOwner;
    mRegistry = pRegistry;
    mSecurityContext = new SecurityContext (mRegistry.getSecurityConfiguration(), this);
  }


  /** @beaninfo
   *  description: Set the Security Access Control List
   *
   **/
  public synchronized void unsecuredSetAccessControlList (AccessControlList pAcl)
    throws atg.security.SecurityException
  {
    // Store the ACL first, then let the registry write the security data. With no registry the
    // change stays in memory only.
    super.unsecuredSetAccessControlList( pAcl );
    
    if (mRegistry != null)
      mRegistry.writeSecurity( this );

  }

  
  
  /** @beaninfo
   *  description: Set the owner component
   **/
  public synchronized void unsecuredSetOwner (Persona pOwner) 
    throws atg.security.SecurityException
  {
    // Same order as the ACL setter: change the owner, then have the registry write it out.
    super.unsecuredSetOwner( pOwner );
    
    if (mRegistry != null)
      mRegistry.writeSecurity( this );

  }


  public void checkAccess (AccessRight pRight) throws atg.security.SecurityException 
  {
    // When all access is allowed, no right is checked and nothing is thrown.
    if (!mAllowAllAccess)
    super.checkAccess( pRight );
  }

  /** ************************************************** **/
  /** ********** Other Interesting Methods ************* **/
  /** ************************************************** **/
  
  /** Print Pretty String
   **/
  public String toString () 
  {
    return "SecuredRegistryObject = " + mID;
  }
  
}
