package atg.repository.loader;

/**
 * Exception thrown by a ContentHandler when it has determined that 
 * the encoding set on the object is incorrect.  The Job can then set the
 * new encoding for the ContentHandler and re-process the data.
 * @beta
 */

public class EncodingChangedException extends RuntimeException {
  /**
   * Unchecked, so a catch of LoaderException in BaseJob.processOp does not intercept it.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/EncodingChangedException.java#2 $$Change: 651448 $";

  /**
   * This is null when the no-argument or message-only constructor is used, so getNewCharset can
   * return null.
   */
  String mNewCharset;

  /**
   * Public constructor.
   * Constructs EncodingChangedException with null as its message
   */
  public EncodingChangedException() { super(); } 
  
  /**
   * Public constructor.
   * Constructs EncodingChangedException with the specified message
   * @param pMessage - the error message 
   */
  public EncodingChangedException(String pMessage) { super(pMessage); } 
  /**
   * Public constructor.
   * Constructs EncodingChangedException with the specified message
   * @param pMessage - the error message
   * @param pNewCharset - the calculated encoding that the processor determined was better
   */
  public EncodingChangedException(String pMessage, String pNewCharset) {
    super(pMessage);
    mNewCharset = pNewCharset;    
  }
  
  /**
   * Gets the encoding the handler should use when re-processing its stream.
   */
  public String getNewCharset() { return mNewCharset; }

} // class
