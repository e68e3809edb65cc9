package atg.servlet.pagecompile.jsp12;

import atg.servlet.jsp.DynamoJspPageServlet;
import atg.servlet.pagecompile.CompiledServlet;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A set of constants used for the JSP 1.2 page compiler and includes resources for various
 * errors that can occur.
 *
 */
public interface Jsp12Constants {
    /**
     * The class version string.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp12/Jsp12Constants.java#2 $$Change: 651448 $";

    /**
     * Constant that refers to the standard tag library supplied with this page compilation module.
     */
    public final static String JSP_TAGLIB_URI = "/atg/servlet/pagecompile/taglib/standard/JspTags.tld";

    /**
     * Constant that indicates the required servlet interface that all compiled JSP pages are guaranteed to implement.
     * 
     * @beaninfo-attribute: propertyEditorClass=atg.droplet.editor.ClassPropertyEditorNoPreset
     * 
     */
    public final static Class smRequiredServletInterface = CompiledServlet.class;

    /**
     * Constant that specifies the default base class for all compiled JSP pages.
     * 
     * @beaninfo-attribute: propertyEditorClass=atg.droplet.editor.ClassPropertyEditorNoPreset
     * 
     */
    public final static Class smDefaultBaseClass = DynamoJspPageServlet.class;

    /**
     * Constant used as a sentinel index for the top file.
     */
    public final static int TOPFILE_SENTINEL_INDEX = -1;


    /** Constant that specifies the default content type of the response for JSP files. */
    public final static String JSP_DEFAULT_CONTENTTYPE = "text/html";

    /** Constant that indicates the default character encoding for JSP files. */
    public final static String JSP_DEFAULT_ENCODING = "ISO-8859-1";

    /**
     * The resource bundle for page compile exceptions.
     */
    static public ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.servlet.pagecompile.jsp12.Jsp12Resources", Locale.getDefault());

    /**
     * The localized error string for ACTION_CANNOT_TYPECONVERT_ATTRVAL.
     */
    static public final String ACTION_CANNOT_TYPECONVERT_ATTRVAL = sResourceBundle.getString("ACTION_CANNOT_TYPECONVERT_ATTRVAL");

    /**
     * The localized error string for ACTION_TAGLIB_EXCEPTION.
     */
    static public final String ACTION_TAGLIB_EXCEPTION = sResourceBundle.getString("ACTION_TAGLIB_EXCEPTION");

    /**
     * The localized error string for ACTION_MISSING_VARNAME_ATTR.
     */
    static public final String ACTION_MISSING_VARNAME_ATTR = sResourceBundle.getString("ACTION_MISSING_VARNAME_ATTR");

    /**
     * The localized error string for ACTION_INVALID_SCOPE.
     */
    static public final String ACTION_INVALID_SCOPE = sResourceBundle.getString("ACTION_INVALID_SCOPE");

    /**
     * The localized error string for ACTION_UNKNOWN_PREFIX.
     */
    static public final String ACTION_UNKNOWN_PREFIX = sResourceBundle.getString("ACTION_UNKNOWN_PREFIX");

    /**
     * The localized error string for ACTION_UNKNOWN_TAGNAME.
     */
    static public final String ACTION_UNKNOWN_TAGNAME = sResourceBundle.getString("ACTION_UNKNOWN_TAGNAME");

    /**
     * The localized error string for ACTION_REQUIRED_ATTR_MISSING.
     */
    static public final String ACTION_REQUIRED_ATTR_MISSING = sResourceBundle.getString("ACTION_REQUIRED_ATTR_MISSING");

    /**
     * The localized error string for ACTION_ATTR_NO_RUNTIME.
     */
    static public final String ACTION_ATTR_NO_RUNTIME = sResourceBundle.getString("ACTION_ATTR_NO_RUNTIME");

    /**
     * The localized error string for ACTION_INVALID_ATTRS.
     */
    static public final String ACTION_INVALID_ATTRS = sResourceBundle.getString("ACTION_INVALID_ATTRS");

