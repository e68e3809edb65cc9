package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for an output port and the destinations its messages go to.
 */
public class OutputPortElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/OutputPortElem.java#1 $";

  String mPortName;
  public String getPortName() { return mPortName; }
  public void setPortName(String pPortName) { mPortName = pPortName; }

  OutputDestinationElem[] mOutputDestinations;
  public OutputDestinationElem[] getOutputDestinations() { return mOutputDestinations; }
  public void setOutputDestinations(OutputDestinationElem[] pOutputDestinations) { mOutputDestinations = pOutputDestinations; }

  public OutputPortElem() {}

  public OutputPortElem(String pPortName, OutputDestinationElem[] pOutputDestinations)
  {
    mPortName = pPortName;
    mOutputDestinations = pOutputDestinations;
  }
}
