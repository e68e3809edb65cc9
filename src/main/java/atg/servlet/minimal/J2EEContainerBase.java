package atg.servlet.minimal;

import java.security.Principal;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * What a J2EE container that hosts the code itself offers it: the current
 * request, response and user profile of the thread, and the caller's
 * security identity.
 */
public interface J2EEContainerBase
{
  public DynamoHttpServletRequest getCurrentRequest();

  /** Sets the current request; returns the one it replaces */
  public DynamoHttpServletRequest setCurrentRequest(DynamoHttpServletRequest pRequest);

  public DynamoHttpServletResponse getCurrentResponse();

  /** Sets the current response; returns the one it replaces */
  public DynamoHttpServletResponse setCurrentResponse(DynamoHttpServletResponse pResponse);

  public RepositoryItem getCurrentUserProfile();

  /** Sets the current profile; returns the one it replaces */
  public RepositoryItem setCurrentUserProfile(RepositoryItem pProfile);

  public Principal getCallerPrincipal();

  public boolean isCallerInRoleRef(String pRole);
}
