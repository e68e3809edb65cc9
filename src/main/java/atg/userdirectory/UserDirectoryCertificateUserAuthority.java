package atg.userdirectory;

import atg.security.GenericCertificateUserAuthority;
import atg.security.UserAuthority;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This component extends GenericCertificateUserAuthority to provide
 * automatic certificate association for Certificate-Based Authentication.
 *
 * @see atg.security.GenericCertificateUserAuthority
 * @see atg.security.GenericUserAuthority
 * @see atg.security.UserAuthority
 */
public class UserDirectoryCertificateUserAuthority extends GenericCertificateUserAuthority
{
public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/UserDirectoryCertificateUserAuthority.java#2 $$Change: 651448 $";

/**
 * Loaded once at class initialisation with the licensed default locale; a missing bundle or key
 * makes the class fail to initialise.
 */
private static ResourceBundle sResources = 
 		ResourceBundle.getBundle("atg.userdirectory.UserDirectoryCertificateUserAuthorityResources",
		LangLicense.getLicensedDefault());
/**
 * MessageFormat pattern taking attribute name, value, then primary key.
 */
private static String ATTRIBUTE_MATCH =  sResources.getString("attributeMatch");
private static String MISSING_ATTRIBUTE_VALUE =  sResources.getString("missingAttributeValue");
/**
 * First argument is either TOO_MANY or the match count, followed by attribute name and value.
 */
private static String MULTIPLE_ATTRIBUTE_MATCHES =  sResources.getString("multipleAttributeMatches");
private static String NO_ATTRIBUTE_MATCHES =  sResources.getString("noAttributeMatches");
private static String NOT_SEARCHABLE_DIRECTORY =  sResources.getString("notSearchableDirectory");
private static String TOO_MANY =  sResources.getString("tooMany");
  

  /**
   * The Subject attribute to lookup.
   */
  private String mSubjectAttributeName;
  
  /**
   * The User attribute name that matches the SubjectAttributeName value.
   */
  private String mUserAttributeName;
  
  /**
   * The UserAuthority.  The UserAuthority controls the behavior of this
   * class: if it is not configured then the behavior is as specified by
   * GenericUserAuthority, which means that each certificate unique 
   * identifier must map to a separate profile through configuration of 
   * a MappedCertificateUserAuthority.  If the UserAuthority is configured,
   * then that UserAuthority methods are used to handle state associated with
   * the user, such as logon and activation, and the role for all certificates
   * is that specified by the UserAuthority from the UserDirectory.
   */
  private UserDirectoryUserAuthority mAuthority;
  
  /**
   * The name of the User Directory that contains the user profile.  It is
   * looked up among the user directories of the UserAuthority.
   */
  private String mDirectoryName;
  
  /**
   * Returns the name of the UserDirectory associated with the user profiles.
   * @return the name of the UserDirectory associated with the user profiles
   */
  public String getUserDirectoryName()
  {
    return mDirectoryName;
  }
  
  /**
   * Sets the name of the UserDirectory associated with the user profiles.
   * @param pName the name of the UserDirectory; must be one of the user
   * directories of the UserAuthority
   */
  public void setUserDirectoryName(String pName)
  {
    mDirectoryName = pName;
  }
  
  /**
   * Returns the certificate Subject attribute name that is to be used
   * to look up the associated User record.
   * @return the certificate Subject attribute name that is to be used
   * to look up the associated User record
   */
  public String getSubjectAttributeName()
  {
    return mSubjectAttributeName;
  }
  
  /**
   * Sets the certificate attribute name.
   * @param pAttributeName the certificate Subject attribute name 
   */
  public void setSubjectAttributeName(String pAttributeName)
  {
    mSubjectAttributeName = pAttributeName;
  }  
  
  /**
   * Returns the User object attribute name that is to be used to
   * locate the manifestation of the certificate attribute value
   * within the UserDirectory profile.  It is recommended that this
   * attribute be indexed and available for search if the 
   * UserDirectory supports the SearchableUserDirectory interface. 
   * @return the User object attribute name that is to be used to
   * locate the manifestation of the certificate attribute value
   * within the UserDirectory profile   
   */
  public String getUserAttributeName()
  {
    return mUserAttributeName;
  }
  
  /**
   * Sets the UserDirectory attribute used to match the certificate
   * attribute for information stored in an X500 format, within the Profile.
   * @param pAttributeName the UserDirectory attribute used to match the 
   * certificate attribute
   */
  public void setUserAttributeName(String pAttributeName)
  {
    mUserAttributeName = pAttributeName;
  }  


  /**
   * Sanity-checks the attributes.
   */
  @Override
  public void doStartService ()
  {
    if (isLoggingError()) {
      // Only logs, and only when error logging is on; the service starts regardless. With no
      // UserAuthority configured the directory is null and this always logs.
      if (!(getUserDirectory() instanceof SearchableUserDirectory)) {
        logError(NOT_SEARCHABLE_DIRECTORY);
      }
    }
  }
  
