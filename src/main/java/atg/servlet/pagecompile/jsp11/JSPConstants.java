package atg.servlet.pagecompile.jsp11;

import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Constants used in the JSP Page Compiler
 * 
 */
public interface JSPConstants
{
  /**
   * Interface fields are implicitly static and final. sResourceBundle is loaded once, when this
   * interface is initialized, in the locale given by LangLicense. A missing bundle makes getBundle
   * throw MissingResourceException.
   */
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/jsp11/JSPConstants.java#2 $$Change: 651448 $";

  // The localized resources used by the JSP page compiler.
  public static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.servlet.pagecompile.jsp11.JSPResources",
                             LangLicense.getLicensedDefault());

  /**
   * The prefix of the JSP temporary variables
   */
  public static final String JSP_TEMP_VAR_PREFIX = "_jspTemp";
  
  /**
   * The prefix of the JSP tag variables
   */
  public static final String JSP_TAG_VAR_PREFIX = "_jspTag";

  
  /**
   * Prefix for all JSP tag local variables used in TAG_MAN. 
   **/
  public final static String JSP_TAG_MAN_VAR_PREFIX = "_jspTAG_MAN_";
  
  /**
   * The prefix of the JSP name of the variables used to save and restore
   * bodies
   */
  public static final String JSP_PUSHED_BODY_VAR_PREFIX = "_jspPushedBody";

  
  /**
   * The name of a temporary variable used to hold a return value.
   */
  public static final String JSP_TEMP_RETURN_VAR = "_jspTempReturn";

  
  /**
   * The URI of the internal ATG JSP Taglib.
   */
  public static final String JSP_TAGLIB_URI =
    "/atg/servlet/pagecompile/taglib/standard/JspTags.tld";

  
  /**
   * Tag data key of the current variable environment
   */
  public static final String JSP_VAR_ENVIRONMENT_TAGDATA_KEY =
    "jspVarEnvironment";
  
  
  /**
   * Tag data key of the files included
   **/
  public static final String JSP_FILES_INCLUDED_KEY =
    "jspFilesIncluded";
          
  
  /**
   * Tag data key of the modification times of the files included
   **/
  public static final String JSP_FILE_MODIFICATION_TIMES_INCLUDED_KEY =
    "jspFilesIncludedModificationTimes";
  

  /**
   * Tag data key of the next included file ID
   */
  public static final String JSP_NEXT_INCLUDED_FILE_ID_KEY =
    "INCLUDED_FILE_ID";
  

  /**
   * A list of IDs of JSP included files in the current file
   */
  public static final String JSP_USED_INCLUDED_FILE_ID_LIST_KEY =
    "USED_INCLUDED_FILE_ID_LIST";

  // Names used inside JSP compiled servlets:
  // ----------------------------------------
  public static final String JSP_SOURCE_URIS_VARIABLE_NAME =
    "INCLUDED_SOURCE_URIS";
  
  /**
   * These names are written into generated servlet source. Each must stay a legal Java identifier,
   * and the "_jsp" or upper-case forms keep them apart from names a page declares.
   */
  public static final String JSP_SOURCE_URIS_METHOD_NAME =
    "_jspDynGetSourceURIs";
  
  public static final String JSP_GET_ENCODING_METHOD_NAME =
    "_jspGetEncoding";
  
  public static final String JSP_ENCODING_FIELD_NAME =
    "_JSP_ENCODING";
  
  public static final String JSP_SOURCE_MODIFIED_TIMES_VARIABLE_NAME =
    "INCLUDED_SOURCE_MODIFIED_TIMES";
  
  public static final String JSP_SUB_FILE_DATA_BASE_VAR_NAME =
    "_jspSubFileData";
}
