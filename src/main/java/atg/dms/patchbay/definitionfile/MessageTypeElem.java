/*
 * Pairs one JMS type string with the name of the class of the object its messages carry, plus a
 * context string, a display name and a description. Every value is a string stored as given, and
 * the class name is not loaded or checked here.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a JMS type and the class of the objects its messages carry.
 */
public class MessageTypeElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageTypeElem.java#1 $";

  String mJmsType;
  public String getJmsType() { return mJmsType; }
  public void setJmsType(String pJmsType) { mJmsType = pJmsType; }

  /**
   * Only a class name; nothing in this class resolves it to a Class.
   */
  String mMessageClass;
  public String getMessageClass() { return mMessageClass; }
  public void setMessageClass(String pMessageClass) { mMessageClass = pMessageClass; }

  String mMessageContext;
  public String getMessageContext() { return mMessageContext; }
  public void setMessageContext(String pMessageContext) { mMessageContext = pMessageContext; }

  /**
   * Display name and description are text only; no code in this class reads them.
   */
  String mDisplayName;
  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pDisplayName) { mDisplayName = pDisplayName; }

  String mDescription;
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
}
