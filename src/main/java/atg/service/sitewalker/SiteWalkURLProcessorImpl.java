package atg.service.sitewalker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The default URL processor: fetches the URL, records its response code
 * and, if the walker keeps content, its content. A failed fetch or an HTTP
 * error code is recorded as an error.
 */
public class SiteWalkURLProcessorImpl implements SiteWalkURLProcessor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/sitewalker/SiteWalkURLProcessorImpl.java#2 $$Change: 651448 $";

  public int processURL(URL pURL, SiteWalkURLStatus pStatus)
  {
    try {
      URLConnection conn = pURL.openConnection();
      if (conn instanceof HttpURLConnection) {
        int code = ((HttpURLConnection) conn).getResponseCode();
        pStatus.setResponseCode(code);
        if (code >= 400) {
          pStatus.addError("HTTP " + code + " for " + pURL);
          ((HttpURLConnection) conn).disconnect();
          return SiteWalker.SITE_WALK_ERROR;
        }
      }
      InputStream in = conn.getInputStream();
      try {
        byte[] content = in.readAllBytes();
        SiteWalker walker = pStatus.getSiteWalkStatus().getSiteWalker();
        if (walker != null && walker.getSaveContent())
          pStatus.setContent(content);
      }
      finally {
        in.close();
      }
      return SiteWalker.SITE_WALK_SUCCESS;
    }
    catch (IOException exc) {
      pStatus.addError("Cannot get " + pURL + ": " + exc);
      return SiteWalker.SITE_WALK_ERROR;
    }
  }
}
