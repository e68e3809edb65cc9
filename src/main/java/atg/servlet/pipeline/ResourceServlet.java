package atg.servlet.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * A pipeline servlet that serves a resource (a URL that subclasses find
 * for the request's path info) and passes other requests on.
 */
public class ResourceServlet extends PipelineableServletImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/ResourceServlet.java#1 $$Change: 651448 $";

  /** The resource for the path info, or null; subclasses override */
  protected URL getResourceFromPathInfo(String pPathInfo, DynamoHttpServletRequest pRequest) {
    return null;
  }

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    URL url = getResourceFromPathInfo(pRequest.getPathInfo(), pRequest);
    if (url == null) {
      passRequest(pRequest, pResponse);
      return;
    }
    URLConnection conn = url.openConnection();
    String type = URLConnection.guessContentTypeFromName(url.getPath());
    pResponse.setContentType(type == null ? "application/octet-stream" : type);
    if (conn.getContentLength() >= 0)
      pResponse.setContentLength(conn.getContentLength());
    InputStream in = conn.getInputStream();
    try {
      OutputStream out = pResponse.getOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; )
        out.write(buf, 0, n);
      out.flush();
    }
    finally {
      in.close();
    }
  }
}
