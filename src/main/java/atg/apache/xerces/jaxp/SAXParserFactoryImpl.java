package atg.apache.xerces.jaxp;

/**
 * The JAXP SAXParserFactory under its relocated name: the served
 * Xerces factory, which does the work.
 */
public class SAXParserFactoryImpl
    extends org.apache.xerces.jaxp.SAXParserFactoryImpl
{
} // class SAXParserFactoryImpl