    /**
     * The localized error string for ACTION_VARS_IN_TLD_AND_TEI.
     */
    static public final String ACTION_VARS_IN_TLD_AND_TEI = sResourceBundle.getString("ACTION_VARS_IN_TLD_AND_TEI");

    /**
     * The localized error string for ACTION_ATTR_TEI_VALIDATION_FAILED.
     */
    static public final String ACTION_ATTR_TEI_VALIDATION_FAILED = sResourceBundle.getString("ACTION_ATTR_TEI_VALIDATION_FAILED");

    /**
     * The localized error string for ACTION_TAGLIB_NOT_LOADED.
     */
    static public final String ACTION_TAGLIB_NOT_LOADED = sResourceBundle.getString("ACTION_TAGLIB_NOT_LOADED");

    /**
     * The localized error string for PAGEDIRECTIVE_LANGUAGE_NOT_JAVA.
     */
    static public final String PAGEDIRECTIVE_LANGUAGE_NOT_JAVA = sResourceBundle.getString("PAGEDIRECTIVE_LANGUAGE_NOT_JAVA");

    /**
     * The localized error string for PAGEDIRECTIVE_BASECLASS_NOT_FOUND.
     */
    static public final String PAGEDIRECTIVE_BASECLASS_NOT_FOUND = sResourceBundle.getString("PAGEDIRECTIVE_BASECLASS_NOT_FOUND");

    /**
     * The localized error string for PAGEDIRECTIVE_BASECLASS_NOT_HTTPJSPPAGE.
     */
    static public final String PAGEDIRECTIVE_BASECLASS_NOT_HTTPJSPPAGE = sResourceBundle.getString("PAGEDIRECTIVE_BASECLASS_NOT_HTTPJSPPAGE");

    /**
     * The localized error string for PAGEDIRECTIVE_BASECLASS_NOT_HTTPSERVLET.
     */
    static public final String PAGEDIRECTIVE_BASECLASS_NOT_HTTPSERVLET = sResourceBundle.getString("PAGEDIRECTIVE_BASECLASS_NOT_HTTPSERVLET");

    /**
     * The localized error string for PAGEDIRECTIVE_SESSION_BADVAL.
     */
    static public final String PAGEDIRECTIVE_SESSION_BADVAL = sResourceBundle.getString("PAGEDIRECTIVE_SESSION_BADVAL");

    /**
     * The localized error string for PAGEDIRECTIVE_BUFFER_AUTOFLUSH.
     */
    static public final String PAGEDIRECTIVE_BUFFER_AUTOFLUSH = sResourceBundle.getString("PAGEDIRECTIVE_BUFFER_AUTOFLUSH");

    /**
     * The localized error string for PAGEDIRECTIVE_BUFFER_BADVAL.
     */
    static public final String PAGEDIRECTIVE_BUFFER_BADVAL = sResourceBundle.getString("PAGEDIRECTIVE_BUFFER_BADVAL");

    /**
     * The localized error string for PAGEDIRECTIVE_AUTOFLUSH_BADVAL.
     */
    static public final String PAGEDIRECTIVE_AUTOFLUSH_BADVAL = sResourceBundle.getString("PAGEDIRECTIVE_AUTOFLUSH_BADVAL");

    /**
     * The localized error string for PAGEDIRECTIVE_ISTHREADSAFE_BADVAL.
     */
    static public final String PAGEDIRECTIVE_ISTHREADSAFE_BADVAL = sResourceBundle.getString("PAGEDIRECTIVE_ISTHREADSAFE_BADVAL");

    /**
     * The localized error string for PAGEDIRECTIVE_ISERRORPAGE_BADVAL.
     */
    static public final String PAGEDIRECTIVE_ISERRORPAGE_BADVAL = sResourceBundle.getString("PAGEDIRECTIVE_ISERRORPAGE_BADVAL");

