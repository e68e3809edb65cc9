package atg.multisite;

import java.io.IOException;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * Handles a request for a site that is not active (before it opens,
 * after it closes, or while it is down), for example by redirecting to
 * the site's down URL.  Returns whether it handled the request.
 */
public interface InactiveSiteHandler
{
  public boolean handleInactiveSite(Site pSite, DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
    throws IOException;
}
