package atg.service.license.provider;

import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class is a very simple implementation of a LicenseProvider.
 * This LicenseProvider takes properties as input and calls the required
 * URL with properties defined as query string parameters.
 * 
 * <p>
 * For example, some properties:
 * <br>foo: bar
 * <br>bar: foo
 * <br>foobat: batfoo
 * <p>
 * transforms into the following urlString:
 * <br>http://host:port/url?foo=bar&bar=foo&foobat=batfoo
 *
 * <p>
 * The property providerURL must be set. The response type, if desired, must
 * be set before use.
 * 
 */

public class HttpLicenseProvider
  implements LicenseProvider {
  /**
   * Implementing classes such as LicenseProvider declare their own CLASS_VERSION, which hides the
   * inherited one.
   */
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/service/license/provider/HttpLicenseProvider.java#2 $$Change: 651448 $";
  /**
   * The bundle name is passed to ResourceUtils.getMsgResource together with the bundle whenever a
   * failure message is built.
   */
  static final String MY_RESOURCE_NAME = "atg.service.ServiceResources";
  private static final ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME);
  String mProviderURL;

  /**
   * Set the URL from which to get the license.
   */
  public void setProviderURL(String pProviderURL) {
    mProviderURL = pProviderURL;
  }

  /**
   * Get the URL from which to get the license.
   */
  public String getProviderURL() {
    return mProviderURL;
  }

  /**
   * getLicense rejects any response whose Content-Type is not exactly this string. Setting it to
   * null skips that check.
   */
  String mResponseType = "text/properties";

  /**
   * Set the type of response expected.
   */
  public void setResponseType(String pResponseType) {
    mResponseType = pResponseType;
  }

  /**
   * Get the type of response expected.
   */
  public String getResponseType() {
    return mResponseType;
  }

  /**
   * Empty constructor.
   */
  public HttpLicenseProvider() {
  }

  /**
   * Initialize the providerURL.
   */
  public HttpLicenseProvider(String pProviderURL) {
    setProviderURL(pProviderURL);
  }
  
  /**
   * Returns a URL which will be called in order to retrieve a license
   * file.
   * 
   * <p>
   * The base URL is {@link #getProviderURL providerURL}. Each property is
   * appended as a name=value pair escaped with
   * {@link atg.core.net.URLUtils#escapeUrlString(String) escapeUrlString},
   * the pairs joined by "&amp;":
   * <PRE><BLOCKQUOTE>
   *   http://host:port/getLicense?prop1=val1&prop2=val2
   * </BLOCKQUOTE></PRE>
   */
  URL getURL(Properties pLicenseProperties) throws MalformedURLException {

    // Pairs follow the order of propertyNames(), which Properties does not define. Empty
    // properties give the provider URL followed by a bare "?".
    StringBuffer buff = new StringBuffer();

    for(Enumeration propertyNames = pLicenseProperties.propertyNames();
        propertyNames.hasMoreElements();) {
      String name = (String)propertyNames.nextElement();
      String key = 
        atg.core.net.URLUtils.escapeUrlString(name);
      String value = 
        atg.core.net.URLUtils.escapeUrlString(pLicenseProperties.getProperty(name));
      buff.append(key + "=" + value);
      // "&" goes only between pairs, so {a=1, b=2} becomes "a=1&b=2" with no trailing separator.
      if(propertyNames.hasMoreElements())
        buff.append("&");
    }

    // If providerURL was never set, the string starts "null?" and has no protocol. new URL then
    // throws MalformedURLException, which getLicense reports as licenseProviderBadURL.
    return new URL(getProviderURL() + "?" + buff);
  }
  
  /**
   * This method will read the contents of the pURLConnection, up to its
   * content length, and return them as a byte array.
   */
  byte[] getContent(URLConnection pURLConnection) throws IOException {
    InputStream is = pURLConnection.getInputStream();

    // The buffer is sized from Content-Length. getLicense calls this only after checking that the
    // length is not negative, because a negative size would throw NegativeArraySizeException.
    byte[] license = new byte[pURLConnection.getContentLength()];
    int b = -1;
    int i = 0;
    // Reading stops at end of stream or once the declared length is reached. Any bytes past that
    // length are left unread.
    while((b = is.read()) != -1 &&
          i < pURLConnection.getContentLength())
      license[i++] = (byte)b;
    return license;
  }
  

  /**
   * This LicenseProvider takes properties as input and calls the required
   * URL with properties defined as query string parameters.
   */
  public byte[] getLicense(Properties pLicenseProperties) 
    throws LicenseProviderException {
    try {
      URL url = getURL(pLicenseProperties);
      URLConnection urlConnection = url.openConnection();
      // A non-HTTP URL, such as file:, yields null rather than an exception.
      if((urlConnection instanceof HttpURLConnection) == false)
        return null;
      HttpURLConnection httpURLConnection = (HttpURLConnection)urlConnection;
      httpURLConnection.connect();
      
      /* Check if the server giving us any resistance. */
      boolean okay = true;
      try {
        // A negative length means the server sent no Content-Length, and getContent needs one to
        // size its buffer. Such a response is refused like a non-200 status.
        if(httpURLConnection.getContentLength() < 0 ||
           httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
          okay = false;
      } catch(IOException e) {
        /*
         * The response could not be read.
         */
        okay = false;
      }
      if(okay == false) {
        // The message is the "licenseexception" header that LicenseProviderServlet sets on
        // failure. It is null if the server sent no such header.
        throw new LicenseProviderException
          (httpURLConnection.getHeaderField("licenseexception"));
      }
      
      /* Check if the content-type matches */
      if(getResponseType() != null &&
         getResponseType().equals(httpURLConnection.getContentType())
         == false) {
        Object[] arg = { httpURLConnection.getContentType() };
        throw new LicenseProviderException
          (ResourceUtils.getMsgResource
           ("licenseProviderContentType", 
            MY_RESOURCE_NAME, 
            sResourceBundle, 
            arg));
      }

      return getContent(httpURLConnection);
    } catch(MalformedURLException mue) {
      Object[] arg = { mue.toString() };
      throw new LicenseProviderException
        (ResourceUtils.getMsgResource("licenseProviderBadURL", 
                                      MY_RESOURCE_NAME,
                                      sResourceBundle,
                                      arg));
    } catch(IOException ioe) {
      Object[] arg = { ioe.toString() };
      throw new LicenseProviderException
        (ResourceUtils.getMsgResource("licenseProviderBadIO", 
                                      MY_RESOURCE_NAME,
                                      sResourceBundle,
                                      arg));
    }
    
  }

  public static void main(String[] pArgs) {
    // The arguments are provider URL, userid, password and sku, in that order. Fewer than four
    // throw ArrayIndexOutOfBoundsException.
    LicenseProvider lp = new HttpLicenseProvider(pArgs[0]);

    Properties props = new Properties();
    props.put("userid", pArgs[1]);
    props.put("password", pArgs[2]);
    props.put("sku", pArgs[3]);

    try {
      System.out.println(lp.getLicense(props));
    } catch(LicenseProviderException lpe) {
      System.err.println(lpe);
      lpe.printStackTrace();
    }
  }
}
