package atg.service.email.examiner;

import atg.nucleus.GenericService;
import atg.service.email.EmailException;
import atg.service.email.EmailTrackingTools;

import java.io.IOException;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Base class for email examiners, which extract any bounce information
 * returned via an automated bounce arbitration process.
 * 
 */
public abstract class EmailExaminerImpl 
  extends GenericService
  implements EmailExaminer,
             AdditionalHeadersEmailExaminer
{
  /**
   * This field hides the CLASS_VERSION inherited from both implemented interfaces.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/EmailExaminerImpl.java#2 $$Change: 651448 $";

  // Subclasses provide getBouncedEmailAddress, getBouncedErrorMessage,
  // getBouncedEnhancedStatusCode, getBouncedReplyCode, isBouncedEmail
  // and examineEmail.

  //-------------------------------------
  // Constants
  //-------------------------------------
  /** 
   * @beaninfo description: The common prefix of additional headers that were added
   * to the message by the sender (or recipient) mail server.
   * 
   */
  public static final String X_ATG_HEADER_PREFIX = "X-ATG-";
  
  /** error indicating the incoming Message was null */
  static final String ERR_NO_MESSAGE = ExaminerUtils.getMessageResource("ERR_NO_MESSAGE");
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  /** Prefixes of the additional headers to extract */
  String[] mAdditionalHeaderPrefixes = { X_ATG_HEADER_PREFIX };

  /** name of the MTA doing bounce handling */
  String mMTAName;

  /** a means for the email examiner to extract the tracking data from email messages (this field is required) */
  protected EmailTrackingTools mEmailTrackingTools = null;
  

  /** 
   * Array of reply codes which identify soft bounces
   * when contained in the reply code.
   **/
  String[] mSoftBounceReplyCodes;
  
  /** 
   * Array of enhanced status codes which identify soft bounces
   * when contained in the enhanced status code.
   **/
  String[] mSoftBounceEnhancedStatusCodes;
  
  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------------------------
  /** 
   * Sets the list of header prefixes one would use to decode the
   * message.
   * @see #getAdditionalHeaders
   */
  public void setAdditionalHeaderPrefixes(String[] pAdditionalHeaderPrefixes)
  {
    // The array is stored as passed, not copied. Later changes to its elements change which
    // prefixes are extracted.
    mAdditionalHeaderPrefixes = pAdditionalHeaderPrefixes;
  } // setAdditionalHeaderPrefixes(...)

  //-------------------------------------
  /** 
   * returns a list of headers prefixes one would use to decode the
   * message.
   * @beaninfo description: The common prefixes of mail headers that were inserted by the mail recipient's server
   * @see #getAdditionalHeaders
   */
  public String[]   getAdditionalHeaderPrefixes()
  {
    return mAdditionalHeaderPrefixes;
  } // getAdditionalHeaderPrefixes()


  //-------------------------------------
  /**
   * The EmailTrackingTools property enables an existing bounced email handler to
   * retrieve all the tracking data stored in the session.  This is typically used to
   * record the user that received the message that bounced.
   * @see #getAdditionalHeaders
   * @see #getTrackingData
   * @beaninfo description: The service which contains the decoder that can retrieve the tracking data from a bounced email
   */
  public EmailTrackingTools getEmailTrackingTools()
  {
    return mEmailTrackingTools;
  } // getEmailTrackingTools()

  /**
   * The EmailTrackingTools property enables an existing bounced email handler to
   * retrieve all the tracking data stored in the session.  This is typically used to
   * record the user that received the message that bounced.
   * @see #getAdditionalHeaders
   * @see #getTrackingData
   */
  public void setEmailTrackingTools(EmailTrackingTools pEmailTrackingTools)
  {
    mEmailTrackingTools = pEmailTrackingTools;
  } // setEmailTrackingTools()

  
    //-------------------------------------
  /**
   * The name of the MTA doing bounce handling.
   * @see #getMTAName
   * @beaninfo description: The prefix value ("mta" : a historical name). This Value 
   * is returned by the getMTAName call.
   */
  public void setMTAName(String pMTAName)
  {
    mMTAName = pMTAName;
  } // setMTAName(...)

  //-------------------------------------
  /**
   * The name of the MTA doing bounce handling.
   * @see #setMTAName
   * @beaninfo description: The prefix value which can be placed in the body of a return message (mta historical name)
   */
  public String getMTAName()
  {
    return mMTAName;
  } // getMTAName()

  //-------------------------------------
  /**
   * True if the message content should also be scanned for
   * additional headers.
   * @see ExaminerUtils#getHeadersWithPrefixesFromMessageText
   */
  protected boolean mScanningContentForAdditionalHeaders = false;

  //-------------------------------------
  /**
   * True if the message content should also be scanned for
   * additional headers.
   * @see setAdditionalHeaderPrefixes
   */
  public boolean isScanningContentForAdditionalHeaders()
  {
    return mScanningContentForAdditionalHeaders;
  } // isScanningContentForAdditionalHeaders()

  //-------------------------------------
  /**
   * Sets whether the message content should also be scanned for
   * additional headers.
   * @see setAdditionalHeaderPrefixes
   */
  public void setScanningContentForAdditionalHeaders(boolean pScanningContentForAdditionalHeaders)
  {
    mScanningContentForAdditionalHeaders = pScanningContentForAdditionalHeaders;
  } // setScanningContentForAdditionalHeaders(...)


  //-------------------------------------
  /**
   * Sets the reply codes considered soft bounces.
   * @see isSoftBouncedEmail
   */
  public void setSoftBounceReplyCodes(String[] pSoftBounceReplyCodes)
  {
    mSoftBounceReplyCodes = pSoftBounceReplyCodes;
  } // setSoftBounceReplyCodes(...)

  //-------------------------------------
  /**
   * returns the active soft bounce reply codes.
   * If null, any reply code starting with "4" is a soft bounce.
   * @see #setSoftBounceReplyCodes
   * @see isSoftBouncedEmail
   */
  public String[] getSoftBounceReplyCodes()
  {
    return mSoftBounceReplyCodes;
  } // getSoftBounceReplyCodes()


  //--------------
  /** sets the enhanced statuses considered soft bounces */
  public void setSoftBounceEnhancedStatusCodes(String[] pSoftBounceEnhancedStatusCodes)
  {
    mSoftBounceEnhancedStatusCodes = pSoftBounceEnhancedStatusCodes;
   }  
   
   //--------------
   /** returns the enhanced status codes that are considered soft bounces */
  public String[] getSoftBounceEnhancedStatusCodes()
  {
     return mSoftBounceEnhancedStatusCodes;
  }

  //-------------------------------------
  /**
   * True if one should attempt to solicit the message id as part
   * of an inbound email message element (like the MESSAGE/RFC822 MIME part)
   * @see getOriginalMessageID
   */
  protected boolean mExtractOriginalMessageIDFromMessageText = false;

  //-------------------------------------
  /**
   * True if one should attempt to solicit the message id as part
   * of an inbound email message element (like the MESSAGE/RFC822 MIME part)
   * @see getOriginalMessageID
   */
  public boolean isExtractOriginalMessageIDFromMessageText()
  {
    return mExtractOriginalMessageIDFromMessageText;
  } // isExtractOriginalMessageIDFromMessageText()

  //-------------------------------------
  /**
   * True if one should attempt to solicit the message id as part
   * of an inbound email message element (like the MESSAGE/RFC822 MIME part)
   * @see getOriginalMessageID
   */
  public void setExtractOriginalMessageIDFromMessageText(boolean pExtractOriginalMessageIDFromMessageText)
  {
    mExtractOriginalMessageIDFromMessageText = pExtractOriginalMessageIDFromMessageText;
  } // setExtractOriginalMessageIDFromMessageText(...)

  //*************************************
  // Other interface implementations
  //*************************************

  //-------------------------------------
  // EmailExaminer implementation
  //-------------------------------------
  //-------------------------------------
	/**
   * Returns Map of additional headers discovered for the Message pMessage,
   * or null if an error occurs.
   *
   */
  public Map getAdditionalHeaders(Message pMessage)
  {
    try
    {
      // Headers are read first. When content scanning is on, this map is passed to the text scan,
      // which returns the map that is used from then on.
      Map mapResult = ExaminerUtils.getHeadersWithPrefixes(pMessage,
                                                       getAdditionalHeaderPrefixes(),
                                                       true);

      if (isScanningContentForAdditionalHeaders())
      {
        mapResult = 
          ExaminerUtils.getHeadersWithPrefixesFromMessageText(mapResult,
                                                              pMessage,
                                                              getAdditionalHeaderPrefixes()                                                              );
      }      
      return mapResult;
    } 
    catch (MessagingException e)
    {
      // Errors are logged and give null, while success gives a map. Callers must tell the two
      // apart.
      if (isLoggingError())
        logError(e);
    } 
    catch (IOException e)
    {
      if (isLoggingError())
        logError(e);
    }
    
    return null;
  } // getAdditionalHeaders(...)

  //-------------------------------------
  public Map getTrackingData(Message pMessage)
  {
    Map mapResult = null;
    try
    {
      // mEmailTrackingTools must be set before this is called, or a NullPointerException is
      // thrown. Passing this examiner lets the tools call getOriginalMessageID.
      mapResult = getEmailTrackingTools().retrieveTrackingDataFromBouncedEmail(pMessage, this);
    }
    catch (EmailException e)
    {
      if (isLoggingError())
        logError(e);
      
      // An EmailException gives null. A null message gives an empty map instead.
      return null;
    }
    
    return mapResult;
  } // getTrackingData(...)
  
  //-------------------------------------
  // EmailExaminer implementation
  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the ID of the message which bounced. Implementations typically
   * pull these from the headers defined by an email message, but will
   * not have this information if the message provider does not return
   * this information in the bounced e-mail message.
   *
   * If this can't be found, we return null
   *
   */
  public String getOriginalMessageID(Message pMessage)
  {
    String retval = null;

    try 
    {
      Map headers = null;

      // Obtain headers for the original message id.
      if (isExtractOriginalMessageIDFromMessageText())
      {
        // Both spellings are passed as prefixes, but the lookup below uses only the key
        // "message-id".
        headers = ExaminerUtils.getHeadersWithPrefixesFromMessageText(null,
                                                                      pMessage,
                                                                      new String[] 
        {
          "Message-ID", "message-id"
        });
      }
      else
      {
        headers = ExaminerUtils.getHeadersWithPrefixes(pMessage,
                                                                  new String[] 
        {
          "Message-ID", "message-id"
        }, false  );
      }  

      // Examine which headers we were able to pull.
      if (headers == null)
      {
        retval = null;
      }
      else
      {
        Object header = headers.get("message-id");
        // The header value may be a single String or an array. For an array, only the first
        // element is used.
        if (header instanceof String) 
        {
          retval = (String)header;
        }
        else if (header instanceof String[])
        {
          retval = ((String[])header)[0];
        }
        else
        {
          retval = null;
        }
      }
    } 
    catch (MessagingException e) 
    {
      // Read failures are logged and give null, the same result as a missing header.
      if (isLoggingError())
        logError(e);
    } 
    catch (IOException e) 
    {
      if (isLoggingError())
        logError(e);
    }

    return retval;
  } // getOriginalMessageID(...)

  //-------------------------------------
  /**
   * Returns <code>true</code> if message is likely to be 
   * retried on failure by the mail transport.  This applies
   * to messages that fail due to set quotas, mailbox problems,
   * and the like.
   * @see #getSoftBounceReplyCodes
   * @see #getSoftBounceEnhancedStatusCodes
   */
  public boolean isSoftBouncedEmail(Message pMessage)
    throws MessagingException, EmailException
  {
    // The reply code is checked first, and a match returns true without looking at the enhanced
    // status code. With no configured list, "450" is soft and "550" is not.
    String replyCode = getBouncedReplyCode(pMessage);
    if (null != replyCode)
    {
      replyCode = replyCode.trim();
      if (! "".equals(replyCode))
      {
        if (getSoftBounceReplyCodes() == null)
        {
          if (replyCode.startsWith("4"))
            return true;        
        }
        else
        {
          // Configured codes match as substrings, so a list entry "45" matches "450" and also
          // "545".
          for (int i = 0; i < getSoftBounceReplyCodes().length; i++)
          {
            if (replyCode.indexOf(getSoftBounceReplyCodes()[i]) >= 0)
              return true;
          }
        }
    
      }
    }
    
    // With no configured list, enhanced code "4.2.2" is soft and "5.1.1" is not. Configured
    // entries match as substrings, as for reply codes.
    String enhancedStatusCode = getBouncedEnhancedStatusCode(pMessage);
    if (null != enhancedStatusCode)
    {
       enhancedStatusCode = enhancedStatusCode.trim();
      
      if (! "".equals(enhancedStatusCode))
      {
        if (getSoftBounceEnhancedStatusCodes() == null)
        {
          if (enhancedStatusCode.startsWith("4"))
            return true;
        } 
        else
        {
          for (int i = 0; i < getSoftBounceEnhancedStatusCodes().length; i++)
          {
            if (enhancedStatusCode.indexOf(getSoftBounceEnhancedStatusCodes()[i]) >= 0)
              return true;
          }
        }
      }
    }

    // Null or blank codes on both sides, or no match, mean the bounce is treated as hard.
    return false;
  } // isSoftBouncedEmail(...)
    
}
