/*
 * Describes one message family as a name with nested families and message types. Because a family
 * may hold further families of its own type, families form a tree of any depth. Arrays are stored
 * and returned by reference, with no checks.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a named family of message types and families.
 */
public class MessageFamilyElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageFamilyElem.java#1 $";

  String mMessageFamilyName;
  public String getMessageFamilyName() { return mMessageFamilyName; }
  public void setMessageFamilyName(String pMessageFamilyName) { mMessageFamilyName = pMessageFamilyName; }

  MessageFamilyElem[] mMessageFamilies;
  public MessageFamilyElem[] getMessageFamilies() { return mMessageFamilies; }
  public void setMessageFamilies(MessageFamilyElem[] pMessageFamilies) { mMessageFamilies = pMessageFamilies; }

  /**
   * Types listed here belong directly to this family, beside any nested families in
   * mMessageFamilies.
   */
  MessageTypeElem[] mMessageTypes;
  public MessageTypeElem[] getMessageTypes() { return mMessageTypes; }
  public void setMessageTypes(MessageTypeElem[] pMessageTypes) { mMessageTypes = pMessageTypes; }
}
