package atg.security;

import atg.nucleus.DynamoEnv;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This authority authenticates a user based on a certificate and
 * looks up the repository ID of the user by looking up the user in a
 * repository view specified by the <code>itemDescriptorName</code>
 * property.  This user's repository ID is then used as a unique ID for
 * the Profile.
 * <p>
 * See the javadoc of the parent class <code>GenericCertificateUserAuthority</code>
 * for information on integrating this class into the ATG Platform security
 * system.
 **/
public class RepositoryCertificateUserAuthority extends GenericCertificateUserAuthority {
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RepositoryCertificateUserAuthority.java#2 $$Change: 651448 $";

  /** sResources - Class resources **/
  private static ResourceBundle sResources = ResourceBundle.getBundle("atg.security.RepositoryCertificateUserAuthorityResources", LangLicense.getLicensedDefault());

  /** MULTIPLE_MATCHES */
  private static String MULTIPLE_MATCHES = sResources.getString("multipleMatches");

  /** NO_SUCH_USER */
  private static String NO_SUCH_USER = sResources.getString("noSuchUser");

  /**********************
   *
   * Property: repository
   *
   **********************/
  private Repository mRepository;

  public Repository getRepository()
  {
    return mRepository;
  }

  public void setRepository(Repository pRepository)
  {
    mRepository = pRepository;
  }

  /**********************
   *
   * Property: itemDescriptorName
   *
   **********************/
  private String mItemDescriptorName;

  public String getItemDescriptorName()
  {
    return mItemDescriptorName;
  }

  public void setItemDescriptorName(String pName)
  {
    mItemDescriptorName = pName;
  }

  /**********************
   *
   * Property: repositoryItemPropertyName
   *
   **********************/
  private String mRepositoryItemPropertyName = "email";

  public String getRepositoryItemPropertyName()
  {
    return mRepositoryItemPropertyName;
  }

  public void setRepositoryItemPropertyName(String pPropertyName)
  {
    mRepositoryItemPropertyName = pPropertyName;
  }

  /**********************
   *
   * Property: subjectDNPropertyName
   *
   **********************/
  private String mSubjectDNPropertyName;

  public String getSubjectDNPropertyName()
  {
    return mSubjectDNPropertyName;
  }

  public void setSubjectDNPropertyName(String pPropertyName)
  {
    mSubjectDNPropertyName = pPropertyName;
  }

  /**
   * Look up the user's ID in the repository given a subject's
   * distinguished name and the repository.  Return <code>null</code>
   * if no such repository user exists.
   **/
  @Override
  protected String findProfileIdFromDN(Map pSubjectDNProperties)
  {
    String propertyValue = (String) pSubjectDNProperties.get(mSubjectDNPropertyName);

    RepositoryItem[] profiles;
    try {
      RepositoryView view = mRepository.getView(mItemDescriptorName);
      QueryBuilder builder = view.getQueryBuilder();
      QueryExpression propExpr = builder.createPropertyQueryExpression(mRepositoryItemPropertyName);
      QueryExpression idExpr = builder.createConstantQueryExpression(propertyValue);
      Query query = builder.createComparisonQuery(propExpr, idExpr, QueryBuilder.EQUALS);

      profiles = view.executeQuery(query);
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
      return null;
    }

    if (profiles == null || profiles.length == 0) {
      if (isLoggingWarning()) {
        logWarning(MessageFormat.format(NO_SUCH_USER, propertyValue));
      }
      return null;
    }

    if (profiles.length > 1) {
      if (isLoggingError()) {
        logError(MessageFormat.format(MULTIPLE_MATCHES, propertyValue));
      }
      return null;
    }

    return profiles[0].getRepositoryId();
  }

  /**
   * A simple method that can be used to test whether a certificate is being
   * parsed correctly; gives a sanity check if all components are working.
   */
  public void testHarness() {
    try {
      FileInputStream inStream = new FileInputStream(DynamoEnv.getProperty("atg.dynamo.home") + File.separator + "DAS" + File.separator + "atg-ssl.jks");
      Certificate certificate;
      try {
        certificate = getCertificateParser().parseCertificate(inStream);
      } finally {
        inStream.close();
      }
      User user = new User();
      login(user, certificate);
    } catch (IOException e) {
      logError("Unable to open certificate file", e);
    }
  }

}
