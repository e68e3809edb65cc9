/*
 * Describes one component that both receives and sends messages. It holds the component's name,
 * the input ports it receives on, the output ports it sends on, and a separate list of redelivery
 * ports. Each list is a plain array stored and returned by reference, with no checks.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a Nucleus component that both receives and sends messages.
 */
public class MessageFilterElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageFilterElem.java#1 $";

  String mNucleusName;
  public String getNucleusName() { return mNucleusName; }
  public void setNucleusName(String pNucleusName) { mNucleusName = pNucleusName; }

  InputPortElem[] mInputPorts;
  public InputPortElem[] getInputPorts() { return mInputPorts; }
  public void setInputPorts(InputPortElem[] pInputPorts) { mInputPorts = pInputPorts; }

  OutputPortElem[] mOutputPorts;
  public OutputPortElem[] getOutputPorts() { return mOutputPorts; }
  public void setOutputPorts(OutputPortElem[] pOutputPorts) { mOutputPorts = pOutputPorts; }

  /**
   * Redelivery ports use the same element type as output ports, so they are described the same
   * way.
   */
  OutputPortElem[] mRedeliveryPorts;
  public OutputPortElem[] getRedeliveryPorts() { return mRedeliveryPorts; }
  public void setRedeliveryPorts(OutputPortElem[] pRedeliveryPorts) { mRedeliveryPorts = pRedeliveryPorts; }
}
