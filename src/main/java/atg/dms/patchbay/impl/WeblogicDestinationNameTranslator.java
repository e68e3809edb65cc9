package atg.dms.patchbay.impl;

import atg.dms.patchbay.DestinationNameTranslator;

/**
 * 
 * The WeblogicDestinationNameTranslator implements DestinationNameTranslator in a way that
 * translates names to Weblogic destinations.
 * 
 */
public class WeblogicDestinationNameTranslator extends DestinationNameTranslator
{
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/impl/WeblogicDestinationNameTranslator.java#2 $$Change: 651448 $";

  /**
   *
   * This translator maps patchbay: destinations into dot-separated
   * Weblogic destination names
   * 
   */
  public String translate(String pName)
  {
    String name = pName;
    if (name.startsWith("patchbay:/")) {
      // Drops the whole ten-character prefix, then dots replace slashes: "patchbay:/a/b" becomes
      // "a.b".
      name = name.substring(10);
      name = name.replace('/', '.');
    }
    // Prints every call to standard output, including names left unchanged.
    System.out.println(">>> translated "+pName+" to "+name);
    return name;
  }
}
