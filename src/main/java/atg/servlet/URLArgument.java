package atg.servlet;

import atg.nucleus.naming.ParameterName;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 *
 * <p>
 * Encodes a given URL with a single argument.
 *
 **/

public class URLArgument extends DynamoServlet {

  public static  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/URLArgument.java#2 $$Change: 651448 $";

  //-------------------------------------
  public static final ParameterName URL = ParameterName.getParameterName("url");
  public static final ParameterName ARG_NAME = ParameterName.getParameterName("argName");
  public static final ParameterName ARG_VALUE = ParameterName.getParameterName("argValue");

  public static final ParameterName OUTPUT = ParameterName.getParameterName("output");
  public static final ParameterName EMPTY = ParameterName.getParameterName("empty");

  //-------------------------------------
  // property: URL
  String mURL;

  public void setURL(String pURI) { mURL = pURI; }

  /**
   * @beaninfo
   * description: URL to encode with the given argument.
   */
  public String getURL() { return mURL; }

  //-------------------------------------
  // property: ArgumentName
  String mArgumentName;

  public void setArgumentName(String pArgumentName) { mArgumentName = pArgumentName; }

  /**
   * @beaninfo
   * description: Name of argument to be appended to the URL
   */
  public String getArgumentName() { return mArgumentName; }

  //-------------------------------------
  // property: ArgumentValue
  String mArgumentValue;

  public void setArgumentValue(String pArgumentValue) { mArgumentValue = pArgumentValue; }

  /**
   * @beaninfo
   * description: Value of argument to be appended to the URL
   */
  public String getArgumentValue() { return mArgumentValue; }

  //-------------------------------------
  // methods

  //-------------------------------------
  public void service(DynamoHttpServletRequest req, DynamoHttpServletResponse res)
    throws ServletException, IOException
  {
    // Every request overwrites the url, argName and argValue properties with its own parameters,
    // so values configured on the component are replaced.
    mURL = req.getParameter (URL);
    mArgumentName = req.getParameter (ARG_NAME);
    mArgumentValue = req.getParameter (ARG_VALUE);

    // Without a url parameter, the empty oparam renders and argName and argValue are ignored.
    if (mURL != null)
      {

      // The argument is added only when argName is given. argValue is not checked and may be null.
      if (mArgumentName != null)
        req.addQueryParameter (mArgumentName,mArgumentValue);

      // The encoded result is stored in the URL property. Nothing here writes it to the response.
      mURL = req.encodeURL(mURL);

      req.serviceLocalParameter (OUTPUT, req, res);
      }
    else
      req.serviceLocalParameter (EMPTY, req, res);
   }


}
