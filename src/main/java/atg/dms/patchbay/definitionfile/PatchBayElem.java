/*
 * Holds the four lists read from a patchbay element (providers, message sources, sinks and
 * filters), each an array set through its setter and returned as-is by its getter.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for the providers and the message sources, sinks and filters of the Patch Bay.
 */
public class PatchBayElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/PatchBayElem.java#1 $";

  /**
   * Stays null when nothing sets it; EditorModel.fillIn swaps each null list here for an empty
   * array before the editor walks these arrays with .length.
   */
  ProviderElem[] mProviders;
  public ProviderElem[] getProviders() { return mProviders; }
  public void setProviders(ProviderElem[] pProviders) { mProviders = pProviders; }

  MessageSourceElem[] mMessageSources;
  public MessageSourceElem[] getMessageSources() { return mMessageSources; }
  public void setMessageSources(MessageSourceElem[] pMessageSources) { mMessageSources = pMessageSources; }

  MessageSinkElem[] mMessageSinks;
  public MessageSinkElem[] getMessageSinks() { return mMessageSinks; }
  public void setMessageSinks(MessageSinkElem[] pMessageSinks) { mMessageSinks = pMessageSinks; }

  MessageFilterElem[] mMessageFilters;
  public MessageFilterElem[] getMessageFilters() { return mMessageFilters; }
  public void setMessageFilters(MessageFilterElem[] pMessageFilters) { mMessageFilters = pMessageFilters; }
}
