package atg.repository.seo;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.webappregistry.WebApp;
import atg.service.webappregistry.WebAppRegistry;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An abstract base class for implementation specific template classes.
 */
public abstract class UrlTemplate extends atg.nucleus.GenericService {
  //-------------------------------------
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UrlTemplate.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Protected properties
  //-------------------------------------

  protected java.text.MessageFormat mMessageFormat = null;
  /**
   * Filled by parseTemplate in placeholder order, so entry i supplies argument {i} of
   * mMessageFormat. cloneUrlParameters keeps that order.
   */
  protected UrlParameter[] mUrlParameters = null;
  /**
   * Set by setLookupMap. cloneUrlParameters clones each entry once and relinks parameters to the
   * clones by lookup name.
   */
  protected UrlParameterLookup[] mLookups = null;
  protected WebApp mWebApp = null;
  /**
   * True only when the template gives an empty name before ':'. formatUrl then uses the caller's
   * default web app instead of mWebApp.
   */
  protected boolean mUseDefaultWebApp = false;
  protected ApplicationLogging mLogger = null;

  //-------------------------------------
  // Public properties
  //-------------------------------------

  public String mUrlTemplateFormat = null;

  public String getUrlTemplateFormat() { return mUrlTemplateFormat; }
  public void setUrlTemplateFormat(String pUrlTemplateFormat) {
    mUrlTemplateFormat= pUrlTemplateFormat;
  }

  /**
   * Truncation limit for formatUrl, measured on the whole result including any context root.
   */
  public int mMaxUrlLength = 254;

  public int getMaxUrlLength() { return mMaxUrlLength; }
  public void setMaxUrlLength(int pMaxUrlLength) {
    mMaxUrlLength= pMaxUrlLength;
  }

  public List mSupportedBrowserTypes = null;

  public List getSupportedBrowserTypes() { return mSupportedBrowserTypes; }
  public void setSupportedBrowserTypes(List pSupportedBrowserTypes) {
    mSupportedBrowserTypes= pSupportedBrowserTypes;
  }

  public List mExcludedBrowserTypes = null;

  public List getExcludedBrowserTypes() { return mExcludedBrowserTypes; }
  public void setExcludedBrowserTypes(List pExcludedBrowserTypes) {
    mExcludedBrowserTypes= pExcludedBrowserTypes;
  }

