package atg.repository.servlet;

import atg.servlet.DynamoServlet;

import java.util.ResourceBundle;

import atg.service.dynamo.LangLicense;

/**
 * Base of the repository droplets: a DynamoServlet with the repository
 * servlet messages.
 */
public class RepositoryServlet extends DynamoServlet implements RepositoryFormConstants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryServlet.java#2 $$Change: 651448 $";

  /** the messages of the repository servlets */
  protected static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());
}
