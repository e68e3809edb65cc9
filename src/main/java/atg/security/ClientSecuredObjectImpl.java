package atg.security;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 *   This class transmits the minimal information necessary
 *   to determine whether calls to SecuredObject methods will throw no exception.
 *   In other words, the Class simply determines which AccessRights will
 *   be allowed and which will not by the SecurityPolicy of the managing
 *   SecuredObject.
 */

public class ClientSecuredObjectImpl
  implements ClientSecuredObject, Serializable
{
  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ClientSecuredObjectImpl.java#2 $$Change: 651448 $";

  // local member(s)
  private String[]     mAccessRightNames        = null;
  private static boolean DEBUG_LOCAL            = false;
  private String[]     mGrantedAccessRightNames = null;
  private boolean      mIsOwnerSupported        = false;
  private boolean      mIsACLSupported          = false;
  
  //----------------------------------------------------
  // constructor(s)
  //----------------------------------------------------

  /**
  *   Caches security information about the object for access from RMI clients.
  */  
  
  public ClientSecuredObjectImpl( SecuredObject pObj )
  {
    if( pObj == null ) 
    	return;
    
    mIsOwnerSupported = pObj.supportsOwner();
    mIsACLSupported = pObj.supportsAccessControlList();

    // without access rights the object stays unsecured
    AccessRight rights[] = pObj.getSecurityContext().getAccessRights();
    
    if( rights == null ) {
	return;
    }
    
    SecurityPolicy policy = pObj.getSecurityContext().getSecurityPolicy();

    User user = ThreadSecurityManager.currentUser();
    boolean isAllowed;
    
  
    // now build the String arrays we want to transport
    String[] rightNames  = new String[rights.length];
    Vector allowedVector = new Vector();

    for( int i = 0; i < rights.length; i++ ) {
      rightNames[i] = rights[i].getName(); 
      
      try {
        isAllowed = policy.hasAccess( pObj, user, rights[i] );
        
        if( isAllowed ) 
	  allowedVector.add(rightNames[i]);
	  
      }
      catch( SecurityException se ) {
        // the check failed: the right is not granted
      }
    } // end : rights iteration
    
    
    setAccessRightNames(rightNames);
    setGrantedAccessRights (allowedVector);


    if( DEBUG_LOCAL ) {
	System.out.println( "---" );
	System.out.print(
	  pObj + " granted rights:" );

	if( allowedVector == null ) 
	  allowedVector = new Vector();

	for( int i=0; i<allowedVector.size(); i++ ) {
	  boolean isOk;
	  AccessRight right = (AccessRight)allowedVector.get(i);

	  try
	  {
	    isOk = policy.hasAccess( pObj, user, right );
	    
	    if( !isOk )
	      System.out.print( "!!! WARNING: RIGHT GRANT?DENY ERROR" );
	  }
	  catch (Exception e)
	  { 
	    /* NOP, denied?? */ 
	  }

	  System.out.print( " " + ((AccessRight)allowedVector.get(i)).getName() );
	}

	System.out.println( "---" );
	
	
	// now, go checking for state flux as user works:
	for( int i=0; i<rights.length; i++ )
	{
	  try
	  {
	    if( 
	      hasAccess(rights[i]) != policy.hasAccess(pObj, user, rights[i]) )
	    {
	      System.out.println(" !!!! ERROR: state flux with right: " + rights[i].getName());
	    }
	  }
	  catch (Exception e)
	  { 
	    /* NOP, denied?? */ 
	  }
	}
    }
  }
  

  //-----------------------------------------------
  //-----------------------------------------------
  // setters for the transported access right names.
  //-----------------------------------------------
  //-----------------------------------------------
  public void setGrantedAccessRights (String[] pRightNames)
  {
    int len = pRightNames.length;
    this.mGrantedAccessRightNames = new String[len];
    System.arraycopy (pRightNames, 0, mGrantedAccessRightNames, 0, len);
    
    Arrays.sort(mGrantedAccessRightNames);
  }
  
  public void setGrantedAccessRights (Vector pVector)
  {
    this.mGrantedAccessRightNames = new String[pVector.size()];

    Object obj;
    for( int i=0; i<pVector.size(); i++ ) {
      obj = pVector.get( i );
      
      if( obj instanceof String ) {
        mGrantedAccessRightNames[i] = (String)obj;
      }
      else if( obj instanceof AccessRight ) {
        mGrantedAccessRightNames[i] = ((AccessRight)obj).getName();
      }
	
    }
    
    Arrays.sort(mGrantedAccessRightNames);
  }
  
  public void setAccessRightNames (String[] pRightNames)
  {
    int len = pRightNames.length;
    mAccessRightNames = new String[len];
    System.arraycopy (pRightNames, 0, mAccessRightNames, 0, len);
    
    Arrays.sort(mAccessRightNames);
  }
  
  public void setAccessRightNames (AccessRight[] pRights)
  {
    this.mAccessRightNames = new String[pRights.length];
    for( int i=0; i<pRights.length; i++ ) {
      mAccessRightNames[i] = pRights[i].getName();
    }
    
    Arrays.sort(mAccessRightNames);
  }
  
  // Transported information methods
  public boolean isSecured()
  {
    return mAccessRightNames != null;
  }
  
  public boolean isOwnerSupported()
  { return mIsOwnerSupported; }
  
  public boolean isACLSupported()
  { return mIsACLSupported; }
  
  public boolean doesAccessRightApply( AccessRight pClientAccessRight )
  {
    String accessRightName = pClientAccessRight.getName();
    return doesAccessRightApply (accessRightName);
  }
  
  //-----------------------------------------------

  /**
   *   Returns 'true' if the AccessRight named pAccessRightName
   *   applies to the SecuredObject.
   */
  
  public boolean doesAccessRightApply (String pAccessRightName)
  {
    if (!isSecured())
      return true;
    
    if( mAccessRightNames == null )
      return false;
    
    int index = Arrays.binarySearch(mAccessRightNames, pAccessRightName);
    return index >= 0;
  }
  
  public boolean hasAccess (AccessRight pClientAccessRight)
  {
    return hasAccess (pClientAccessRight.getName());
  }
  
  //-----------------------------------------------

  /**
   *   Determines whether the named AccessRight has been granted to the 
   *   client's current User.
   */
  
  public boolean hasAccess (String pAccessRightName)
  {
    if (!isSecured())
      return true;

    if( mGrantedAccessRightNames == null )
      return false;
    
    int index = Arrays.binarySearch(mGrantedAccessRightNames, pAccessRightName);
    return index >= 0;
  }
  
} // END: class ClientSecuredObjectImpl