  /**
   * The UserAuthority controls the behavior of this class: if it is not
   * configured then the behavior is as specified by GenericUserAuthority,
   * which means that each certificate unique identifier must map to a 
   * separate profile through configuration of a MappedCertificateUserAuthority.
   * If the UserAuthority is configured, then that UserAuthority methods are
   * used to handle state associated with the user, such as logon and activation,
   * and the role for all certificates is that specified by the UserAuthority
   * from the UserDirectory, by setting this class' role to that returned by
   * the UserAuthority's getRole method.
   * @return the configured UserAuthority, or this object if none is configured.
   */
  @Override
  public UserAuthority getUserAuthority()
  {
    if (mAuthority == null) {
      // No delegate means this object handles logon and role itself, as a
      // GenericCertificateUserAuthority.
      return this;
    }
    return mAuthority;
  }
  
  /**
   * <CODE>UserAuthority</CODE> methods to use when dealing with 
   * user's profiles based on logon and activation certificate authentication. 
   * If non-null, the class no longer uses its own <CODE>getRole</CODE> and
   * service methods, but instead delegates to this UserAuthority.  
   * This means that a deployment must map a class using atg.userdirectory.UserDirectoryUserAuthority
   * to define the behavior for logon and activation certificate 
   * User-based authentication.  If the UserAuthority is non-null, then the
	 * role is defined as the role for the UserAuthority as defined in the
   * UserDirectory
   */
  @Override
  public void setUserAuthority(UserAuthority pAuthority)
  {
    // Anything that is not a UserDirectoryUserAuthority throws ClassCastException; null clears the
    // delegate.
    mAuthority = (UserDirectoryUserAuthority) pAuthority;
    
  }
  
  
  /**
   * Finds the profile ID from a certificate subject distinguished name.
   * @param pSubjectProperties the certificate subject DN 
   * @return the primary key of the user if successful; otherwise, null.
   */
  @Override
  protected String findProfileIdFromDN(Map pSubjectProperties) 
  {
    // A value in the map that is not a String throws ClassCastException here.
    String attributeValue = (String) pSubjectProperties.get(mSubjectAttributeName);
    if (attributeValue == null) {
      if (isLoggingDebug()) {
        logDebug(MessageFormat.format(MISSING_ATTRIBUTE_VALUE, mSubjectAttributeName));
      }
      return null;
    }
    UserDirectory directory = getUserDirectory();
    // A null or non-searchable directory falls through to null without any log message.
    if (directory != null) {
      if (directory instanceof SearchableUserDirectory) {
        SearchableUserDirectory searchableDirectory = (SearchableUserDirectory) directory;
        Set matches = null;
        try {
          // EXACT_MATCH keeps a partial value from mapping a certificate to someone else's
          // profile.
          matches = searchableDirectory.findUsersByAttribute(mUserAttributeName, 
                          attributeValue, SearchableUserDirectory.EXACT_MATCH);
        }
        catch (TooManyResponsesException e) {
          if (isLoggingDebug()) {
            logDebug(MessageFormat.format(MULTIPLE_ATTRIBUTE_MATCHES, TOO_MANY,
              mUserAttributeName, attributeValue));
          }
          // Too many matches is treated like an ambiguous match: no profile.
          return null;
        }
        if (matches.size() == 0) {
          if (isLoggingDebug()) {
            logDebug(MessageFormat.format(NO_ATTRIBUTE_MATCHES, 
                mUserAttributeName, attributeValue));
          }
          return null;
        }
        else if (matches.size() > 1) {
            if (isLoggingDebug()) {
            logDebug(MessageFormat.format(MULTIPLE_ATTRIBUTE_MATCHES, 
                Integer.toString(matches.size()), mUserAttributeName, attributeValue));
          }
          return null;
        }
        Iterator matchIter = matches.iterator();
        User user = (User) matchIter.next();
        if (isLoggingDebug()) {
          logDebug(MessageFormat.format(ATTRIBUTE_MATCH, mUserAttributeName, 
                attributeValue, user.getPrimaryKey().toString()));
        }
        // The profile ID is the primary key in String form.
        return user.getPrimaryKey().toString();
      }
    }
    return null;
  }
  

  public UserDirectory getUserDirectory()
  {
    // No UserAuthority configured means there is no directory to look in.
    if (mAuthority == null) {
      return null;
    }
    // A null result makes findProfileIdFromDN return null, so a wrong mDirectoryName shows up only
    // as failed certificate logons.
    return (UserDirectory) mAuthority.getUserDirectories().get(mDirectoryName);
  }

 
}