  WebAppRegistry mWebAppRegistry = null;
  public WebAppRegistry getWebAppRegistry() { return mWebAppRegistry;}
  public void setWebAppRegistry(WebAppRegistry pWebAppRegistry) {
    mWebAppRegistry = pWebAppRegistry;
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Default constructor.
   */
  public UrlTemplate() {
    super();
    // GenericService is itself an ApplicationLogging, so the service logs through its own log
    // settings.
    mLogger = this;
  }

  /**
   * Constructor that accepts a logger instance.
   */
  public UrlTemplate(ApplicationLogging pLogger) { mLogger = pLogger; }

  //-------------------------------------
  // Overridden methods
  //-------------------------------------

  /**
   * Calls the initialize() method to perform whatever implementation
   * specific actions are required to initialize the template.
   */
  public void doStartService()
    throws atg.nucleus.ServiceException
  {
    super.doStartService();
    
    try {
      // A parse failure is wrapped so the service fails to start rather than running without a
      // message format.
      initialize();
    } catch (ItemLinkException upe) {
      throw new atg.nucleus.ServiceException(upe);
    }
  }

  //-------------------------------------
  // Abstract methods
  //-------------------------------------

  /**
   * Performs whatever implementation specific actions are required to
   * initialize the template.
   *
   * @exception ItemLinkException if an unexpected error occurs
   */
  protected abstract void initialize() throws ItemLinkException;

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * Gets the message format.
   */
  public java.text.MessageFormat getMessageFormat() { return mMessageFormat; }

  /**
   * Creates a deep clone of the URL parameters used by this template.
   */
  public UrlParameter[] cloneUrlParameters() {
    // Requires parseTemplate to have run; until then mUrlParameters is null.
    UrlParameter[] cloneParams = new UrlParameter[mUrlParameters.length];
    // create a deep clone of the lookups
    Map lookupMap = null;
    // Each lookup is cloned once, so parameters that shared a lookup still share a single clone.
    if (mLookups != null) {
      lookupMap = new HashMap();
      for (int i=0; i<mLookups.length; i++) {
        lookupMap.put(mLookups[i].getName(), mLookups[i].clone());
      }
    }
    for (int i=0; i<cloneParams.length; i++) {
      // deep clone the parameter
      cloneParams[i] = (UrlParameter)mUrlParameters[i].clone();
      // register the lookup
      if (cloneParams[i].mLookup != null) {
        // Relinks by name to the matching clone. A name absent from mLookups leaves the parameter
        // with no lookup.
        cloneParams[i].mLookup = (UrlParameterLookup)
          lookupMap.get(cloneParams[i].mLookup.getName());
      }
    }

    return cloneParams;
  }

  /**
   * Formats a URL using the specified url value array.
   */
  public String formatUrl(UrlParameter[] pUrlParams, WebApp pDefaultWebApp)
    throws ItemLinkException
  {
    String url = null;
    StringBuffer urlBuffer = new StringBuffer();

    WebApp webApp = null;
    String contextRoot = null;

    // mWebApp is used unless the empty-name flag is set. If the chosen web app is null, no context
    // root is added.
    if (useDefaultWebApp()){
      if (mLogger.isLoggingDebug())
        mLogger.logDebug("Using default web app <" + pDefaultWebApp + ">");
      webApp = pDefaultWebApp;
    }
    else
    {
      if (mLogger.isLoggingDebug())
        mLogger.logDebug("Using specified web app <" +
                    getWebApp() + ">");
      webApp = getWebApp();
    }
    
    if (webApp != null) {
      contextRoot = webApp.getContextRoot();
      if (contextRoot != null && contextRoot.length() > 0) {
        if (mLogger.isLoggingDebug())
          mLogger.logDebug("Prepending context root: " + contextRoot);
          
        // Ensures exactly one leading slash: "store" becomes "/store", while "/store" is kept.
        if (contextRoot.charAt(0) != '/')
          urlBuffer.append("/");
          
        urlBuffer.append(contextRoot);
      }
    }

    // Arguments are matched by position, so pUrlParams must follow the order of mUrlParameters, as
    // cloneUrlParameters returns them.
    urlBuffer.append(getMessageFormat().format(pUrlParams));

    // keep the url within the configured maximum length
    int len = urlBuffer.length();

    if (len > getMaxUrlLength()) {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("url length too long so cutting it");
        mLogger.logDebug("Original url:" + urlBuffer);
      }
      // This is a plain cut that ignores path and escape boundaries. With the default 254, a
      // 300-character URL keeps its first 254 characters.
      urlBuffer.setLength(getMaxUrlLength());
    }

    url = urlBuffer.toString();

    if (mLogger.isLoggingDebug())
      mLogger.logDebug("Formatted url:" + url);
    return url;
  }

  /**
   * Set the web app this template is configured with
   */
  protected void setWebApp(WebApp pWebApp){
    mWebApp = pWebApp;
    if (mLogger.isLoggingDebug())
      mLogger.logDebug("Web app:" + pWebApp);
  }

  /**
   * Get the web app this template is configured with
   */
  protected WebApp getWebApp(){
    return mWebApp;
  }

  /**
   * Set whether the default web app should be used
   */
  protected void setUseDefaultWebApp(boolean pUseDefaultWebApp){
    mUseDefaultWebApp = pUseDefaultWebApp;
  }

  /**
   * Check whether the default web app should be used for this template
   */
  protected boolean useDefaultWebApp(){
    return mUseDefaultWebApp;
  }

