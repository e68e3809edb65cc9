package atg.xml;

import atg.nucleus.GenericService;

/**
 * Stub service holding an XMLFile property, used for testing the xml
 * package.
 */

public class XMLFileTest extends GenericService
{
  //---------------------------------------------------------------------------
  // static variables
  //---------------------------------------------------------------------------

  //-----------------------------------------------------------------
  /**
   * The class Version string.
   */
  //-----------------------------------------------------------------

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLFileTest.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // XMLFileTest methods
  //---------------------------------------------------------------------------

  //-------------------------------------
  // property: XMLFile
  XMLFile mXMLFile;

  /**
   * Returns the XMLFile property.
   */
  public XMLFile getXMLFile() {
    // Returns the reference as stored, null included.
    return mXMLFile;
  }

  /**
   * Sets the XMLFile property.
   */
  public void setXMLFile(XMLFile pXMLFile) {
    // The reference is stored as given, null included. Nothing is parsed or validated here, and
    // doStartService does nothing, so the service only holds the value for inspection.
    this.mXMLFile = pXMLFile;
  }

  //---------------------------------------------------------------------------
  // Starting Service
  //---------------------------------------------------------------------------

  //-----------------------------------------------------------------
  /**
   * Start the service.  This is called by the nucleus
   * start service call and does nothing.
   */
  //-----------------------------------------------------------------

  @Override
  public void doStartService ()
  {
  }

}
