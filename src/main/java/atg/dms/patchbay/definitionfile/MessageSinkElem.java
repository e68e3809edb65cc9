package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a Nucleus component that receives messages, with its input ports.
 */
public class MessageSinkElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageSinkElem.java#1 $";

  String mNucleusName;
  public String getNucleusName() { return mNucleusName; }
  public void setNucleusName(String pNucleusName) { mNucleusName = pNucleusName; }

  InputPortElem[] mInputPorts;
  public InputPortElem[] getInputPorts() { return mInputPorts; }
  public void setInputPorts(InputPortElem[] pInputPorts) { mInputPorts = pInputPorts; }

  OutputPortElem[] mRedeliveryPorts;
  public OutputPortElem[] getRedeliveryPorts() { return mRedeliveryPorts; }
  public void setRedeliveryPorts(OutputPortElem[] pRedeliveryPorts) { mRedeliveryPorts = pRedeliveryPorts; }
}
