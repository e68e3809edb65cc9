package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for the whole DMS configuration file: the Patch Bay, the local JMS destinations and the message registry.
 */
public class DynamoMessageSystemElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/DynamoMessageSystemElem.java#1 $";

  PatchBayElem mPatchBay;
  public PatchBayElem getPatchBay() { return mPatchBay; }
  public void setPatchBay(PatchBayElem pPatchBay) { mPatchBay = pPatchBay; }

  LocalJmsElem mLocalJms;
  public LocalJmsElem getLocalJms() { return mLocalJms; }
  public void setLocalJms(LocalJmsElem pLocalJms) { mLocalJms = pLocalJms; }

  MessageRegistryElem mMessageRegistry;
  public MessageRegistryElem getMessageRegistry() { return mMessageRegistry; }
  public void setMessageRegistry(MessageRegistryElem pMessageRegistry) { mMessageRegistry = pMessageRegistry; }
}
