package atg.service.license.provider;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves licenses from a LicenseProvider over HTTP.<br>
 * Each request parameter name corresponds to a property name and parameter
 * value corresponds to property value. Property values are stored in a
 * Properties instance, which is then passed to the LicenseProvider's
 * getLicense() method.
 * 
 */

public class LicenseProviderServlet extends DynamoServlet {
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/license/provider/LicenseProviderServlet.java#2 $$Change: 651448 $";

  /**
   * HttpLicenseProvider reads this same header name and uses its value as its exception message,
   * so the two names must match.
   */
  public static final String HEADER_LICENSEEXCEPTION = "licenseexception";
  
  /****************************************************************************
   * The LicenseProvider which supplies the license data.
   */
  LicenseProvider mLicenseProvider;
  public void setLicenseProvider(LicenseProvider pLicenseProvider) {
    mLicenseProvider = pLicenseProvider;
  }
  public LicenseProvider getLicenseProvider() {
    return mLicenseProvider;
  }

  /****************************************************************************
   * The type of response to give the client.
   */
  String mResponseType = "text/properties";
  public void setResponseType(String pResponseType) {
    mResponseType = pResponseType;
  }
  public String getResponseType() {
    return mResponseType;
  }
  
  /****************************************************************************
   * Reads all the parameters from the request into Properties for the
   * LicenseProvider
   */
  Properties createLicenseProperties
    (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    Properties props = new Properties();
    
    for(Enumeration propNames = pRequest.getParameterNames();
        propNames.hasMoreElements();) {
      String name = (String)propNames.nextElement();
      // For a parameter with several values, only the first is kept.
      String value = pRequest.getParameter(name);
      props.put(name, value);
    }

    return props;
  }

  /****************************************************************************
   * Services the request by passing the request parameters to the
   * LicenseProvider and writing the license it returns to the client.
   */
  public void service(DynamoHttpServletRequest pRequest, 
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {

    // The content type is set before any output is written, because it cannot change once the
    // response is committed.
    pResponse.setContentType(getResponseType());
    ServletOutputStream os;

    try {
      Properties props = createLicenseProperties(pRequest, pResponse);
      byte[] license = getLicenseProvider().getLicense(props);
      os = pResponse.getOutputStream();
      os.write(license);
    } catch(LicenseProviderException lpe) {
      if(isLoggingError())
        logError(lpe);
      // The header is set before sendError commits the response, so the client can read it as its
      // failure message.
      pResponse.setHeader(HEADER_LICENSEEXCEPTION, lpe.toString());
      pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                          lpe.toString());
    }
  }
}
