/*
 * Holds the three pseudo-attribute values of an XML declaration, fixed once the constructor has
 * run, and rebuilds the declaration text from them; XMLDeclarationParser creates one from what it
 * finds.
 */
package atg.xml.service;

/**
 * The values of an XML declaration (&lt;?xml version="..." encoding="..."
 * standalone="..."?&gt;); each is null if not declared.
 */
public class XMLDeclaration
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/service/XMLDeclaration.java#2 $$Change: 651448 $";

  String mXMLVersion;
  String mXMLEncoding;
  String mXMLStandalone;

  public XMLDeclaration(String pVersion, String pEncoding, String pStandalone)
  {
    mXMLVersion = pVersion;
    mXMLEncoding = pEncoding;
    mXMLStandalone = pStandalone;
  }

  public String getXMLVersion() { return mXMLVersion; }
  public String getXMLEncoding() { return mXMLEncoding; }
  public String getXMLStandalone() { return mXMLStandalone; }

  public String toString()
  {
    // Version is written even when null, while encoding and standalone appear only when non-null;
    // for example, version 1.0 with encoding UTF-8 and no standalone gives <?xml version="1.0"
    // encoding="UTF-8"?>.
    return "<?xml version=\"" + mXMLVersion + "\"" +
      ((mXMLEncoding == null) ? "" : " encoding=\"" + mXMLEncoding + "\"") +
      ((mXMLStandalone == null) ? "" : " standalone=\"" + mXMLStandalone + "\"") + "?>";
  }
}
