package atg.repository.migration;

/**
 * A migration message as shown on the admin page. The type picks the label and row colour. The key
 * is looked up in the resource bundle and filled with the parameters by MessageFormat.
 */
public class Message {

  // ---------------------------------------------------------------------------
  // Fields

  /**  Class version string. */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/Message.java#2 $$Change: 651448 $";

  /**
   * The admin page recognises only 1, 2 and 3. Any other type is shown with an empty label cell.
   */
  static int MESSAGE_TYPE_INFO = 1;
  static int MESSAGE_TYPE_WARNING = 2;
  static int MESSAGE_TYPE_ERROR = 3;

  // ---------------------------------------------------------------------------
  // Properties

  /** The message type. */
  private int mType;

  /**
   * @return int the message type
   */
  int getType() {
    return mType;
  }

  /**
   * @param pType set the message type
   */
  void setType(int pType) {
    mType = pType;
  }
  
  /** The message key. */
  private String mKey = null;
  
  /**
   * @return String the message key
   */
  String getKey() {
    return mKey;
  }

  /**
   * @param pKey the message key
   */
  void setKey(String pKey) {
    mKey = pKey;
  }
  
  /** The parameters for the message. */
  private Object[] mParameters = null;

  /**
   * @return array of message parameters
   */
  Object[] getParameters() {
    return mParameters;
  }

  /**
   * @param pParameters set the message parameters
   */
  void setParameters(Object[] pParameters) {
    mParameters = pParameters;
  }  

  // ---------------------------------------------------------
  // Constructor
  
  /**
   * Constructor
   * @param pType the message type
   * @param pKey the message key
   * @param pParameters the message parameters
   */
  Message(int pType, String pKey, Object[] pParameters) {
    mType = pType;
    mKey = pKey;
    mParameters = pParameters;
  }
}
