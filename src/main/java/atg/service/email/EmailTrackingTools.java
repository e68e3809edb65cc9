package atg.service.email;

import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;
import atg.service.email.examiner.AdditionalHeadersEmailExaminer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;

//-------------------------------------------------------
/**
 * This component is a utility class for embedding and retrieving email tracking data.
 * The tracking data is stored in the return address property of a Session, and
 * retrieved from the message ID of a returned message, between the configured
 * prefix and suffix.
 */
public class EmailTrackingTools
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailTrackingTools.java#2 $$Change: 651448 $";

  private static String MY_RESOURCE_NAME = "atg.service.ServiceResources";
  
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   * Default prefix
   **/
  public static final String DEFAULT_PREFIX = "ATG{";
  /**
   * Default suffix
   **/
  public static final String DEFAULT_SUFFIX = "}";
  /**
   * Default name of the Session property that receives the tracking data.
   */
  public static final String DEFAULT_SESSION_PROPERTY_NAME = "mail.from";
  /**
   * Delimits entries in the extracted tracking data
   */
  public static final String ENTRY_DELIMITER = "#";
  /**
   * Delimits name and value pairs within an entry of the extracted tracking data
   */
  public static final String NV_PAIR_DELIMITER = "=";

  //-------------------------------------
  // member variables
  //-------------------------------------
  /**
   * Pattern matching an name-value pair. Group 1 receives the name,
   * group 2 receives the value (both escaped).
   */
  protected static Pattern sNVPairPattern =
    Pattern.compile("#?([^=]*)=([^#]*)");

  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   * Use this name to retrieve an instance of EmailTrackingTools from the Nucleus naming service
   */
  public static final String DEFAULT_COMPONENT_NAME = "/atg/dynamo/service/EmailTrackingTools";

  //-------------------------------------
  // class members
  //-------------------------------------
  private static EmailTrackingTools sTools = null;

  //-------------------------------------
  // member variables
  //-------------------------------------
  /**
   * This string precedes the tracking data.
   * It should allow a delivery failure algorithm to find/parse out the
   * tracking info
   */
  protected String mPrefix;

  /**
   * This string follows the tracking data.
   * It should allow a delivery failure algorithm to find/parse out the
   * tracking info
   */
  protected String mSuffix;
  
  /**
   * This property name designates the Session property which needs
   * to be modified in order to change the from address to the 
   * return path.
   */
  protected String mSessionPropertyName;
  
  /**
   * True if mRegExPattern must be recomputed from the prefix and suffix
   * before it is next used.
   */
  protected boolean mRecomputeRegExPattern = true;
  
  /**
   * Pattern which can be used to extract the embedded tracking data.
   * This pattern is lazily computed from the property prefix and suffix if
   * mRecomputeRegExPattern is true
   */
  protected Pattern mRegExPattern = null;

  //-------------------------------------
  /**
   * Constructs an EmailTrackingTools instance.
   * @see DEFAULT_PREFIX
   * @see DEFAULT_SUFFIX
   * @see DEFAULT_SESSION_PROPERTY_NAME
   * @beaninfo description: Tools for storing and retrieving tracking data from the return path of a javax.mail.Session, and retrieving tracking data from email messages that are returned as undeliver-able
   **/
  public EmailTrackingTools()
  {
    // The no-argument constructor uses DEFAULT_PREFIX "ATG{", DEFAULT_SUFFIX "}" and the
    // "mail.from" Session property.
    this(DEFAULT_PREFIX, DEFAULT_SUFFIX);
  } // EmailTrackingTools()

  //-------------------------------------
  /**
   * Constructs an EmailTrackingTools instance with the passed in
   * prefix and suffix.
   * @see DEFAULT_SESSION_PROPERTY_NAME
   **/
  public EmailTrackingTools(String pPrefix, String pSuffix)
  {
    this(pPrefix, pSuffix, DEFAULT_SESSION_PROPERTY_NAME);
  } // EmailTrackingTools(...)

  //-------------------------------------
  /**
   * Constructs an EmailTrackingTools instance with the passed in
   * prefix, suffix and session property name.
   **/
  public EmailTrackingTools(String pPrefix, String pSuffix, String pSessionPropertyName)
  {
    // No values are checked here. A null prefix or suffix is written as an empty string by
    // storeTrackingData.
    mPrefix = pPrefix;
    mSuffix = pSuffix;
    mSessionPropertyName = pSessionPropertyName;
  } // EmailTrackingTools(...)

  //-------------------------------------
  //-------------------------------------
  // properties
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
  // property: Prefix
  //-------------------------------------
  /**
   * This string precedes the tracking data.
   * It should allow a delivery failure algorithm to find/parse out the
   * tracking info
   * @beaninfo description: The string which precedes the tracking data
   * @see getSuffix
   * @see setSuffix
   **/
  public String getPrefix() { return mPrefix; }
  /**
   * The flag and the cached pattern are reset under the same lock that getTrackingDataPattern
   * holds, so the next extraction rebuilds the pattern from the new prefix.
   */
  public void setPrefix(String pPrefix) 
  { 
    synchronized(this)
    {
      mRecomputeRegExPattern = true; 
      mRegExPattern = null;
      mPrefix = pPrefix; 
    }
  } // setPrefix(String)

  //-------------------------------------
  // property: Suffix
  //-------------------------------------
  /**
   * This string follows the tracking data.
   * It should allow a delivery failure algorithm to find/parse out the
   * tracking info
   * @beaninfo description: The string which terminates the tracking data
   * @see getPrefix
   * @see setPrefix
   **/
  public String getSuffix() { return mSuffix; }
  /**
   * Same invalidation as setPrefix. The suffix is part of the cached extraction pattern.
   */
  public void setSuffix(String pSuffix) 
  {
    synchronized(this)
    {
      mRecomputeRegExPattern = true; 
      mRegExPattern = null;
      mSuffix = pSuffix;
    }
  } // setSuffix(String)

    //-------------------------------------
  // property: SessionPropertyName
  //-------------------------------------
  /**
   * This property name designates the Session property which needs
   * to be modified in order to change the from address to the 
   * return path.
   * @beaninfo description: The name of the Session property which contains the return address
   * @see getSessionPropertyName
   * @see setSessionPropertyName
   **/
  public String getSessionPropertyName() { return mSessionPropertyName; }
  /**
   * No pattern invalidation is needed here, because the session property name is not part of the
   * extraction pattern.
   */
  public void setSessionPropertyName(String pSessionPropertyName) 
  { 
    mSessionPropertyName = pSessionPropertyName; 
  } // setSessionPropertyName(String)
  
  //-------------------------------------
  //-------------------------------------
  // helper methods
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
  /**
   * Stores tracking data in the passed in Session
   *
   * @param pSession the Session into which the tracking data will be stored
   * @param pTrackingData a Map containing arbitrary key-value pairs
   *
   * @exception EmailException thrown if the Session is null or does not have Session properties
   * @see retrieveTrackingData
   */
  public void storeTrackingData(Session pSession, Map pTrackingData)
    throws EmailException
  {
    // The Session checks come before the null-data check, so a null Session or missing properties
    // always throws, even when there is no data to store.
    if (pSession == null)
    {
      throw new EmailException( 
        ResourceUtils.getMsgResource( "emailEmailTrackingToolsNoSession",
                                      MY_RESOURCE_NAME, sResourceBundle ) );
    }

    Properties props = pSession.getProperties();
    if (props == null)
    {
      throw new EmailException( 
        ResourceUtils.getMsgResource( "emailEmailTrackingToolsNoSessionProperties",
                                      MY_RESOURCE_NAME, sResourceBundle ) );
    }
    
    if (pTrackingData == null)
      return;
    
    // Check to see if this is the default Session
    Session defaultSession = MimeMessageUtils.getDefaultSession();
    // The default Session is shared. Setting its return address would attach this tracking data to
    // all mail sent through it, so the data is dropped with a warning instead.
    if (pSession == defaultSession)
    {
      // Log a warning and do not store the tracking data in the default Session
      logWarning( ResourceUtils.getMsgResource( "emailEmailTrackingToolsDefaultSessionWarning", 
                                                MY_RESOURCE_NAME, sResourceBundle ) );
      return;
    }

    // Build the return address that will go into the session property.
    StringBuffer dataString = new StringBuffer();

    // The result has the form prefix + pairs + suffix + "@" + host name. For example, {user=42}
    // gives "ATG{user=42}@myhost".
    dataString.append(getPrefix() == null  ?  "" : getPrefix());
    
    // Make sure no one can sneak in and modify the collection in the middle
    // of processing.
    synchronized(pTrackingData)
    {
      Set entries = pTrackingData.entrySet();
      // Returning here leaves the Session property unchanged. The partly built buffer is
      // discarded.
      if (entries == null)
      {
        return;
      }
      boolean firstIter = true;
      Iterator entryIter = entries.iterator();
      Object value = null;
      
      while (entryIter.hasNext())
      {
        // The "#" delimiter goes before every entry except the first. {a=1, b=2} gives "a=1#b=2",
        // in the map's iteration order.
        if (firstIter)
        {
          firstIter = false;
        }
        else
        {
          dataString.append(ENTRY_DELIMITER);
        }
        
        Map.Entry entry = (Map.Entry)entryIter.next();
        value = entry.getKey();
        // A null key or value is written as an empty string, so it comes back from
        // retrieveTrackingData as "" rather than null.
        escapeAndAppend(dataString, value == null  ?  "" : value.toString());
        dataString.append(NV_PAIR_DELIMITER);
        value = entry.getValue();
        escapeAndAppend(dataString, value == null  ?  "" : value.toString());
      } // end-while        
    } // end-synchronized

    // The suffix ends the data. The extraction pattern takes everything between the first prefix
    // and the first suffix after it.
    dataString.append(getSuffix() == null  ?  "" : getSuffix());

    // Add the host name
    dataString.append('@');
    
    // If the local host name cannot be resolved, "localhost" is used, so storing the data does not
    // fail.
    try
    {
      dataString.append(InetAddress.getLocalHost().getHostName());
    }
    catch (UnknownHostException uhe)
    {
      dataString.append("localhost");
    }

    // Set the session property with the return address.
    props.setProperty(getSessionPropertyName(), dataString.toString());
  } // storeTrackingData(...)

  //-------------------------------------
  /**
   * Retrieve tracking data for an email message returned as undeliverable.
   *
   * @param pMessage the email message bounced back
   * @param pExaminer a means for the tools to discover the original message ID of the message that bounced
   * 
   * @return a Map containing all key-value pairs extracted from the returned message
   *
   * @exception EmailException if an error occurs during processing
   *
   */
  public Map retrieveTrackingDataFromBouncedEmail(Message pMessage, AdditionalHeadersEmailExaminer pExaminer)
    throws EmailException
  {
    // A null message or examiner yields an immutable empty map, not an exception.
    if ((pMessage == null) || (pExaminer == null))
    {
      return Collections.EMPTY_MAP;
    }
    
    return retrieveTrackingData(pExaminer.getOriginalMessageID(pMessage));
  } // retrieveTrackingDataFromBouncedEmail(...)

  //-------------------------------------
  /**
   * Retrieves tracking data retained in the message ID.
   *
   * @param pMessageId the Message-id of a message which was returned undeliverable.
   * It is in this string from which the tracking data will be retrieved.
   *
   * @return returns the non-null Map of key-value pairs contained in the message id.
   * @see retrieveTrackingDataFromBouncedEmail
   */
  public Map retrieveTrackingData(String pMessageId)
    throws EmailException
  {
    Map data = new HashMap();
    if (pMessageId == null)
    {
      // This empty map is immutable, like the map returned for a parsed ID. Callers must not
      // modify either result.
      return Collections.EMPTY_MAP;
    }
    
    Pattern trackingDataPattern = getTrackingDataPattern();
    Pattern nvPairPattern = getNVPairPattern();
    
    // The ID is trimmed because matches() needs the whole string to fit, from '<' to a final '>'.
    // For example, "<ATG{user=42}@myhost>" gives group 1 = "user=42".
    Matcher trackingDataMatcher = trackingDataPattern.matcher(pMessageId.trim());
    if (trackingDataMatcher.matches())
    {
      // Extract the NVPairs (matcher will break the string into entries for us).
      Matcher nvPairMatcher = nvPairPattern.matcher(trackingDataMatcher.group(1));
      // Each find() yields one pair. "a=1#b=2" gives {a=1, b=2}. If a name repeats, its later
      // value wins.
      while (nvPairMatcher.find())
      {
        // for each match, the subexpressions are retrieved individually
        data.put(unescape(nvPairMatcher.group(1)), unescape(nvPairMatcher.group(2)));
      } 
    }
    
    return Collections.unmodifiableMap(data);
  } // retrieveTrackingData(...)

  //-------------------------------------
  /**
   * Gets a  global EmailTrackingTools instance.
   * To use it, call:
   *  EmailTrackingTools.getDefaultInstance();
   * Make sure that the EmailTrackingTools component instance is 
   * configured with the appropriate prefix and suffix.
   */
  public static EmailTrackingTools getDefaultInstance()
  {
    // This lazy lookup is not synchronized, so concurrent first calls may each resolve the name. A
    // null result is not cached, so the lookup is retried on the next call.
    if (sTools == null)
    {
      sTools = (EmailTrackingTools)Nucleus.getGlobalNucleus().
        resolveName(DEFAULT_COMPONENT_NAME);
    }
    
    return sTools;
  } // getDefaultInstance(...)

  //*************************************
  // Utility methods
  //*************************************
  /**
   * Escapes and appends string
   */
  protected void escapeAndAppend(StringBuffer pDest, String pValue)
  {
    // Subclasses overriding this must keep unescape as its exact inverse, or stored keys and
    // values will not round-trip.
    URLUtils.escapeAndAppendUrlString(pDest, pValue);
  } // escapeAndAppend(...)

  //-------------------------------------
  /**
   * Unescapes passed in String
   */
  protected String unescape(String pValue)
  {
    return URLUtils.unescapeUrlString(pValue);
  } // unescape(...)

  //-------------------------------------
  /**
   * Returns the pattern we will be using to extract tracking data from email message IDs.
   * Will recompute the Pattern if the property values have changed.
   */
  protected synchronized Pattern getTrackingDataPattern()
  {
    // The method is synchronized with setPrefix and setSuffix, so the pattern is never built from
    // a half-updated prefix and suffix.
    if (mRecomputeRegExPattern)
    {
      String suffix = StringUtils.literalizeForRegex(getSuffix());
      StringBuffer buff = new StringBuffer();
      // With the defaults, the pattern becomes "<.*?" + literal "ATG{" + "(.*?)" + literal "}" +
      // ".*?>$". Prefix and suffix are literalized so that regex metacharacters such as '{' match
      // themselves.
      buff.append("<.*?");
      buff.append(StringUtils.literalizeForRegex(getPrefix()));
      buff.append("(.*?)");
      buff.append(suffix);
      buff.append(".*?>$");
      mRegExPattern = Pattern.compile(buff.toString());
      mRecomputeRegExPattern = false;
    }
    
    return mRegExPattern;
  } // getTrackingDataPattern()

  //-------------------------------------
  /**
   * Returns the pattern we will be using to extract name-value pairs from the extracted tracking data
   */
  protected Pattern getNVPairPattern()
  {
    // One shared static Pattern is enough. A compiled java.util.regex.Pattern can be used by many
    // threads; each call creates its own Matcher.
    return sNVPairPattern;
  } // getNVPairPattern()
} // EmailTrackingTools
