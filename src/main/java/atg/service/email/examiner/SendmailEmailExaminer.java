package atg.service.email.examiner;

import atg.core.util.StringUtils;
import atg.service.email.EmailException;

import javax.mail.Message;
import javax.mail.MessagingException;

//-----------------------------------------------------------------------------
// Class:       SendmailEmailExaminer
//-----------------------------------------------------------------------------

/**
 * This class extends the EmailExaminerImpl class to provide functionality for examining
 * bounced e-mails that originated from the Sendmail MTA (mail transfer agent).  MTA's are also
 * known as mail routers, hubs, or mail transport agents.  MTA's are the software responsible for
 * delivering emails.
 * 
 * This class is responsible for all of the parsing required to pull 
 * information out about an undeliverable e-mail message.
 */
public class SendmailEmailExaminer 
	extends EmailExaminerImpl 
{
  //-------------------------------------
  // Member variables: Constants
  //-------------------------------------

  public static final String CLASS_VERSION = 
 	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/SendmailEmailExaminer.java#2 $$Change: 651448 $";
 	  
 
  //-------------------------------------
  // Property: MonitoredBounceReplyCode
  //-------------------------------------

  //
  // Determines which errors this implementation will parse.
  // The parsing occurs against the body content. 
  //
  String[] mMonitoredBounceReplyCodes;

  /**
   * The array is held as passed, not copied. Null selects the default "<<< 5" indicator. An empty
   * array matches nothing, so no message is seen as a bounce.
   */
  public void setMonitoredBounceReplyCodes(String[] pMonitoredBounceReplyCodes)
  {
	mMonitoredBounceReplyCodes = pMonitoredBounceReplyCodes;
  }
  public String[] getMonitoredBounceReplyCodes()
  {
	return mMonitoredBounceReplyCodes;
  }  

  //-------------------------------------
  // Constructors  
  //-------------------------------------  
  
  /**
   * This creates a new <code>SendmailEmailExaminer</code> instance.
   */
  public SendmailEmailExaminer() {
    mMTAName = "sendmail";
  }

  //-------------------------------------
  // Member methods
  //-------------------------------------

	/**
	* Examines the message and returns true if the e-mail message is an bounced e-mail 
	* originating from the Sendmail MTA (mail transfer agent).
	*
	* @param pMessage the message to examine
	*
	* @return boolean - True if the message is identified as 
	*                   a bounced e-mail; false if not.
	*
	* @exception EmailException Thrown if there was an error in this class.
	* @exception MessagingException Thrown if there was an error while
	*                                processing the Message object.
	*/
    public boolean isBouncedEmail(Message pMessage)
		throws MessagingException, EmailException
    {
		// Validate argument.
		if (pMessage == null)
			throw new EmailException(ERR_NO_MESSAGE);
		  
		// Local Declarations
		boolean isBounced = false;
	  
		// Detection here looks only for the indicator in the body; no header is checked.
		try
		{
			// Get the body content as a String.
			isBounced = isBouncedEmail(ExaminerUtils.getBodyContent(pMessage));
		}
		catch(java.io.IOException exc)
		{
			// The IOException is kept as the cause of an EmailException with an empty message. The
			// other Message overloads below do the same.
			throw new EmailException("", exc);
		}
	   
		return isBounced;
    }


	/**
	* Gets the e-mail address that bounced as an canonical e-mail address.  If an e-mail address
	* that bounced cannot be found in the body content, this method returns null.
	*
	* @param pMessage The message from which the e-mail address will be extracted
	*
	* @return The e-mail address that bounced.  
	*         Returns null if the e-mail address cannot be found.
	*
	* @exception EmailException Thrown if there was an error in this class.
	* @exception MessagingException Thrown if there was an error while
	*                               processing the Message object.
	*/
    public String getBouncedEmailAddress(Message pMessage) 
		throws MessagingException, EmailException
	{       
		// Validate argument
		if ( pMessage == null )
			throw new EmailException(ERR_NO_MESSAGE);
	 
		String emailAddress = null;

		try
		{      
			// Get the body content as a String.            
		   emailAddress = getBouncedEmailAddress(ExaminerUtils.getBodyContent(pMessage));
		}
		catch(java.io.IOException exc)
		{
			throw new EmailException("", exc);
		}
	 
		return emailAddress;
	}


	/**
	* Gets the SMTP reply code set by the bounced e-mail.
	*
	* @param pMessage the message from which the reply code will be extracted
	*
	* @return The SMTP reply code.
	*         Null if the reply code cannot be found.
	*
	* @exception EmailException Thrown if there was an error in this class.
	* @exception MessagingException Thrown if there was an error while
	*                               processing the Message object.
	*/
    public String getBouncedReplyCode(Message pMessage)
		throws MessagingException, EmailException
    {
		// Validate argument
		if ( pMessage == null )
			throw new EmailException(ERR_NO_MESSAGE);
	  
		String replyCode = null;
	  
		try
		{
			// Get the body content as a String.
			replyCode = getBouncedReplyCode(ExaminerUtils.getBodyContent(pMessage));
		}
		catch(java.io.IOException exc)
		{
			throw new EmailException("", exc);
		}
	   
		return replyCode;
    }


	/**
	* Gets the text describing the error that caused the e-mail to bounce.
	*
	* @param pMessage The message from which the error description will be extracted
	*
	* @return The text describing the error that caused the e-mail to bounce.  
	*         Null if the error message cannot be found.
	*
	* @exception EmailException Thrown if there was an error in this class.
	* @exception MessagingException Thrown if there was an error while
	*                                processing the Message object.
	*/
    public String getBouncedErrorMessage(Message pMessage) 
		throws MessagingException, EmailException
	{
		// Validate argument.
		if ( pMessage == null )
			throw new EmailException(ERR_NO_MESSAGE);
		
		String errorMessage = null;
	  
		try
		{
			// Get the body content as a String.
			errorMessage = getBouncedErrorMessage(ExaminerUtils.getBodyContent(pMessage));
		}
		catch(java.io.IOException exc)
		{
			throw new EmailException("", exc);
		}
	  
		return errorMessage;
    }

	/**
	* Gets the extended SMTP status code set by the bounced email.
	*
	* @param pMessage The bounced email message from which the status code will be extracted
	*
	* @return The extended SMTP status code (DSN).  Null if the status code cannot be found.
	*
	* @exception EmailException Thrown if there was an error in this class.
	* @exception MessagingException Thrown if there was an error while
	*                                processing the Message object.
	*/
    public String getBouncedEnhancedStatusCode(Message pMessage)
		throws MessagingException, EmailException
    {
		// Validate argument.
		if ( pMessage == null )
			throw new EmailException(ERR_NO_MESSAGE);
			
		String statusCode = null;

		try
		{
			// Get the body content as a String.
			statusCode = getBouncedEnhancedStatusCode(ExaminerUtils.getBodyContent(pMessage));
		}
		catch(java.io.IOException exc)
		{
			throw new EmailException("", exc);
		}
		
		return statusCode;
    }

  
  /**
   * Inspects the given <code>Message</code> for actions to take. This
   * implementation always returns null.
   *
   * @param pMessage The <code>Message</code> to examine.
   *
   * @return The value <code>null</code>.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                               processing the Message object.
   */
  public Object examineEmail(Message pMessage)
    throws MessagingException, EmailException {
    
    // This returns null for any argument, including a null message.
    return null;
  }

  /**
  * Utility method which looks for the bounced email indicator. If no
  * monitored reply codes are configured, the indicator is "<<< 5";
  * otherwise it is "<<< " followed by each monitored reply code in turn.
  *
  * @param pContent The content to be examined for the presence of the indicator.
  * @return 	The starting position of the indicator.
  * 		 		-1 if the indicator cannot be found.
  */
  public int getBouncedIndicatorStartIndex(String pContent){
    if(StringUtils.isEmpty(pContent) ) 
    	return -1;
   
    if ( getMonitoredBounceReplyCodes() == null ) 
    {
       // The default indicator matches any reply line whose code starts with 5, such as "<<< 550"
       // or "<<< 554".
       return pContent.indexOf("<<< 5");
    }
    else
    {
       // Codes are tried in array order, and the first one found anywhere wins, even if another
       // monitored code appears earlier in the body. Each code acts as a prefix, so "55" also
       // matches "<<< 550".
       for (int i = 0; i < getMonitoredBounceReplyCodes().length; i++)
       {
		  String replyCode = getMonitoredBounceReplyCodes()[i];

          String indicator = "<<< " + replyCode;
          int index = pContent.indexOf(indicator);
          
          if (index != -1) 
          {
             return index;
          }
       }
       return -1;
    }
  }

  /**
   * Gets the position within the body which is the end of the bounced email
   * text indicator.
   * 
   * @param pContent The content to be examined for the presence of the indicator.
   * @return  The end position of the indicator.
   *          -1 if the indicator cannot be found.
   */
  public int getBouncedIndicatorEndIndex(String pContent){
    
    int startIndex = getBouncedIndicatorStartIndex(pContent);
    
    if(startIndex == -1)
		return -1;
    
    // "<<< " followed by a three-character reply code is seven characters long.
    return startIndex + 7;
  }

  /**
  * Utility method which looks for the bounced email indicator.
  *
  * @param pContent The content to be examined for the presence of the indicator.
  * @return True - the indicator is found in the String.  False - it is not found.
  */
  public boolean isBouncedEmail(String pContent)
	{
		// Validate argument.
		if (StringUtils.isEmpty(pContent))
		{
			// Empty content is never a bounce. Otherwise any occurrence of the indicator is
			// enough.
			return false;		
		}		
	
		// Scan for indicator.
		int indicator = getBouncedIndicatorStartIndex(pContent);
		
		// Return results.
		return (indicator >= 0);
	}
  
  /**
  * The method that examines the body content for the e-mail address of
  * the account that bounced. 
  * 
  * @param pContent The content to be examined for the presence of
  *                 the e-mail address
  * @return The e-mail address that bounced, or null.
  */
  public String getBouncedEmailAddress(String pContent){
     
    if(StringUtils.isEmpty(pContent))
		return null;
     
    // Locate the index of the indicator.
    int bouncedIndex = getBouncedIndicatorEndIndex(pContent);
     
    if(bouncedIndex == -1)
		return null;
     
    // Find the '<' after the indicator.
    int emailIndicatorIndex = pContent.indexOf('<', bouncedIndex);
     
    if (emailIndicatorIndex == -1)
		return null;
     
    // Start after the < and find the position of the ending
    int emailStartIndex = emailIndicatorIndex + 1;
    int emailEndIndex = pContent.indexOf('>', emailStartIndex);
     
    if (emailEndIndex == -1)
		return null;
                 
    String badAddress =  pContent.substring(emailStartIndex, emailEndIndex);
                 
    // "<>" or whitespace alone gives null. Other text is returned untrimmed.
    if(StringUtils.isBlank(badAddress)) 
		return null;
     
    return badAddress;
  }
   
  /**
  * The method that extracts the SMTP reply code from the body content.
  * The reply code is returned as a trimmed three-character String.
  * 
  * @param pContent The content to be examined for the presence of
  *                 the SMTP reply code.
  * @return The SMTP reply code. Null if the reply code is not found.
  */
  public String getBouncedReplyCode(String pContent){
     
    if(StringUtils.isEmpty(pContent))
		return null;
     
    int bouncedIndex = getBouncedIndicatorEndIndex(pContent);
     
    if(bouncedIndex == -1)
		return null;
      
    // The code is the three characters just before the end index, right after "<<< ", which is
    // "550" in the example. With the default "<<< 5" indicator, this still reads all three digits.
    int replyCodeStartIndex = bouncedIndex - 3;
    String replyCode = pContent.substring(replyCodeStartIndex, bouncedIndex);
     
    if(StringUtils.isBlank(replyCode))
		return null;
  
    return replyCode.trim(); 
  }
  
  /**
  * The method that extracts the enhanced status code from the
  * body content.  The status code is the text between the end of the
  * bounced email indicator and the next '<'.
  *  
  * @param pContent The content to be examined for the presence of the SMTP
  *                 status code.
  * @return The extended SMTP status code. Null if the status code is not
  *         found.
  */
  public String getBouncedEnhancedStatusCode(String pContent)
	{
		 // Validate argument.
		 if(StringUtils.isEmpty(pContent))
			return null;
	 
		 // Locate the extended status code
		 int statusCodeStartIndex = getBouncedIndicatorEndIndex(pContent);
		 
		 if (statusCodeStartIndex == -1)
			return null;
			 
		 // The status code runs from the end index to the next '<', which is the text between the
		 // reply code and the address. In the example " 5.1.1 " is trimmed to "5.1.1". If no '<'
		 // follows, the result is null.
		 int statusCodeEndIndex =  pContent.indexOf('<', statusCodeStartIndex);
		 
		 if ( statusCodeEndIndex == -1 )
			return null;
		 
		 String statusCode = pContent.substring(statusCodeStartIndex, statusCodeEndIndex);
	 
		 if(StringUtils.isBlank(statusCode))
			return null;
		 
		 return statusCode.trim();
  }
  
  /**
    * The main method for extracting the error message from the body
    * content.  This will parse for the error message text based upon the
    * indicator "... " after the bounced email indicator.
    *
    * @param pContent The content to be examined for the presence of the
    *                 error message text.
    * @return The error message. Null if the message text is not found.
    */
   public String getBouncedErrorMessage(String pContent)
	{// Validate argument.
		 if(StringUtils.isEmpty(pContent)) 
			return null;
	 
		 // Locate the end of the bounced email indicator
		 int bouncedIndex = getBouncedIndicatorEndIndex(pContent);
		 
		 if ( bouncedIndex == -1 )
			  return null;
			 
		 // Get the value starting at the error message indicator (... ).
		 int startIndex = pContent.indexOf("... ", bouncedIndex);
		 
		 // The search for "... " starts at the indicator's end, so earlier occurrences in the body
		 // are ignored.
		 if( startIndex == -1)
			  return null;
		 
		 // This skips the four characters of "... ".
		 startIndex += 4;
		 
		 // The message runs to the next '\n', and trim removes a '\r' before it. In the example
		 // the result is "User unknown". Text with no newline after it gives null.
		 int endIndex = pContent.indexOf('\n', startIndex);

		 if( endIndex == -1)
			  return null;

		 String errorMessage = pContent.substring(startIndex, endIndex);
	 
		 if(StringUtils.isBlank(errorMessage))
			  return null;
		 
		 return errorMessage.trim();
   }
}
