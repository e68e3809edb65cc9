package atg.servlet.pipeline;

import atg.core.util.ArrayDictionary;
import atg.servlet.AttributeFactory;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Extracts semicolon delimited arguments from the URL.
 * These are provided as an attribute called
 * <CODE>atg.servlet.pipeline.URLArguments</CODE>.
 * <P>A Dictionary is placed as an attribute on the current request for future reference.
 * After the filename or directory, anything following a ';' is considered an
 * argument.  Arguments are either simple names (stuff alone), Dynamo-style pairs
 * ($key$value), or named value pairs (key=value).
 */
public class URLArgumentPipelineServlet
  extends PipelineableServletImpl
{
  //-------------------------------------
  //
  // Class version string
  //
  //-------------------------------------

  /**
   * This version string contains the Source Control revision in a
   * nicely readable format.  It looks like: $Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/URLArgumentPipelineServlet.java#2 $$Change: 651448 $
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/URLArgumentPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * The fields are set by service on each request that has URL arguments. Parsing happens only
   * when the attribute is first read.
   */
  class URLArgumentAttributeFactory
    implements AttributeFactory
  {
    DynamoHttpServletRequest mRequest;
    String mURLArgs;
    URLArgumentPipelineServlet mServlet;

    public URLArgumentAttributeFactory ()
    {
    }

    public void setRequest (DynamoHttpServletRequest pRequest)
    {
      mRequest = pRequest;
    }

    public void setURLArgs (String pURLArgs)
    {
      mURLArgs = pURLArgs;
    }

    public void setServlet (URLArgumentPipelineServlet pServlet)
    {
      mServlet = pServlet;
    }

    public java.lang.Object createAttributeValue()
    {
      return mServlet.getURLArgs (mRequest, mURLArgs);
    }    
  }

  class FactoryFactory
    implements AttributeFactory
  {
    public java.lang.Object createAttributeValue()
    {
      return new URLArgumentAttributeFactory();
    }
  }

  class DictionaryFactory
    implements AttributeFactory
  {
    public java.lang.Object createAttributeValue()
    {
      return new ArrayDictionary();
    }
  }

  AttributeFactory mFactoryKey = new FactoryFactory();

  AttributeFactory mDictionaryFactoryKey = new DictionaryFactory();

  public static final String ATTRIBUTE_NAME = "atg.servlet.pipeline.URLArguments";

  /**
   * pURLArgs starts at the first ';'. For example, ";a=1;$k$v;flag" gives {a=1, k=v}, and a bare
   * name such as "flag" is dropped. An '=' takes precedence over '$', so ";$k$a=b" gives key
   * "$k$a".
   */
  public ArrayDictionary getURLArgs (DynamoHttpServletRequest pRequest, String pURLArgs)
  {
    // first try to reuse a dictionary
    ArrayDictionary d = (ArrayDictionary)pRequest.
      getPermanentAttribute (mDictionaryFactoryKey);
    // The dictionary is reused across requests, so entries from an earlier request must be
    // cleared.
    d.clear();

    // OK, let's collect the URL args.
    int startix = 0;
    while (true) {
      int ix = pURLArgs.indexOf (';', startix);
      if (ix < 0)
        break;
      
      // Now, scan forward to the end of stuff
      int endix = pURLArgs.indexOf (';', ix + 1);
      if (endix < 0)
	endix = pURLArgs.length();
      
      int equals1 = pURLArgs.indexOf ('=', ix + 1);
      // The '=' search runs past the current argument, so a match is used only if it lies before
      // endix.
      if ((equals1 < endix) && (equals1 != -1)) {
	// looks like a standard pair
	String key = pURLArgs.substring (ix + 1, equals1);
	String val = pURLArgs.substring (equals1 + 1, endix);
	d.put (key, val);
      } else {
	// Bad pair, or just a simple name, are left alone.
	int dollar1 = pURLArgs.indexOf ('$', ix + 1);
	if ((dollar1 < endix) && (dollar1 != -1)){
	  int dollar2 = pURLArgs.indexOf ('$', dollar1 + 1);
	  if ((dollar2 < endix) && (dollar2 != -1)) {
	    // really a Dynamo-style pair
	    String key = pURLArgs.substring (dollar1 + 1, dollar2);
	    String val = pURLArgs.substring (dollar2 + 1, endix);
	    d.put (key, val);
	  }
	}
      }

      // endix points at the next ';' (or the end), so the next search starts from there.
      startix = endix;
    }

    if (isLoggingDebug ())
      logDebug ("AttributeFactory computed URL args: " + d);

    return d;
  }

  public void service (DynamoHttpServletRequest pRequest, 
                       DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    String requestURI = pRequest.getRequestURI ();

    int requestURIIndex = -1;

    if (requestURI != null)
      requestURIIndex = requestURI.indexOf (';');

    // Only a request URI that contains ';' has arguments. urlargs keeps the leading ';'.
    if (requestURIIndex >= 0) {

      // split out the URL parameters
      String urlargs = requestURI.substring (requestURIIndex);

      // split out the pathInfo parameters
      // The pathInfo may or may not still carry the parameters.
      String pathInfo = pRequest.getPathInfo();
      int pathInfoIndex = -1;
      if (pathInfo != null)
        pathInfoIndex = pathInfo.indexOf (';');
      // The path info may already lack the arguments. This trims it only when it still has them.
      if (pathInfoIndex >= 0)
        pathInfo = pathInfo.substring(0, pathInfoIndex);
        
      // We need to test for a trailing slash in the arguments.
      if (urlargs.endsWith ("/")) {
	// The arguments ended up in front of a directory slash.
	// Rebuild the URL from the servletPath and pathInfo
	// with the slash before the arguments, and redirect to it.
	StringBuffer url = new StringBuffer ();
	// For example, servlet path "/dyn", path info "/dir" and URI "/dyn/dir;x=1/" redirect to
	// "/dyn/dir/;x=1" plus any query. The target is built without the context path.
	String prefix = pRequest.getServletPath ();
	if (prefix != null)
	  url.append (prefix);
	// append the pathInfo
	if (pathInfo != null)
	  url.append (pathInfo);
	// append the skew from the slash
	url.append ('/');
	// add the silly quasi-arguments
	url.append (urlargs.substring (0, urlargs.length() - 1));
	// append the real arguments
	String query = pRequest.getQueryString ();
	// An empty query string adds no '?'.
	if ((query != null) && (query.length() > 0)){
	  url.append ('?');
	  url.append (query);
        }
            
	if (isLoggingDebug()){
	  logDebug ("redirecting to workaround bogus NSAPI URL from=" + 
		    pRequest.getPathInfo () + '?' + 
		    pRequest.getQueryString() +
		    " to=" + url);
	}

	pResponse.sendRedirect (url.toString());
	return;
      } else {
        // Strip off the argument from the pathinfo
        if (pathInfoIndex >= 0)
          pRequest.setPathInfo (pathInfo);
      }

      // The request URI is rebuilt from context path, servlet path and trimmed path info so later
      // servlets see it without arguments. For example, "" + "/dyn" + "/dir" gives "/dyn/dir".
      StringBuffer buf = new StringBuffer (pRequest.getRequestURI().length());
      if (pRequest.getContextPath() != null) {
        buf.append(pRequest.getContextPath());
      }
      if (pRequest.getServletPath() != null) {
        buf.append(pRequest.getServletPath());
      }
      if (pathInfo != null) {
        buf.append(pathInfo);
      }
      pRequest.setRequestURI (buf.toString());
    
      // Make sure all other URLs are sane for when arguments are added.
      // The following fields MUST be stripped of the arguments:
      //   * RequestURI
      //   * PathTranslated

      // reuse the request's permanent factory for the arguments
      URLArgumentAttributeFactory f =
   	(URLArgumentAttributeFactory) 
	pRequest.getPermanentAttribute (mFactoryKey);
      f.setRequest (pRequest);
      f.setURLArgs (urlargs);
      f.setServlet (this);
      if (isLoggingDebug ())
	logDebug ("Extracted URL arguments " + urlargs);

      // Cut off the suffix of the PathTranslated field as well.
      String pathTranslated = pRequest.getPathTranslated ();
      if (pathTranslated != null) {
	// The same variable is reused for the ';' position within the translated path.
	requestURIIndex = pathTranslated.indexOf (';');
	if (requestURIIndex != -1) {
	  pathTranslated = pathTranslated.substring (0, requestURIIndex);
	  pRequest.setPathTranslated (pathTranslated);
	}
      }

      // Registered as a factory, so the arguments are parsed only if someone reads the attribute.
      pRequest.setAttributeFactory
	(ATTRIBUTE_NAME, f);
    } else {
      // Without arguments the attribute is still set, to an empty dictionary, so readers never get
      // null from it.
      ArrayDictionary d = (ArrayDictionary)pRequest.
	getPermanentAttribute (mDictionaryFactoryKey);
      d.clear();
      if (isLoggingDebug ())
	logDebug ("Request has no URL arguments");
      pRequest.setAttribute (ATTRIBUTE_NAME, d);
    }

    passRequest (pRequest, pResponse);
  }
}