  /**
   * Iterate through the URL parameters in this template and pick the
   * right lookup for each one. The parameter is first matched to a
   * lookup by name; failing that, it is matched to a lookup where the
   * parameter name starts with the lookup name.
   *
   * @param pLookupMap the map of lookups
   * @param pSortedLookups the sorted array of lookups
   */
  public void setLookupMap(Map pLookupMap, UrlParameterLookup[] pSortedLookups) {
    UrlParameterLookup lookup = null;
    String paramName = null;
    
	// cloneUrlParameters resolves lookups by name in this array, so it must hold every lookup
	// handed to a parameter.
	mLookups = pSortedLookups;

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Lookup map has " + pLookupMap.size() + 
        " entries in it");
      mLogger.logDebug("Sorted lookup array has " + pSortedLookups.length + " entries in it");
    }
    
    // for each URL parameter, get the right lookup
    for (int i=0; i<mUrlParameters.length; i++) {
      paramName = mUrlParameters[i].getName();
      if (mLogger.isLoggingDebug())
	mLogger.logDebug("Trying to get the lookup for parameter: " + paramName);
      
      // An exact name match wins over any prefix match.
      lookup = (UrlParameterLookup)pLookupMap.get(paramName);
      
      if (lookup == null) {
        // loop through the sorted lookups checking for a prefix case
        for (int j=0; j<pSortedLookups.length; j++) {
          if (mLogger.isLoggingDebug())
            mLogger.logDebug("Checking lookup: " + pSortedLookups[j].getName());
          // The first matching prefix in pSortedLookups wins, so the caller's sort order decides
          // between several matching prefixes.
          if (paramName.startsWith(pSortedLookups[j].getName())) {
            lookup = pSortedLookups[j];
            break;
          }
        }
      }
      
      if (lookup != null) {
        // add the lookup to the parameter
        mUrlParameters[i].setLookup(lookup);
        
        if (mLogger.isLoggingDebug())
          mLogger.logDebug("Parameter <" + mUrlParameters[i].getName() + 
	    "> is using lookup <" + mUrlParameters[i].getLookup() + ">");
      } else {
        // The parameter is kept without a lookup; only an error is logged.
        if (mLogger.isLoggingError())
          mLogger.logError("No lookup found for parameter: " + 
            mUrlParameters[i].getName());
      }
    }
  }

  /**
   * Returns true if the template is supported.
   */
  public boolean isSupported(DynamoHttpServletRequest pRequest) {
    Iterator it = null;
    String type = null;
    boolean foundType = false;
    List supportedTypesList = null;
    List excludedTypesList = null;

    supportedTypesList = getSupportedBrowserTypes();
    // A non-empty supported list is decisive, and the excluded list is then never consulted.
    if (supportedTypesList != null && supportedTypesList.size() > 0) {
      foundType = false;
      // if there are supported browser types configured look through the list
      // to find one that matches the current one
      it = supportedTypesList.iterator();
      while (it.hasNext()) {
        type = (String)it.next();
        if (pRequest.isBrowserType(type)) {
          foundType = true;
          break;
        }
      }
    } else {
      // With no supported types, every browser is accepted except the excluded ones. If both lists
      // are null or empty, every browser is accepted.
      foundType = true;
      // if there are excluded browser types configured look through the list
      // to find one that matches the current one
      excludedTypesList = getExcludedBrowserTypes();
      if (excludedTypesList != null && excludedTypesList.size() > 0) {
        it = excludedTypesList.iterator();
        while (it.hasNext()) {
          type = (String)it.next();
          if (pRequest.isBrowserType(type)) {
            foundType = false;
            break;
          }
        }
      }
    }
    return foundType;
  }

  /**
   * Processes the UrlTemplateFormat property to pick out the
   * various URL parameter configurations, web app (if specified) and
   * build a MessageFormat to essentially parse the format string later
   * on.
   * 
   * @exception ItemLinkException If the message format could not be built
   */
  protected void parseTemplate()
    throws ItemLinkException
  {
    if (mLogger.isLoggingDebug()){
      mLogger.logDebug("Start of parseTemplate method");
      mLogger.logDebug("URL template format is <" + getUrlTemplateFormat() + ">");
      mLogger.logDebug("Absolute name is <" + getAbsoluteName() + ">");
    }

    // An optional "name:" prefix in the first path segment selects the web app. "{...}" marks an
    // escaped parameter and "[...]" an unescaped one. For example, "/app:/item/{id}/[title]" gives
    // web app "app" and the pattern "/item/{0}/{1}".
    String format = getUrlTemplateFormat();
    ArrayList args = new ArrayList();
    StringBuffer result = new StringBuffer(format.length());
    char[] formatArr = format.toCharArray();
    int index = 0;
    boolean inQuotes = false;
    boolean isEscaped = true; // we assume encoded by default
    char c = ' ';
    UrlParameter param = null;
    char endChar = '}';
    String webAppName = null;
    boolean slashFound = false;
    boolean startSlashFound = false;
    //starts at one because we don't have to find one to get to part 1
    int partCount = 1;

    // Registry
    WebAppRegistry registry = null;

    // state variables
    boolean isName = true; // look for the name first
    String paramPart = null;

    // go through the format string trying to find the template parameters
    while (index < formatArr.length) {
      c = formatArr[index++];
      
      // Quoted text follows MessageFormat quoting: it is copied with its quotes and never scanned
      // for parameters, slashes or ':'.
      if (c == '\'') {
        inQuotes = !inQuotes;
        result.append(c);
        continue;
      }

      if (inQuotes) {
        result.append(c);
        continue;
      }
      
      // Only a slash after the first character separates segments. A leading slash is remembered
      // so it can be trimmed off the web app name.
      if (c == '/') {
	if (index != 1) {
	  slashFound = true;
	} else {
	  startSlashFound = true;
	}
      } else if (slashFound){
	// The count rises on the first character after a slash, so ':' names a web app only in segment
	// 1. In "/x/a:b" the colon is kept as text.
	partCount++;
	slashFound = false;
      }
      
      if (c == '[') {
        // this is the start of a parameter
        isEscaped = false;
        endChar = ']';
      }
      else if (c == '{') {
        // this is the start of a parameter
        isEscaped = true;
        endChar = '}';
      } 
      else {
	// Only the first such ':' is taken; any later one is literal text.
	if (c ==':' && (partCount == 1) && (webAppName == null)) {
	  // "/app" gives "app". An empty result here later selects the default web app.
	  if (startSlashFound) {
	    webAppName = result.substring(1).trim();
	  } else {
	    webAppName = result.toString().trim();
	  }
	  
	  if (mLogger.isLoggingDebug())
	    mLogger.logDebug("web app name in format <" + format + "> is <" + webAppName + ">");
	  // Discarding the text so far keeps the web app name out of the URL pattern.
	  result = new StringBuffer();
	  continue;
	} else {
	  result.append(c);
	  continue;
	}
      }
      

      // we hit a parameter so reset the state
      result.append('{');
      // Either bracket is written as "{" and the name is replaced by the index, so "[title]" as
      // the second parameter becomes "{1}".
      isName = true;
      param = null;

      // loop until we hit the end of the parameter or the end of the format
      StringBuffer paramBuffer = new StringBuffer();
      while (true) {
        // If the format ends inside a parameter, the pattern keeps an unclosed "{", which the
        // MessageFormat constructor below rejects.
        if (index >= format.length()){
          result.append(paramBuffer.toString());
          break;
        }

        c = formatArr[index++];

        // if we hit the end of the parameter or a comma
        if (c == endChar || c == ',') {
          // Pieces are trimmed. The first piece is the name. An "encode=" value ending in "true"
          // (any case) escapes, and any other value does not. Any other piece passes through, so
          // "{price,number,#.##}" becomes "{0,number,#.##}".
          paramPart = paramBuffer.toString().trim();
          
          if (isName) {
            // the first bit is the name
            result.append(args.size());
            param = new UrlParameter(this, paramPart);
            param.setEscaped(isEscaped);

            if (mLogger.isLoggingDebug())
              mLogger.logDebug("Parsed parameter: " + param.getName());
              
            args.add(param);
            isName = false;
          } else {
            // otherwise we got some other setting
            if (paramPart.startsWith("encode=")) {
              // they specified whether the parameter is escaped or not
              if (paramPart.toLowerCase().endsWith("true"))
                param.setEscaped(true);
              else
                param.setEscaped(false);
            } else {
              // otherwise treat this as the pattern and add back the comma
              // we took out earlier
              result.append("," + paramPart);
            }
              
            if (mLogger.isLoggingDebug())
              mLogger.logDebug("Parsed param type setting: " + paramPart);
          }
          
          // now check if this is the end of the parameter
          if (c == endChar){
            // remember to append this close brace
            result.append("}");
            break;
          }
          else{
            // reset the buffer
            paramBuffer = new StringBuffer();
          }
        } else {
          // keep appending the character  to build up the full
          // parameter
          paramBuffer.append(c);
        }
      }
    }

    // convert the list of args to an array
    mUrlParameters = (UrlParameter[])args.toArray(
      new UrlParameter[0]);

    if (mLogger.isLoggingDebug()){
      mLogger.logDebug("webAppName is <" + webAppName + ">");
      mLogger.logDebug("web app registry is <" + getWebAppRegistry() + ">");
    }
    // Without a ':' prefix, neither the web app nor the default flag is changed.
    if (webAppName != null) {
      if(!webAppName.equals("")){
	registry = getWebAppRegistry();
	if (registry != null){
	  if (mLogger.isLoggingDebug())
	    mLogger.logDebug("Looking up registry for web app name:" + webAppName);
	  // A null result is logged as an error and does not stop parsing.
	  setWebApp(registry.getWebAppByName(webAppName));
	  
	  if (mLogger.isLoggingError() && (getWebApp() == null)) {
	    mLogger.logError("Couldn't get web app for name:" + webAppName);
	  }
	} else if (mLogger.isLoggingError()){
	  mLogger.logError("No web app registry configured for template.");
	}
      } else {
        setUseDefaultWebApp(true);
      }
    }
    // now turn the result into a MessageFormat
    try {
      if (mLogger.isLoggingDebug())
        mLogger.logDebug("Final message format string: " + result.toString());
      // An invalid pattern becomes an ItemLinkException, after mUrlParameters has already been
      // replaced.
      mMessageFormat = new java.text.MessageFormat(result.toString());
    } catch (IllegalArgumentException iae) {
      throw new ItemLinkException(UserResourceLookup.getResource(
        UserResourceLookup.S_ERROR_PARSE_MESSAGE_FORMAT), iae);
    }

    if (mLogger.isLoggingDebug())
      mLogger.logDebug("End of parseTemplate method");
  }
  
  public String toString() {
    return getUrlTemplateFormat();
  }

}  // end of UrlTemplate class
