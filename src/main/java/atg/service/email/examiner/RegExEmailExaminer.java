package atg.service.email.examiner;

import atg.core.util.StringUtils;
import atg.service.email.EmailException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;

//-----------------------------------------------------------------------------
// Class:       RegExEmailExaminer
//-----------------------------------------------------------------------------

/**
 *
 * This class extends the EmailExaminerImpl class to provide the means to
 * perform email analysis using regular expressions.  The regular expressions
 * used to identify bounced emails are configurable and can be modified at any
 * time.  
 * 
 */
public class RegExEmailExaminer 
  extends EmailExaminerImpl {

  //-------------------------------------
  // Member variables
  //-------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/examiner/RegExEmailExaminer.java#2 $$Change: 651448 $";
    
  /**
   * Compiled forms of the five expression properties, built lazily by their getters. A null field
   * means the pattern is not compiled yet or its expression is blank. Each setter resets its field
   * to null so the next read recompiles. In this class they are read and written only inside
   * synchronized methods.
   */
  protected Pattern mMTAIdentifierHeaderValueRegExPattern = null;
  protected Pattern mBouncedEmailAddressRegExPattern = null;
  protected Pattern mBouncedReplyCodeRegExPattern = null;
  protected Pattern mBouncedErrorMessageRegExPattern = null;
  protected Pattern mBouncedEnhancedStatusCodeRegExPattern = null;


  //-------------------------------------
  // Property: MonitoredBounceReplyCodes
  //-------------------------------------

  protected String[] mMonitoredBounceReplyCodes;

  public void setMonitoredBounceReplyCodes(String[] pMonitoredBounceReplyCodes)
  {
    mMonitoredBounceReplyCodes = pMonitoredBounceReplyCodes;
  }
  public String[] getMonitoredBounceReplyCodes()
  {
    return mMonitoredBounceReplyCodes;
  }  


  //-------------------------------------
  // Property: MTAIdentifierHeaderKey
  //-------------------------------------

  protected String mMTAIdentifierHeaderKey = null;
  
  public String getMTAIdentifierHeaderKey() {
    return mMTAIdentifierHeaderKey;
  }
  public void setMTAIdentifierHeaderKey(String pMTAIdentifierHeaderKey) {
    mMTAIdentifierHeaderKey = pMTAIdentifierHeaderKey;
  }


  //-------------------------------------
  // Property: MTAIdentifierHeaderValueRegEx
  //-------------------------------------

  protected String mMTAIdentifierHeaderValueRegEx = null;

  /**
   * Shares the instance lock with the setter and the pattern getter, so the expression and its
   * compiled pattern are read and changed under one lock.
   */
  public synchronized String getMTAIdentifierHeaderValueRegEx() {
    return mMTAIdentifierHeaderValueRegEx;
  }

  /**
   * Sets the regular expression that will be used to determine if the message
   * header indicates it is an undeliverable mail message.  The regular
   * expression specified must have the ability to match the desired text.
   * This will allow the value of the desired text to become available as a
   * group.
   */
  public synchronized void setMTAIdentifierHeaderValueRegEx(String pMTAIdentifierHeaderValueRegEx) {
    mMTAIdentifierHeaderValueRegEx = pMTAIdentifierHeaderValueRegEx;
    // Clearing the cached pattern under the same lock makes the next pattern read compile the new
    // expression. Without it the pattern from the old expression would stay in use.
    mMTAIdentifierHeaderValueRegExPattern = null;
  }

  public synchronized Pattern getMTAIdentifierHeaderValueRegExPattern() {
    String regEx = getMTAIdentifierHeaderValueRegEx();

    // The pattern compiles once per setter call. A blank expression leaves the pattern null, which
    // findMatch treats as no match. An invalid expression throws PatternSyntaxException here, on
    // first use rather than when it is set. Since nothing is cached after that, it throws again on
    // every later call.
    if ( mMTAIdentifierHeaderValueRegExPattern == null && !StringUtils.isBlank(regEx) ) {
      if ( isLoggingDebug() )
        logDebug("Compiling MTAIdentifierHeaderValueRegEx: " + regEx);
        
      mMTAIdentifierHeaderValueRegExPattern = Pattern.compile(regEx);
    }

    return mMTAIdentifierHeaderValueRegExPattern;
  }


  //-------------------------------------
  // Property: MTAIdentifierHeaderValueRegExGroupIndex
  //-------------------------------------

  protected int mMTAIdentifierHeaderValueRegExGroupIndex = 0;

  /**
   * The default 0 selects the whole match. Because findMatch uses matches(), that is the entire
   * header value.
   */
  public int getMTAIdentifierHeaderValueRegExGroupIndex() {
    return mMTAIdentifierHeaderValueRegExGroupIndex;
  }

  /**
   * Sets the group index that will be used to access the matched group within
   * the regular expression.
   */
  public void setMTAIdentifierHeaderValueRegExGroupIndex(int
        pMTAIdentifierHeaderValueRegExGroupIndex) {
    // The index is not checked against the pattern's group count. An index above it makes
    // Matcher.group throw IndexOutOfBoundsException once a value matches.
    mMTAIdentifierHeaderValueRegExGroupIndex = 
      pMTAIdentifierHeaderValueRegExGroupIndex;
  }


  //-------------------------------------
  // Property: BouncedEmailAddressRegEx
  //-------------------------------------

  protected String mBouncedEmailAddressRegEx = null;

  public synchronized String getBouncedEmailAddressRegEx() {
    return mBouncedEmailAddressRegEx;
  }

  /**
   * Sets the regular expression that will be used to match the desired email
   * address.  This expression must have a group within it used to access the 
   * matched value from the regular expression.  
   */
  public synchronized void setBouncedEmailAddressRegEx(String pBouncedEmailAddressRegEx) {
    mBouncedEmailAddressRegEx = pBouncedEmailAddressRegEx;
    mBouncedEmailAddressRegExPattern = null;
  }

  public synchronized Pattern getBouncedEmailAddressRegExPattern() {
    String regEx = getBouncedEmailAddressRegEx();

    if ( mBouncedEmailAddressRegExPattern == null && !StringUtils.isBlank(regEx) ) {
      if ( isLoggingDebug() )
        logDebug("Compiling BouncedEmailAddressRegEx: " + regEx);
      
      mBouncedEmailAddressRegExPattern = Pattern.compile(regEx);
    }

    return mBouncedEmailAddressRegExPattern;
  }


  //-------------------------------------
  // Property: BouncedEmailAddressRegExGroupIndex
  //-------------------------------------

  protected int mBouncedEmailAddressRegExGroupIndex = 1;

  public int getBouncedEmailAddressRegExGroupIndex()
  {
    return mBouncedEmailAddressRegExGroupIndex;
  }

  /**
   * Sets the group index used to get the desired text matched by the regular
   * expression
   */
  public void setBouncedEmailAddressRegExGroupIndex(int pBouncedEmailAddressRegExGroupIndex)
  {
    // The default 1 is the first capturing group, so the expression must define at least one
    // group. The same holds for the reply code, error message and status code indexes.
    mBouncedEmailAddressRegExGroupIndex = pBouncedEmailAddressRegExGroupIndex;
  }

  
  //-------------------------------------
  // Property: BouncedReplyCodeRegEx
  //-------------------------------------

  protected String mBouncedReplyCodeRegEx = null;

  public synchronized String getBouncedReplyCodeRegEx() {
    return mBouncedReplyCodeRegEx;
  }

  /**
   * Sets the regular expression to be used to locate the reply code value.
   * This expression must include a group which can be accessed by the group
   * access index.
   */
  public synchronized void setBouncedReplyCodeRegEx(String pBouncedReplyCodeRegEx) {
    mBouncedReplyCodeRegEx = pBouncedReplyCodeRegEx;
    mBouncedReplyCodeRegExPattern = null;
  }

  public synchronized Pattern getBouncedReplyCodeRegExPattern() {
    String regEx = getBouncedReplyCodeRegEx();

    if ( mBouncedReplyCodeRegExPattern == null && !StringUtils.isBlank(regEx) ) {
      if ( isLoggingDebug() )
        logDebug("Compiling BouncedReplyCodeRegEx: " + regEx);
        
      mBouncedReplyCodeRegExPattern = Pattern.compile(regEx);
    }

    return mBouncedReplyCodeRegExPattern;
  }


  //-------------------------------------
  // Property: BouncedReplyCodeRegExGroupIndex
  //-------------------------------------

  protected int mBouncedReplyCodeRegExGroupIndex = 1;

  public int getBouncedReplyCodeRegExGroupIndex() {
    return mBouncedReplyCodeRegExGroupIndex;
  }

  /**
   * Sets the index for the desired group access
   */
  public void setBouncedReplyCodeRegExGroupIndex(int pBouncedReplyCodeRegExGroupIndex)
  {
    mBouncedReplyCodeRegExGroupIndex = pBouncedReplyCodeRegExGroupIndex;
  }


  //-------------------------------------
  // Property: BouncedErrorMessageRegEx
  //-------------------------------------

  protected String mBouncedErrorMessageRegEx = null;

  public synchronized String getBouncedErrorMessageRegEx() {
    return mBouncedErrorMessageRegEx;
  }

  /**
   * Sets the regular expression used to locate the error message text.  This
   * expression should include a group so that the value of the text can be
   * accessed
   */
  public synchronized void setBouncedErrorMessageRegEx(String pBouncedErrorMessageRegEx) {
    mBouncedErrorMessageRegEx = pBouncedErrorMessageRegEx;
    mBouncedErrorMessageRegExPattern = null;
  }

  public synchronized Pattern getBouncedErrorMessageRegExPattern() {
    String regEx = getBouncedErrorMessageRegEx();

    if ( mBouncedErrorMessageRegExPattern == null && !StringUtils.isBlank(regEx) ) {
      if ( isLoggingDebug() )
        logDebug("Compiling BouncedErrorMessageRegEx: " + regEx);
        
      mBouncedErrorMessageRegExPattern = Pattern.compile(regEx);
    }

    return mBouncedErrorMessageRegExPattern;
  }


  //-------------------------------------
  // Property: BouncedErrorMessageRegExGroupIndex
  //-------------------------------------

  protected int mBouncedErrorMessageRegExGroupIndex = 1;

  public int getBouncedErrorMessageRegExGroupIndex() {
    return mBouncedErrorMessageRegExGroupIndex;
  }

  /**
   * Sets the index used to access the group for which the description of the
   * error message is contained.
   */
  public void setBouncedErrorMessageRegExGroupIndex(int pBouncedErrorMessageRegExGroupIndex)
  {
    mBouncedErrorMessageRegExGroupIndex = pBouncedErrorMessageRegExGroupIndex;
  }


  //-------------------------------------
  // Property: BouncedEnhancedStatusCodeRegEx
  //-------------------------------------

  protected String mBouncedEnhancedStatusCodeRegEx = null;

  public synchronized String getBouncedEnhancedStatusCodeRegEx() {
    return mBouncedEnhancedStatusCodeRegEx;
  }

  /**
   * Sets the regular expression to be used to locate the enhanced status code.
   * This expression should contain a group from which the value of the status
   * code expression can be accessed.
   */
  public synchronized void setBouncedEnhancedStatusCodeRegEx(String pBouncedEnhancedStatusCodeRegEx) {
    mBouncedEnhancedStatusCodeRegEx = pBouncedEnhancedStatusCodeRegEx;
    mBouncedEnhancedStatusCodeRegExPattern = null;
  }

  public synchronized Pattern getBouncedEnhancedStatusCodeRegExPattern() {
    String regEx = getBouncedEnhancedStatusCodeRegEx();

    if ( mBouncedEnhancedStatusCodeRegExPattern == null && !StringUtils.isBlank(regEx) ) {
      if ( isLoggingDebug() )
        logDebug("Compiling BouncedEnhancedStatusCodeRegEx: " + regEx);
        
      mBouncedEnhancedStatusCodeRegExPattern = Pattern.compile(regEx);
    }

    return mBouncedEnhancedStatusCodeRegExPattern;
  }


  //-------------------------------------
  // Property: BouncedEnhancedStatusCodeRegExGroupIndex
  //-------------------------------------

  protected int mBouncedEnhancedStatusCodeRegExGroupIndex = 1;

  public int getBouncedEnhancedStatusCodeRegExGroupIndex() {
    return mBouncedEnhancedStatusCodeRegExGroupIndex;
  }

  /**
   * Sets the index used to access the group containing the value of the status
   * code expression's text.
   */
  public void setBouncedEnhancedStatusCodeRegExGroupIndex(int
      pBouncedEnhancedStatusCodeRegExGroupIndex) {
    mBouncedEnhancedStatusCodeRegExGroupIndex = 
      pBouncedEnhancedStatusCodeRegExGroupIndex;
  }


  //-------------------------------------
  // Member methods
  //-------------------------------------

  /**
   * Examine the message and return true if the e-mail message is an bounced 
   * e-mail.
   *
   * @param pMessage The message that will be examined.
   * @return True if the MTA identifier header matches and a bounced e-mail
   *         address can be found; false if not.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                                processing the Message object.
   */   
  public boolean isBouncedEmail(Message pMessage) 
    throws MessagingException, EmailException {
    
    // Validate argument
    if ( pMessage == null )
      throw new EmailException(ERR_NO_MESSAGE);

    // Look for the MTA identifier header
    String[] mtaIdentifierHeader = pMessage.getHeader(getMTAIdentifierHeaderKey());

    // A message without the configured header is never treated as a bounce, and its body is not
    // read.
    if ( mtaIdentifierHeader == null || mtaIdentifierHeader.length == 0 )
      return false;
        
    boolean mtaFound = false;
    // One matching header value is enough. A value counts only if the whole value matches and the
    // selected group is non-blank. A group that took no part in the match yields null and counts
    // as no match.
    for ( int i = 0; i < mtaIdentifierHeader.length; ++i ) {
      if ( !StringUtils.isBlank(findMatch(getMTAIdentifierHeaderValueRegExPattern(),
          mtaIdentifierHeader[i], getMTAIdentifierHeaderValueRegExGroupIndex()))) {
        mtaFound = true;
        break;
      }
    }
        
    if ( !mtaFound )
      return false;
        
    // This runs only after the header test passes, so other messages' bodies are not read. Both
    // the header match and an address found through BouncedEmailAddressRegEx are required.
    return getBouncedEmailAddress(pMessage) != null;
  }

  /**
   * Get the e-mail address that bounced.
   *
   * @param pMessage The message from which the e-mail address will be 
   *                 extracted.
   * @return The e-mail address that bounced.  Null if the e-mail address
   *         cannot be found.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                               processing the Message object.
   */
  public String getBouncedEmailAddress(Message pMessage) 
    throws MessagingException, EmailException {

    // Validate argument
    if ( pMessage == null )
      throw new EmailException(ERR_NO_MESSAGE);

    String emailAddress = null;

    try {
      // Get the body content as a String
      emailAddress = getBouncedEmailAddress(ExaminerUtils.getBodyContent(pMessage));
    }
    catch (java.io.IOException exc) {
      // An IOException from reading the body is rethrown as EmailException with an empty message
      // and the original as its cause. The other Message overloads below do the same.
      throw new EmailException("", exc);
    }

    return emailAddress;
  }
  

  /**
   * Get the SMTP reply code set by the bounced email.  The interpretation of
   * the reply code is the responsibility of the application that is using this
   * class.
   *
   * @param pMessage The message from which the reply code will be extracted
   * @return The SMTP reply code.  Null if the reply code cannot be found.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                               processing the Message object.
   */
  public String getBouncedReplyCode(Message pMessage) throws MessagingException, EmailException {

    // Validate argument
    if ( pMessage == null )
      throw new EmailException(ERR_NO_MESSAGE);

    String replyCode = null;

    try {
      // Get the body content as a String
      replyCode = getBouncedReplyCode(ExaminerUtils.getBodyContent(pMessage));
    }
    catch (java.io.IOException exc) {
      throw new EmailException("", exc);
    }

    return replyCode;
  }

  /**
   * Get the text describing the error that caused the e-mail to bounce.
   *
   * @param pMessage The message from which the error description will be 
   *                 extracted.
   * @return The text describing the error that caused the e-mail to bounce.  
   *         Null if the error message cannot be found.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                               processing the Message object.
   */
  public String getBouncedErrorMessage(Message pMessage)
    throws MessagingException, EmailException {
    
    // Validate argument
    if ( pMessage == null )
      throw new EmailException(ERR_NO_MESSAGE);

    String errorMessage = null;
    
    try {
      // Get the body content as a String
      errorMessage = getBouncedErrorMessage(ExaminerUtils.getBodyContent(pMessage));
    }
    catch (java.io.IOException exc) {
      throw new EmailException("", exc);
    }

    return errorMessage;
  }

  /**
   * Get the extended SMTP status code set by the bounced email.  The 
   * interpretation of the status code is the responsibility of the application
   * that is using this class.
   *
   * @param pMessage The bounced email message from which the status code 
   *                 will be extracted
   * @return The extended SMTP status code.  Null if the status code cannot
   *         be found.
   *
   * @exception EmailException Thrown if there was an error in this class.
   * @exception MessagingException Thrown if there was an error while
   *                               processing the Message object.
   */
  public String getBouncedEnhancedStatusCode(Message pMessage)
    throws MessagingException, EmailException {
    
    // Validate argument
    if ( pMessage == null )
      throw new EmailException(ERR_NO_MESSAGE);

    String statusCode = null;

    try {
      // Get the body content as a String
      statusCode = getBouncedEnhancedStatusCode(ExaminerUtils.getBodyContent(pMessage));
    }
    catch (java.io.IOException exc) {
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
    
    // This returns null for any argument. Unlike the other entry points, it does not reject a null
    // message.
    return null;
  }


  //-------------------------------------
  // Utility methods
  //-------------------------------------


  /**
   * The main method for determining if the body content matches the bounced
   * email regular expression and it will return the email address which was 
   * bounced.
   * 
   * @param pContent The content to be examined.
   * @return The e-mail address that bounced.  Null if the e-mail address 
   *         cannot be found.
   */
  protected String getBouncedEmailAddress(String pContent) {
    // The String overloads do the matching. The Message overloads only extract the body and
    // delegate, so a subclass can change the parsing by overriding these.
    return findMatch(getBouncedEmailAddressRegExPattern(), pContent, getBouncedEmailAddressRegExGroupIndex());
  }

  /**
   * The main method for extracting the reply code from the body content.  It
   * will return the SMTP reply code set by the bounced email.  
   *
   * @param pContent The content to be examined for the presence of the SMTP
   *                 reply code
   * @return The SMTP reply code. Null if the reply code is not found.
   */
  protected String getBouncedReplyCode(String pContent) {
    return findMatch(getBouncedReplyCodeRegExPattern(), pContent, getBouncedReplyCodeRegExGroupIndex());
  }
  
  /**
   * The main method for extracting the enhanced status code from the
   * body content.  This will parse for enhanced status code based upon the
   * configurable regular expression getBouncedEnhancedStatusCodeRegEx().  
   *
   * @param pContent The content to be examined for the presence of the SMTP
   *                 status code.
   * @return The extended SMTP status code. Null if the status code is not
   *         found.
   */
  protected String getBouncedEnhancedStatusCode(String pContent) {
    return findMatch(getBouncedEnhancedStatusCodeRegExPattern(), pContent, getBouncedEnhancedStatusCodeRegExGroupIndex());
  }

  /**
   * The main method for extracting the error message from the body
   * content.  This will parse for the error message text based upon the
   * configurable regular expression getBouncedErrorMessageRegEx().  
   *
   * @param pContent The content to be examined for the presence of the
   *                 error message text.
   * @return The error message. Null if the message text is not found.
   */
  protected String getBouncedErrorMessage(String pContent) {
    return findMatch(getBouncedErrorMessageRegExPattern(), pContent, getBouncedErrorMessageRegExGroupIndex());
  }

  /**
   * This method uses java.util.regex.Pattern and java.util.regex.Matcher
   * to extract the text matched within the message.
   * 
   * @param pPattern The regular expression pattern to be used
   *                 to match the desired text.
   * @param pSequence The message sequence to be tested against
   *                  the regular expression.
   * @param pGroupIndex The group access index used to return specific group
   *                    matches when using capturing groups.
   * @return The appropriate text matches from the sequence being tested.  
   *         Null if there is no match.
   */
  protected String findMatch(Pattern pPattern, String pSequence, int pGroupIndex) {
    // A null pattern (unset or blank expression) or blank content returns null without running the
    // matcher.
    if( pPattern != null && !StringUtils.isBlank(pSequence)) {
      Matcher matcher = pPattern.matcher(pSequence);

      if ( isLoggingDebug() )
        logDebug("Matching Pattern \"" + pPattern.pattern() + "\" against sequence \"" + pSequence + "\".");

      // Perform the match and if successful, return the match contained
      // in pGroupIndex.

      if ( !matcher.matches() )
        return null;

      // matches() must cover the whole sequence; finding a substring is not enough. The pattern is
      // compiled without flags, so an expression that picks text out of a multi-line body needs
      // surrounding .* and the inline (?s) flag. For example, (?s).*Final-Recipient:
      // rfc822;\s*(\S+).* with index 1. The returned group can be null if it took no part in the
      // match.
      return matcher.group(pGroupIndex);
    }

    return null;
  }
}
