package atg.xml.tools.apache;

import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * @beaninfo description: XMLToDOMParser implementation supports Apache XML
 *           parser components.
 **/
public class ApacheXMLToDOMParser
  extends atg.xml.tools.XMLToDOMParserImpl
{
  //---------------------------------------------------------------------------
  // constructor

  /**
   * Creates a new XMLToDOMParser that uses the Apache XML Parser implementation.
   *
   * @param pFeatures the parser features used to construct a new parser.
   */
  public ApacheXMLToDOMParser(Properties pFeatures)
  {
    // pFeatures goes straight to the superclass; ApacheXMLToolsFactory passes null here when it
    // only wants a document builder.
    super(pFeatures);
  }

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/apache/ApacheXMLToDOMParser.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Constant <b>"atg.xml.parsers.DocumentBuilderFactory"</b> names an
   * ATG parser property that is no longer supported; an error is logged
   * when it is set.
   */
  public static final String ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY
    = "atg.xml.parsers.DocumentBuilderFactory";

  //---------------------------------------------------------------------------
  /**
   * This method constructs the Document Builder factory used to create the
   * Document Builder parsing object.  This implementation uses the Apache
   * DocumentBuilderFactory implementation to do the work.  If the ATG parser
   * property <b>atg.xml.parsers.DocumentBuilderFactory</b> is set, an error
   * is logged, since it is no longer supported.
   **/
  public DocumentBuilderFactory newDocumentBuilderFactoryInstance()
  {
        // The property is only checked and reported. Its value is never read, and the bundled
        // Xerces factory below is returned whether or not it is set.
        if (DynamoEnv.getProperty(ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY)!= null) {
          Nucleus.getGlobalNucleus().logError("Property " + ATG_DOCUMENT_BUILDER_FACTORY_PROPERTY + " is no longer supported.");
        }

    // A new factory on every call, chosen regardless of the
    // javax.xml.parsers.DocumentBuilderFactory system property.
    return new atg.apache.xerces.jaxp.DocumentBuilderFactoryImpl();
  }
}
