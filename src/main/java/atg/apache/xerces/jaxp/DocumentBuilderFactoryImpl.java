package atg.apache.xerces.jaxp;

import org.apache.xerces.parsers.DOMParser;

import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of JAXP DocumentBuilderFactory.
 */
public class DocumentBuilderFactoryImpl
    extends DocumentBuilderFactory
{

    //
    // Data
    //

     /** Attributes. */
    private Hashtable attributes;

    /** Features set through the JAXP setFeature. */
    private Hashtable features;

    //
    // DocumentBuilderFactory methods
    //


    /**
     * Creates a new instance of a {@link DocumentBuilder}
     * using the currently configured parameters.
     *
     * @exception ParserConfigurationException if a DocumentBuilder
     *            cannot be created which satisfies the configuration requested.
     *
     * @see atg.apache.xerces.jaxp.DocumentBuilderImpl
     */
    public DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException
    {
        try
        {
            // The builder gets the live attributes table, which is still null if no attribute was
            // ever set.
            return new DocumentBuilderImpl(this, attributes);
        }
        catch (SAXException se)
        {
            // Handles both SAXNotSupportedException, SAXNotRecognizedException
            throw new ParserConfigurationException(se.getMessage());
        }
	}


    /**
     * Allows the user to set specific attributes on the underlying
     * implementation.
     *
     * @param name The name of the attribute.
     * @param value The value of the attribute.
     * @exception IllegalArgumentException thrown if the underlying
     *            implementation doesn't recognize the attribute.
     */
    public void setAttribute(String name, Object value)
        throws IllegalArgumentException
    {
        // NOTE: Shortcut for resetting an attribute value.
        if (value == null) {
            // A null value removes the attribute instead of storing it, because Hashtable rejects
            // null values.
            if (attributes != null) {
                attributes.remove(name);
            }
            return;
        }

        // Create attributes table as necessary
        if (attributes == null) {
            attributes = new Hashtable();
        }
        // The value is stored before the trial build so that the test parser is configured with
        // it.
        attributes.put(name, value);

        // Try a parser instance with the given attributes
        // to test whether this attribute is recognized or
        // not. The value might not be appropriate, but that
        // is a different story.
        try {
            // This instance is thrown away; it only checks that the parser accepts the attribute
            // name.
            new DocumentBuilderImpl(this, attributes);
        }
        catch (Exception e) {
            // Roll back so a rejected attribute never reaches later builders. Any exception, not
            // only SAX ones, becomes an IllegalArgumentException.
            attributes.remove(name);
            throw new IllegalArgumentException(e.getMessage());
        }

    } // setAttribute(String,Object)


    /**
     * Allows the user to retrieve specific attributes on the underlying
     * implementation.
     * @param name The name of the attribute.
     * @return value The value of the attribute.
     * @exception IllegalArgumentException thrown if the underlying
     *            implementation doesn't recognize the attribute.
     */
    public Object getAttribute(String name)
        throws IllegalArgumentException
    {
        // If there's an explicit value, return that.
        if (attributes != null) {
            // An explicitly set value takes precedence over the parser's default.
            Object value = attributes.get(name);
            if (value != null) {
                return value;
            }
        }

        // Use a temporary parser instance to get the default.
        DOMParser parser = null;
        try {
            parser = new DocumentBuilderImpl(this, attributes).getDOMParser();
            // The name is tried as a parser property first.
            return parser.getProperty(name);
        }
        catch (SAXException se) {
            try {
                // If that fails, it is read as a feature and boxed to Boolean.
                return parser.getFeature(name) ? Boolean.TRUE : Boolean.FALSE;
            }
            catch (SAXException se2) {
                // The message comes from the property failure, not the feature one.
                throw new IllegalArgumentException(se.getMessage());
            }
        }

    } // getAttribute(String):Object


    /**
     * Sets a feature of the DocumentBuilders this factory creates.
     * The secure-processing feature is always accepted; any other
     * feature is tried on a parser instance first.
     *
     * @param name The feature name.
     * @param value The feature state.
     * @exception ParserConfigurationException if the parser does not
     *            support the feature.
     */
    public void setFeature(String name, boolean value)
        throws ParserConfigurationException
    {
        if (name == null) {
            throw new NullPointerException();
        }
        if (features == null) {
            features = new Hashtable();
        }
        Object old = features.put(name, value ? Boolean.TRUE : Boolean.FALSE);
        if (XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
            return;
        }
        try {
            new DocumentBuilderImpl(this, attributes);
        }
        catch (SAXException e) {
            if (old == null) {
                features.remove(name);
            }
            else {
                features.put(name, old);
            }
            throw new ParserConfigurationException(e.getMessage());
        }
    } // setFeature(String,boolean)


    /**
     * Returns the state of a feature: the value set on this factory,
     * else the parser's default.
     *
     * @param name The feature name.
     * @exception ParserConfigurationException if the parser does not
     *            recognize the feature.
     */
    public boolean getFeature(String name)
        throws ParserConfigurationException
    {
        if (features != null) {
            Boolean value = (Boolean) features.get(name);
            if (value != null) {
                return value.booleanValue();
            }
        }
        if (XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
            return false;
        }
        try {
            return new DocumentBuilderImpl(this, attributes).getDOMParser().getFeature(name);
        }
        catch (SAXException e) {
            throw new ParserConfigurationException(e.getMessage());
        }
    } // getFeature(String):boolean


    /**
     * Returns the features set through setFeature, or null.
     */
    Hashtable getFeatures()
    {
        return features;
    }

} // class DocumentBuilderFactoryImpl
