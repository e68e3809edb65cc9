/*
 * Holds, as plain strings, one destination an input port receives from: the provider and
 * destination name, the destination type, and the subscription options (durable subscriber name,
 * message selector, no-local flag). Each value is a field with a getter and setter, and none is
 * parsed or checked here.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a destination an input port receives from.
 */
public class InputDestinationElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/InputDestinationElem.java#1 $";

  String mProviderName;
  public String getProviderName() { return mProviderName; }
  public void setProviderName(String pProviderName) { mProviderName = pProviderName; }

  String mDestinationName;
  public String getDestinationName() { return mDestinationName; }
  public void setDestinationName(String pDestinationName) { mDestinationName = pDestinationName; }

  String mDestinationType;
  public String getDestinationType() { return mDestinationType; }
  public void setDestinationType(String pDestinationType) { mDestinationType = pDestinationType; }

  String mDurableSubscriberName;
  public String getDurableSubscriberName() { return mDurableSubscriberName; }
  public void setDurableSubscriberName(String pDurableSubscriberName) { mDurableSubscriberName = pDurableSubscriberName; }

  String mMessageSelector;
  public String getMessageSelector() { return mMessageSelector; }
  public void setMessageSelector(String pMessageSelector) { mMessageSelector = pMessageSelector; }

  /**
   * Kept as a string, not a boolean; this class does not parse it.
   */
  String mNoLocal;
  public String getNoLocal() { return mNoLocal; }
  public void setNoLocal(String pNoLocal) { mNoLocal = pNoLocal; }
}
