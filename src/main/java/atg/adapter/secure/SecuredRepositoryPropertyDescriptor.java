package atg.adapter.secure;

import atg.security.AccessRight;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class describes the security-related aspects of properties for a
 *  SecuredRepository.
 *
 *  @version $Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryPropertyDescriptor.java#2 $$Change: 651448 $
 **/

public class SecuredRepositoryPropertyDescriptor
  extends SecuredRepositoryObjectDescriptor
{
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredRepositoryPropertyDescriptor.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Constants
  //----------------------------------------------------------------------
  
  public static final AccessRight[] PROPERTY_RIGHTS = new AccessRight[] {
    StandardAccessRights.READ,
    StandardAccessRights.WRITE,
    StandardAccessRights.READ_ACL,
    StandardAccessRights.WRITE_ACL
  };

  /**
   *  A map of AccessRights that this descriptor understands and the security
   *  context for the supported AdapterItem objects should advertise.
   **/
  
  protected static final Map PROPERTY_RIGHTS_MAP;

  static {
    // Maps each right's name to its AccessRight; the initial capacity of 11 leaves room for the
    // four rights without a resize.
    PROPERTY_RIGHTS_MAP = new HashMap(11);
    for (int i = 0; i < PROPERTY_RIGHTS.length; i++) {
      PROPERTY_RIGHTS_MAP.put(PROPERTY_RIGHTS[i].getName(), PROPERTY_RIGHTS[i]);
    }
  }

  //----------------------------------------------------------------------
  // Member variables
  //----------------------------------------------------------------------
  
  /**
   *  Name of the secured repository property described by this
   *  descriptor
   **/

  private String mPropertyName;

  /** SecuredRepositoryItemDescriptor that contains this property **/
  
  private GenericSecuredRepositoryItemDescriptor mItemDescriptor;

  /**
   *  If set to false, the property knows that it can return
   *  <code>true</code> to any call to hasAccess.
   **/
  
  private boolean mSecured;

  //----------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------

  /**
   *  Creates a SecuredRepositoryPropertyDescriptor for a property of
   *  the given item descriptor.
   *
   *  @param pDescriptor the SecuredRepositoryItemDescriptor for
   *         the structure that contains this property
   *  @param pPropertyName the name of the property being described
   *
   **/
  
  public SecuredRepositoryPropertyDescriptor (
    GenericSecuredRepositoryItemDescriptor pDescriptor,
    String pPropertyName)
    
  {
    // Built on the containing item's raw descriptor, so getAclManager looks up the ACL property
    // among that item's properties.
    super(pDescriptor.getRawItemDescriptor());

    mPropertyName = pPropertyName;
    mItemDescriptor = pDescriptor;

    // Chained to the item descriptor's context and advertising only the four property rights.
    setSecurityContext(
      new SecurityContext(pDescriptor.getSecurityContext(),
                          PROPERTY_RIGHTS,
                          PROPERTY_RIGHTS_MAP,
                          this));
  }

  //----------------------------------------------------------------------
  // property: Property name
  //---------------------------------------------------------------------- 

  /**
   *  Returns the name of the property that this descriptor represents.
   **/

  public String getPropertyName ()
  {
    return mPropertyName;
  }

  //---------------------------------------------------------------------- 
  // property: Secured
  //---------------------------------------------------------------------- 

  /**
   *  If set to <code>false</code> the AccessControlList for this property will never
   *  be consulted for access rights.  Any call to hasAccess will return
   *  <code>true</code> when this field is <code>false</code>.
   **/

  public boolean isSecured ()
  {
    // Defaults to false, so a property is unchecked until setSecured(true) is called.
    return mSecured;
  }

  /**
   *  Sets the Secured property.
   *
   *  <p>See the definition of the accessor method,
   *  <code>isSecured()</code> for more details.
   **/

  public void setSecured (boolean pSecured)
  {
    // Only properties created after this call pick up the new value.
    mSecured = pSecured;
  }
}
