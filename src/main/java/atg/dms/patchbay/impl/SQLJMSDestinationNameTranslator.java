package atg.dms.patchbay.impl;

import atg.dms.patchbay.DestinationNameTranslator;

/**
 * 
 * The SQLJMSDestinationNameTranslator implements DestinationNameTranslator in a way that
 * translates names to SQLJMS destinations.
 * 
 */
public class SQLJMSDestinationNameTranslator extends DestinationNameTranslator
{
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/impl/SQLJMSDestinationNameTranslator.java#2 $$Change: 651448 $";

  /**
   *
   * This translator maps patchbay: destinations into sqldms destinations
   * 
   */
  public String translate(String pName)
  {
    String name = pName;
    if (name.startsWith("patchbay:/")) {
      // Index 8 keeps ":/", so "patchbay:/a/b" becomes "sqldms:/a/b". Names without the prefix
      // pass through unchanged.
      name = name.substring(8);
      name = "sqldms" + name;
    }
    return name;
  }
}
