/*
 * Wraps one Xerces DOMParser as a JAXP DocumentBuilder. The constructor copies the factory's
 * switches onto the parser first, then the factory's feature table, then its attribute table, so a
 * later setting overrides an earlier one with the same name. Parsing hands the parser's document
 * to the caller and releases the parser's reference to it; the query methods read the parser's
 * current features back.
 */
package atg.apache.xerces.jaxp;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.SecurityManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The DocumentBuilder of {@link DocumentBuilderFactoryImpl}: a JAXP
 * DocumentBuilder over the served Xerces DOMParser, configured from
 * the factory's settings, features and attributes.
 */
public class DocumentBuilderImpl
    extends DocumentBuilder
{
    static final String NAMESPACES = "http://xml.org/sax/features/namespaces";
    static final String VALIDATION = "http://xml.org/sax/features/validation";
    static final String INCLUDE_IGNORABLE_WHITESPACE =
        "http://apache.org/xml/features/dom/include-ignorable-whitespace";
    static final String CREATE_ENTITY_REF_NODES =
        "http://apache.org/xml/features/dom/create-entity-ref-nodes";
    static final String INCLUDE_COMMENTS = "http://apache.org/xml/features/include-comments";
    static final String CREATE_CDATA_NODES = "http://apache.org/xml/features/create-cdata-nodes";
    static final String SECURITY_MANAGER = "http://apache.org/xml/properties/security-manager";

    /** The parser that does the work */
    private final DOMParser domParser;

    //-------------------------------------
    /**
     * Creates a builder with the factory's settings; each attribute with
     * a Boolean value is set as a parser feature, any other as a property.
     */
    DocumentBuilderImpl(DocumentBuilderFactoryImpl dbf, Hashtable dbfAttrs)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        domParser = new DOMParser();
        domParser.setFeature(VALIDATION, dbf.isValidating());
        domParser.setFeature(NAMESPACES, dbf.isNamespaceAware());
        // Several factory switches are stated in the opposite sense to the Xerces features, hence
        // the negation: ignoring element content whitespace set to true turns this feature off.
        domParser.setFeature(INCLUDE_IGNORABLE_WHITESPACE, !dbf.isIgnoringElementContentWhitespace());
        domParser.setFeature(CREATE_ENTITY_REF_NODES, !dbf.isExpandEntityReferences());
        domParser.setFeature(INCLUDE_COMMENTS, !dbf.isIgnoringComments());
        domParser.setFeature(CREATE_CDATA_NODES, !dbf.isCoalescing());

        Hashtable features = dbf.getFeatures();
        if (features != null) {
            for (Enumeration e = features.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // Every value in the factory's feature table must be a Boolean; any other value
                // fails the cast here.
                boolean value = ((Boolean) features.get(name)).booleanValue();
                // Secure processing is not passed to the parser as a feature: when true it
                // installs a Xerces SecurityManager as a property, and when false nothing is set.
                if (XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
                    if (value) {
                        domParser.setProperty(SECURITY_MANAGER, new SecurityManager());
                    }
                }
                else {
                    domParser.setFeature(name, value);
                }
            }
        }

        if (dbfAttrs != null) {
            for (Enumeration e = dbfAttrs.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                Object value = dbfAttrs.get(name);
                // Boolean attribute values are treated as parser features; any other value,
                // including null, is passed to setProperty.
                if (value instanceof Boolean) {
                    domParser.setFeature(name, ((Boolean) value).booleanValue());
                }
                else {
                    domParser.setProperty(name, value);
                }
            }
        }
    }

    //-------------------------------------
    public Document newDocument()
    {
        // Builds an empty Xerces document not connected to the parser.
        return new DocumentImpl();
    }

    public DOMImplementation getDOMImplementation()
    {
        return DOMImplementationImpl.getDOMImplementation();
    }

    public Document parse(InputSource is)
        throws SAXException, IOException
    {
        // A null source is rejected here before reaching the parser.
        if (is == null) {
            throw new IllegalArgumentException("InputSource cannot be null");
        }
        domParser.parse(is);
        Document doc = domParser.getDocument();
        // Releases the parser's hold on the returned document so it isn't kept alive through the
        // parser after this call.
        domParser.dropDocumentReferences();
        return doc;
    }

    public boolean isNamespaceAware()
    {
        return getParserFeature(NAMESPACES);
    }

    public boolean isValidating()
    {
        return getParserFeature(VALIDATION);
    }

    public void setEntityResolver(EntityResolver er)
    {
        domParser.setEntityResolver(er);
    }

    public void setErrorHandler(ErrorHandler eh)
    {
        domParser.setErrorHandler(eh);
    }

    //-------------------------------------
    /**
     * Sets a feature of the underlying parser.
     */
    public void setFeature(String name, boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        domParser.setFeature(name, value);
    }

    /**
     * Returns the underlying parser.
     */
    DOMParser getDOMParser()
    {
        return domParser;
    }

    private boolean getParserFeature(String name)
    {
        try {
            // Reads the live parser setting, so it reflects any later setFeature call as well as
            // the constructor's settings.
            return domParser.getFeature(name);
        }
        catch (SAXException e) {
            // A feature the parser doesn't recognize or support reads as false instead of
            // throwing.
            return false;
        }
    }

} // class DocumentBuilderImpl
