package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for the message families the Patch Bay knows.
 */
public class MessageRegistryElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageRegistryElem.java#1 $";

  MessageFamilyElem[] mMessageFamilies;
  public MessageFamilyElem[] getMessageFamilies() { return mMessageFamilies; }
  public void setMessageFamilies(MessageFamilyElem[] pMessageFamilies) { mMessageFamilies = pMessageFamilies; }
}
