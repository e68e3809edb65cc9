package atg.userdirectory.droplet;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Renders the principals of a user of the <code>userDirectory</code>: with
 * <code>principalType</code> "organization" (the default) the organizations
 * the user belongs to, with "role" the roles the user holds, directly or
 * through those organizations. Input <code>userId</code>: the user's
 * primary key. Open parameters: <code>output</code> (with the parameter
 * <code>principals</code>, a Collection), <code>empty</code> if there are
 * none, <code>error</code> if the user can't be found or the type is not
 * known.
 */
public class ViewPrincipalsDroplet
  extends DynamoServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/droplet/ViewPrincipalsDroplet.java#2 $$Change: 651448 $";

  public static final String USER_ID = "userId";
  public static final String PRINCIPAL_TYPE = "principalType";
  public static final String PRINCIPALS = "principals";
  public static final String ORGANIZATION = "organization";
  public static final String ROLE = "role";
  public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
  public static final ParameterName EMPTY = ParameterName.getParameterName("empty");
  public static final ParameterName ERROR = ParameterName.getParameterName("error");

  UserDirectory mUserDirectory;

  /** The directory users are found in */
  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pUserDirectory) { mUserDirectory = pUserDirectory; }

  //-------------------------------------
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String userId = pRequest.getParameter(USER_ID);
    String type = pRequest.getParameter(PRINCIPAL_TYPE);
    if (type == null)
      type = ORGANIZATION;
    Collection principals = getPrincipals(userId, type);
    if (principals == null)
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
    else if (principals.isEmpty())
      pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
    else {
      pRequest.setParameter(PRINCIPALS, principals);
      pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
    }
  }

  //-------------------------------------
  /**
   * Returns the user's organizations or roles, or null if the user can't
   * be found or the type is not known.
   */
  public Collection getPrincipals(String pUserId, String pType)
  {
    Class kind;
    if (ORGANIZATION.equalsIgnoreCase(pType))
      kind = Organization.class;
    else if (ROLE.equalsIgnoreCase(pType))
      kind = Role.class;
    else {
      if (isLoggingError())
        logError("unknown principal type " + pType);
      return null;
    }
    if (pUserId == null || mUserDirectory == null)
      return null;
    User user = mUserDirectory.findUserByPrimaryKey(pUserId);
    if (user == null) {
      if (isLoggingDebug())
        logDebug("no user " + pUserId);
      return null;
    }
    List principals = new ArrayList();
    Collection effective = user.getEffectivePrincipals();
    for (Iterator it = (effective == null) ? null : effective.iterator(); it != null && it.hasNext();) {
      Object principal = it.next();
      if (kind.isInstance(principal) && !principals.contains(principal))
        principals.add(principal);
    }
    if (kind == Organization.class) {
      Organization parent = user.getParentOrganization();
      if (parent != null && !principals.contains(parent))
        principals.add(0, parent);
    }
    return principals;
  }
}
