package atg.jndi.url.dynamo;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * A NameParser that only handles non-composite names.
 *
 */

public class FlatNameParser implements NameParser {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/dynamo/FlatNameParser.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Statics
    //---------------------------------------------------------------------

    static Properties sSyntax = createSyntax();

    /**
     * A single shared parser; it is stateless apart from the static syntax.
     */
    static NameParser sNameParser = new FlatNameParser();

    //---------------------------------------------------------------------
    // Class Methods
    //---------------------------------------------------------------------

    /** 
     * Create our name syntax.
     * @return The properties used for names by this parser.
     */
    static Properties createSyntax() {
        Properties ret = new Properties();

        // A flat direction makes the whole string one component, so no separator is parsed. "a/b"
        // stays a single component.
        ret.put("jndi.syntax.direction", "flat");
        // Comparisons between parsed names are case-sensitive.
        ret.put("jndi.syntax.ignorecase", "false");

        return ret;
    }

    //---------------------------------------------------------------------
    // Other Instance Methods
    //---------------------------------------------------------------------

    /** 
     * Parse a name into a Name.
     * @param pName The name to parse.
     * @return The parsed name.
     */
    public Name parse(String pName) throws NamingException {
        // Every parsed name shares the one static syntax table.
        return new CompoundName(pName, sSyntax);
    }

    //---------------------------------------------------------------------

    /**
     * Get a name parser.
     */
    public static NameParser getNameParser() {
        return sNameParser;
    }

    //---------------------------------------------------------------------

}  // end of class
