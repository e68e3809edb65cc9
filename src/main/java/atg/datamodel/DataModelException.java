/*
 * Checked exception for data-model errors that keeps an optional root cause in its own field and
 * builds its detail message from a MessageFormat pattern with up to six arguments. Each
 * constructor that takes arguments turns every argument into a string, formats the pattern, then
 * delegates to the message-only or message-and-cause constructor. toString appends the root cause,
 * so one line shows both errors.
 */
package atg.datamodel;

import java.text.MessageFormat;

//-----------------------------------------------------------------------------------------------


public class DataModelException extends java.lang.Exception {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/datamodel/DataModelException.java#2 $$Change: 651448 $" ;

  //-------------------------------------
  /** This contains the root cause of this exception.  */
  Throwable mRootCause;

  /**
   * Returns whatever a constructor stored, or null for the no-argument and message-only forms.
   * These constructors never pass a cause to the superclass, so the standard getCause does not
   * return this value.
   */
  public Throwable getRootCause() {
    return mRootCause;
  }

  //-------------------------------------
  /** Creates an exception without a detail message. */

  public DataModelException() {
  }

  //-------------------------------------
  /** Creates an exception with the given detail message.
      @param   pMessage   the exception's detailed message  */

  public DataModelException(String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  /** Constructor with a Throwable as parameter. This
      call is provided for when you are throwing an exception, but have caught a Throwable
      instead of an Exception.
  **/
  public DataModelException(Throwable pRootCause){
    // No detail message is set here, so getMessage returns null and toString prints the class
    // name, a colon and the cause.
    mRootCause = pRootCause;
  }

  //-------------------------------------
  /** Constructor with a Throwable and a detailed message as parameters. See the
      java.lang.Exception documentation as well.
      @param pMessage the exception's detailed message.
  **/
  public DataModelException(String pMessage, Throwable pRootCause){
    super(pMessage);
    mRootCause = pRootCause;
  }

  public DataModelException(String pMessage,
			    Object pParam0) {
    // Each argument becomes a string before formatting, so a null prints as null and numbers keep
    // their plain form. For pattern "row {0} missing" and 1234 the message is "row 1234 missing",
    // not the grouped "row 1,234 missing" that MessageFormat gives an Integer in a grouping
    // locale. MessageFormat treats an apostrophe as a quote character, so a literal one in the
    // pattern must be doubled.
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + ""}));
  }

  public DataModelException(String pMessage, Throwable pThrowable,
			    Object pParam0) {
    // Formats exactly as the one-argument form, then chains to the message-and-cause constructor,
    // which stores pThrowable as the root cause.
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + ""}),
	 pThrowable);
  }

  public DataModelException(String pMessage,
			    Object pParam0, Object pParam1) {
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + "", pParam1 + ""}));
  }

  public DataModelException(String pMessage, Throwable pThrowable, 
			    Object pParam0, Object pParam1) {
    this(MessageFormat.format(pMessage,
			      new Object[] {pParam0 + "", pParam1 + ""}),
	 pThrowable);
  }

  public DataModelException(String pMessage,
			    Object pParam0, Object pParam1, Object pParam2) {
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + ""}));
  }

  public DataModelException(String pMessage, Throwable pThrowable, 
			    Object pParam0, Object pParam1, Object pParam2) {
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + ""}), pThrowable);
  }

  public DataModelException(String pMessage,
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3) {
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + ""}));
  }

  public DataModelException(String pMessage, Throwable pThrowable, 
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3) {
    this(MessageFormat.format(pMessage,
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + ""}),
	 pThrowable);
  }

  /**
   * Placeholders {0} upward map to pParam0 onward, and MessageFormat leaves any placeholder with
   * no matching argument in the text as written.
   */
  public DataModelException(String pMessage,
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3, Object pParam4) {
    this(MessageFormat.format(pMessage,
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + "",
					    pParam4 + ""}));
  }

  public DataModelException(String pMessage,
			    Throwable pThrowable, 
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3, Object pParam4) {
    this(MessageFormat.format(pMessage, 
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + "",
					    pParam4 + ""}),
	 pThrowable);
  }

  public DataModelException(String pMessage,
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3, Object pParam4, Object pParam5) {
    this(MessageFormat.format(pMessage,
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + "",
					    pParam4 + "", pParam5 + ""}));
  }

  public DataModelException(String pMessage,
			    Throwable pThrowable, 
			    Object pParam0, Object pParam1, Object pParam2,
			    Object pParam3, Object pParam4, Object pParam5) {
    this(MessageFormat.format(pMessage,
			      new Object[] {pParam0 + "", pParam1 + "",
					    pParam2 + "", pParam3 + "",
					    pParam4 + "", pParam5 + ""}),
	 pThrowable);
  }

  //-------------------------------------------
  // @exclude
  public String toString() {
    // For message "load failed" and an IOException "disk", the result is
    // "atg.datamodel.DataModelException: load failed: java.io.IOException: disk".
    if(mRootCause == null){
      return super.toString();
    }
      
    return super.toString() + ": " + mRootCause.toString();
  }

}

//-----------------------------------------------------------------------------------------------
