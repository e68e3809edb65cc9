package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for an input port and the destinations it receives from.
 */
public class InputPortElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/InputPortElem.java#1 $";

  String mPortName;
  public String getPortName() { return mPortName; }
  public void setPortName(String pPortName) { mPortName = pPortName; }

  InputDestinationElem[] mInputDestinations;
  public InputDestinationElem[] getInputDestinations() { return mInputDestinations; }
  public void setInputDestinations(InputDestinationElem[] pInputDestinations) { mInputDestinations = pInputDestinations; }
}
