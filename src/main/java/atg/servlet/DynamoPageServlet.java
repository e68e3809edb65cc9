package atg.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * A page servlet (a compiled page) that can be serviced with the Dynamo
 * request and response directly.
 */
public interface DynamoPageServlet extends Servlet
{
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
