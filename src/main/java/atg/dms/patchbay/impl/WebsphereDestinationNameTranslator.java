package atg.dms.patchbay.impl;

import atg.dms.patchbay.DestinationNameTranslator;

/**
 * 
 * The WebsphereDestinationNameTranslator implements DestinationNameTranslator in a way that
 * translates names to Websphere destinations.
 * 
 */
public class WebsphereDestinationNameTranslator extends DestinationNameTranslator
{
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/impl/WebsphereDestinationNameTranslator.java#2 $$Change: 651448 $";

  /**
   *
   * This translator maps patchbay: destinations into jms/ destinations
   * 
   */
  public String translate(String pName)
  {
    String name = pName;
    if (name.startsWith("patchbay:/")) {
      // Index 9 keeps the slash, so "patchbay:/a/b" becomes "jms/a/b". Other names pass through
      // unchanged.
      name = name.substring(9);
      name = "jms" + name;
    }
    return name;
  }
}