    /**
     * The localized error string for PAGEDIRECTIVE_UNKNOWN_ATTR.
     */
    static public final String PAGEDIRECTIVE_UNKNOWN_ATTR = sResourceBundle.getString("PAGEDIRECTIVE_UNKNOWN_ATTR");

    /**
     * The localized error string for TAGLIBDIRECTIVE_BAD_ATTR.
     */
    static public final String TAGLIBDIRECTIVE_BAD_ATTR = sResourceBundle.getString("TAGLIBDIRECTIVE_BAD_ATTR");

    /**
     * The localized error string for TAGLIBDIRECTIVE_MISSING_ATTRS.
     */
    static public final String TAGLIBDIRECTIVE_MISSING_ATTRS = sResourceBundle.getString("TAGLIBDIRECTIVE_MISSING_ATTRS");

    /**
     * The localized error string for TAGLIBDIRECTIVE_REDEFINE_URI.
     */
    static public final String TAGLIBDIRECTIVE_REDEFINE_URI = sResourceBundle.getString("TAGLIBDIRECTIVE_REDEFINE_URI");

    /**
     * The localized error string for TAGLIBDIRECTIVE_EXCEPTION.
     */
    static public final String TAGLIBDIRECTIVE_EXCEPTION = sResourceBundle.getString("TAGLIBDIRECTIVE_EXCEPTION");

    /**
     * The localized error string for TAGLIB_VALIDATOR_FAILED.
     */
    static public final String TAGLIB_VALIDATOR_FAILED = sResourceBundle.getString("TAGLIB_VALIDATOR_FAILED");

    /**
     * The localized error string for UNEXPECTED_EXCEPTION.
     */
    static public final String UNEXPECTED_EXCEPTION = sResourceBundle.getString("UNEXPECTED_EXCEPTION");

    /**
     * The localized error string for SCRIPTLET_UNTERMINATED_COMMENT.
     */
    static public final String SCRIPTLET_UNTERMINATED_COMMENT = sResourceBundle.getString("SCRIPTLET_UNTERMINATED_COMMENT");

    /**
     * The localized error string for SCRIPTLET_UNTERMINATED_STRING.
     */
    static public final String SCRIPTLET_UNTERMINATED_STRING = sResourceBundle.getString("SCRIPTLET_UNTERMINATED_STRING");

    /**
     * The localized error string for SCRIPTLET_UNBAL_CHAR.
     */
    static public final String SCRIPTLET_UNBAL_CHAR = sResourceBundle.getString("SCRIPTLET_UNBAL_CHAR");

    /**
     * The localized error string for SCRIPTLET_MISMATCHED_TOKEN.
     */
    static public final String SCRIPTLET_MISMATCHED_TOKEN = sResourceBundle.getString("SCRIPTLET_MISMATCHED_TOKEN");

    /**
     * The localized string for NESTINGLOCATION_JSPROOT.
     */
    static public final String NESTINGLOCATION_JSPROOT = sResourceBundle.getString("NESTINGLOCATION_JSPROOT");

    /**
     * The localized string for NESTINGLOCATION_ENCLOSINGTAG.
     */
    static public final String NESTINGLOCATION_ENCLOSINGTAG = sResourceBundle.getString("NESTINGLOCATION_ENCLOSINGTAG");

    /**
     * The localized error string for SCRIPTLET_UNBAL_WITH_LOCATION.
     */
    static public final String SCRIPTLET_UNBAL_WITH_LOCATION = sResourceBundle.getString("SCRIPTLET_UNBAL_WITH_LOCATION");

    /**
     * The localized error string for SCRIPTLET_MISMATCHED_TOKEN_WITH_LOCATION.
     */
    static public final String SCRIPTLET_MISMATCHED_TOKEN_WITH_LOCATION = sResourceBundle.getString("SCRIPTLET_MISMATCHED_TOKEN_WITH_LOCATION");
}
