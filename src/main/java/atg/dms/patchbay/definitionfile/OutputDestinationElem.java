/*
 * Holds, as strings, one destination an output port sends to: the provider, the destination name
 * and type, and the priority and delivery mode for messages sent there. No value is parsed or
 * checked in this class.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a destination an output port sends to.
 */
public class OutputDestinationElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/OutputDestinationElem.java#1 $";

  String mProviderName;
  public String getProviderName() { return mProviderName; }
  public void setProviderName(String pProviderName) { mProviderName = pProviderName; }

  String mDestinationName;
  public String getDestinationName() { return mDestinationName; }
  public void setDestinationName(String pDestinationName) { mDestinationName = pDestinationName; }

  String mDestinationType;
  public String getDestinationType() { return mDestinationType; }
  public void setDestinationType(String pDestinationType) { mDestinationType = pDestinationType; }

  /**
   * Kept as text, not a number; this class does not check it against the JMS priority range of 0
   * to 9.
   */
  String mPriority;
  public String getPriority() { return mPriority; }
  public void setPriority(String pPriority) { mPriority = pPriority; }

  /**
   * Also text, not the int constant JMS uses for persistent or non-persistent delivery.
   */
  String mDeliveryMode;
  public String getDeliveryMode() { return mDeliveryMode; }
  public void setDeliveryMode(String pDeliveryMode) { mDeliveryMode = pDeliveryMode; }
}
