package atg.dms.patchbay;

/**
 * Maps the provider-neutral destination names of the DMS configuration
 * file (patchbay:/a/b) to the names a JMS provider knows. The base class
 * keeps names as they are.
 */
public class DestinationNameTranslator
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/DestinationNameTranslator.java#1 $";

  public String translate(String pName) {
    return pName;
  }
}
