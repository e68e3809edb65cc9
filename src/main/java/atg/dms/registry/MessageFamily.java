package atg.dms.registry;

/**
 * A named family of message types and of other families.
 */
public interface MessageFamily
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/registry/MessageFamily.java#1 $";

  public String getMessageFamilyName();
  public MessageType[] getMessageTypes();
  public MessageFamily[] getMessageFamilies();
}
