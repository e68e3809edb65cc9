package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a Nucleus component that sends messages, with its output ports.
 */
public class MessageSourceElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/MessageSourceElem.java#1 $";

  String mNucleusName;
  public String getNucleusName() { return mNucleusName; }
  public void setNucleusName(String pNucleusName) { mNucleusName = pNucleusName; }

  OutputPortElem[] mOutputPorts;
  public OutputPortElem[] getOutputPorts() { return mOutputPorts; }
  public void setOutputPorts(OutputPortElem[] pOutputPorts) { mOutputPorts = pOutputPorts; }
}
