package atg.servlet;

import javax.servlet.ServletException;
import java.io.IOException;

/**
 * Work postponed until the request has been handled: ServletUtil calls
 * afterRequest once the top-level pipeline servlet is done.
 */
public interface PostRequestProcessor
{
  public void afterRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
