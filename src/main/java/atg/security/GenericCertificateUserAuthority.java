package atg.security;

import atg.nucleus.GenericService;
import atg.service.datacollection.DataListener;
import atg.service.dynamo.LangLicense;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public abstract class
GenericCertificateUserAuthority
  extends GenericService
  implements CertificateUserAuthority, ProxyUserAuthority
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericCertificateUserAuthority.java#2 $$Change: 651448 $";

  //-------------------------------------
  //
  // Messages
  //
  //-------------------------------------

  private ResourceBundle sResources =
    ResourceBundle.getBundle
      ("atg.security.GenericCertificateUserAuthorityResources",
       LangLicense.getLicensedDefault ());
  
  private String AUTHENTICATED  = sResources.getString("authenticated");

  private String AUTHORITY_FOR  = sResources.getString("authorityFor");

  private String BAD_CERTIFICATE  = sResources.getString("badCertificate");

  private String INVALID_CERTIFICATE =
    sResources.getString("invalidCertificate");

  private String NO_PROFILE_FOR_DN  = sResources.getString("noProfileForDN");

  private String NO_USER_AUTHORITY  = sResources.getString("noUserAuthority");

  private String PERSONA_LOOKUP_FAILURE =
    sResources.getString("personaLookupFailure");

  private String PROFILE_MATCHES_DN = sResources.getString("profileMatchesDN");

  private String SUBJECT_DN  = sResources.getString("subjectDN");

  private String UNSUPPORTED_CERTIFICATE_TYPE =
    sResources.getString("unsupportedCertificateType");

  private String VALID_CERTIFICATE  = sResources.getString("validCertificate");
  
  //-------------------------------------
  //
  // Properties.
  //
  //-------------------------------------

  private CertificateParser mCertificateParser = new GenericCertificateParser ("X.509");
  private UserAuthority mUserAuthority;
  
  //-------------------------------------
  // LoginPersonaIdFormat
  private String mLoginPersonaIdFormat = "Profile$user${0}";

  /**
   * Returns the login persona id format.
   */
  public String
  getLoginPersonaIdFormat ()
  { return mLoginPersonaIdFormat; }

  /**
   * By default, the login persona id is of the form "Profile$user${0}"
   * where "{0}" is replaced by the profile id.  This
   * property can be configured to change the format.
   */
  public void
  setLoginPersonaIdFormat (String pLoginPersonaIdFormat)
  { mLoginPersonaIdFormat = pLoginPersonaIdFormat; }

  //-------------------------------------
  // RolePersonaIdFormat
  private String mRolePersonaIdFormat = "Profile$role${0}";

  /**
   * Returns the role persona format.
   */
  public String
  getRolePersonaIdFormat ()
  { return mRolePersonaIdFormat; }

  /**
   * By default, the role persona id is of the form "Profile$role${0}"
   * where "{0}" is the string role passed to getPersona.  This
   * property can be configured to change the format.
   */
  public void
  setRolePersonaIdFormat (String pRolePersonaIdFormat)
  { mRolePersonaIdFormat = pRolePersonaIdFormat; }

  //-------------------------------------
  // CertificateParser
  
  /**
   * Sets the CertificateParser piece of this CertificateUserAuthority.
   * This is exposed for configuration.
   */
  public void
  setCertificateParser (CertificateParser pParser)
  {
    mCertificateParser = pParser;
  }

  //-------------------------------------
  //
  // Abstract methods
  //
  //-------------------------------------

  /**
   * This method finds the profile id associated with the Distinguished Name
   * parameter <code>pSubjectDN</code>.
   * Subclasses must implement this method to define how the profile id
   * should be found.
   * This method will be called by the superclass
   * <code>GenericCertificateUserAuthority</code> when the superclass needs
   * to lookup a profile.  It is up to the subclass to do whatever is
   * necessary to find the profile.
   * The Distinguished Name, which is read from the certificate, may provide
   * sufficient information to find the profile.
   * The DN is passed in as a map of its attribute names (such as CN, O,
   * OU, L) to their values, for as many attributes as are specified.
   * If no profile is found, null should be returned.
   */
  protected abstract String
  findProfileIdFromDN (Map pSubjectDN);

  //-------------------------------------
  //
  // Methods declared by Authority.
  //
  //-------------------------------------

  //------------------------------------
  /**
   * Returns a name identify the user authority used
   * for error reporting.
   */
  public String
  getUserAuthorityName ()
  {
    if (getUserAuthority () != null)
      return MessageFormat.format (AUTHORITY_FOR,
                                   new Object [] {
                                     getUserAuthority ().getUserAuthorityName ()});
    else
      return getClass ().getName ();
  }
  
  public void
  userDestroyed (User pUser)
  { 
    if (getUserAuthority () != null)
      getUserAuthority ().userDestroyed (pUser);
  }
  
  //-------------------------------------
  /**
   * Retrieve the persona corresponding to this object from the UserAuthority.
   * If there is no Persona corresponding to this object,
   * then the value <code>null</code> is returned.
   * The parameter, <code>pId</code>, can be either a String representing a
   * role or an X509Certificate.  Other Certificate types are not supported.
   * If the parameter is an X509Certificate, then the certificate is validated
   * and a profile id found from the certificate.  A lookup is then performed
   * for that profile id.
   * If the parameter is a String, then the String is simply looked up and
   * the corresponding Persona is return.  Note that the role lookup is
   * checked first and if there is a Persona for the String passed in
   * as parameter, then that Persona is returned.  If not, then the String
   * is assumed to be a serialized certificate.
   */
  public Persona
  getPersona (Object pId)
  {
    if (getUserAuthority () == null)
    {
      if (isLoggingDebug ())
        logDebug (NO_USER_AUTHORITY);
      return null;
    }
    
    X509Certificate cert = null;
    
    if (pId instanceof X509Certificate)
    {
      cert = (X509Certificate) pId;
    }
    else if (pId instanceof Certificate) {
      if (isLoggingError ())
        logError (MessageFormat.format
                   (UNSUPPORTED_CERTIFICATE_TYPE,
                    new Object [] { pId.getClass ().getName () }));
      return null;
    }
    else if (pId instanceof String) 
    {
      String certAsString = MessageFormat.format 
        (getRolePersonaIdFormat (), new Object [] {(String) pId});
      Persona p = getUserAuthority ().getPersona (certAsString);
      if (p != null)
        return p;
      
      cert = (X509Certificate) getCertificateParser ().parseCertificate ((String) pId);
      
      // If we can't parse the certificate pId,
      // then just return null.
      if (cert == null)
      {
        if (isLoggingDebug ())
          logDebug (BAD_CERTIFICATE);
        return null;
      }
    } else {
      return null;
    }
    
    // Verify that the certificate is still valid
    try
    {
      cert.checkValidity ((new Date ()));
    }
    catch (Exception e)
    {
      if (isLoggingError ())
        logError (MessageFormat.format (INVALID_CERTIFICATE,
           new Object [] { e.getClass ().getName (), cert.toString ()}));
      return null;
    }

    if (isLoggingDebug ())
      logDebug (VALID_CERTIFICATE);

    String subjectDN = getSubjectName (cert);
    if (isLoggingDebug ())
      logDebug (MessageFormat.format (SUBJECT_DN, new Object [] { subjectDN }));
    Map subjectPropertyMap = new HashMap (11);
    String[] tokens = subjectDN.split ("(?<!\\\\),");
    for (int i = 0; i < tokens.length; i++)
    {
      String key = null;
      String value = null;
      StringTokenizer pairTokens = new StringTokenizer (tokens[i].trim (), "=");
      if (pairTokens.hasMoreTokens ())
      {
        key = pairTokens.nextToken ();
        if (pairTokens.hasMoreTokens ())
        {
          if (!subjectPropertyMap.containsKey (key))
          {
            value = pairTokens.nextToken ();
            subjectPropertyMap.put (key, value);
          }
        }
      }
    }
    
    String profileId = findProfileIdFromDN (subjectPropertyMap);
    if (profileId == null)
    {
      if (isLoggingDebug ())
        logDebug (NO_PROFILE_FOR_DN);
      return null;
    }
    if (isLoggingDebug ())
      logDebug (MessageFormat.format (PROFILE_MATCHES_DN, new Object [] { profileId }));
    profileId = MessageFormat.format (getLoginPersonaIdFormat (), new Object [] {profileId});
    Persona p = getUserAuthority ().getPersona (profileId); 
    if (p == null)
    {
      if (isLoggingError ())
        logError (MessageFormat.format (
          PERSONA_LOOKUP_FAILURE, new Object [] { profileId }));
    }
    return p;
  }

  //-------------------------------------
  /**
   * Does nothing; the listener is ignored.
   */
  public void
  addAuthenticationSucceededListener (DataListener pListener)
  {
  }

  //-------------------------------------
  /**
   * Does nothing; the listener is ignored.
   */
  public void
  removeAuthenticationSucceededListener (DataListener pListener)
  {
  }

  //-------------------------------------
  /**
   * Does nothing; the listener is ignored.
   */
  public void
  addAuthenticationFailedListener (DataListener pListener)
  {
  }

  //-------------------------------------
  /**
   * Does nothing; the listener is ignored.
   */
  public void
  removeAuthenticationFailedListener (DataListener pListener)
  {
  }

  //-------------------------------------
  /**
   * Returns the UserAuthority in which personas are looked up,
   * or null if none has been set.
   */
  public UserAuthority
  getUserAuthority ()
  {
    return mUserAuthority;
  }

  public void setUserAuthority (UserAuthority pNewAuthority)
  {
    mUserAuthority = pNewAuthority;
  }
  
  //-------------------------------------
  /**
   * Finds the subject name in pCertificate.
   */
  protected String
  getSubjectName (Certificate pCertificate)
  {
    return ((X509Certificate) pCertificate).getSubjectDN ().getName ();
  }

  //-------------------------------------
  /**
   * Returns the CertificateParser associated with this service.
   */
  public CertificateParser
  getCertificateParser ()
  { return mCertificateParser; }

  //-------------------------------------
  /**
   * @see CertificateUserAuthority#login (User pUser, Certificate pCertificate)
   */
  public boolean
  login (User pUser, Certificate pCertificate)
  {
    Persona basePersona = getPersona (pCertificate);
    if (basePersona == null)
      return false;
    
    /* Associate the certificate with the persona obtained by the login */
    if (pUser != null)
      pUser.addPersona 
        (new 
          CertificatePersona
            (getSubjectName (pCertificate), this, basePersona));
    
    if (isLoggingInfo ())
      logInfo (MessageFormat.format (AUTHENTICATED, 
        new Object [] { getSubjectName (pCertificate)}));
    
    return true;
  }
  
  //-------------------------------------
  //
  // Utility classes
  //
  //-------------------------------------

  public static class
  CertificatePersona
    extends AliasedPersona
  {
    public
    CertificatePersona (String pId, UserAuthority pAuthority,
                        Persona pPersona)
    {
      super (pId, pAuthority, pPersona);
    }
  }

}

/* @version $Id: //product/DAS/version/10.0.3/Java/atg/security/GenericCertificateUserAuthority.java#2 $$Change: 651448 $
 */
