package atg.install;

/**
 A servlet mapping information
 */

public class ServletMappingDefinition {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/ServletMappingDefinition.java#2 $$Change: 651448 $";

  /**
   * Holds one servlet-name and url-pattern pair.
   */
  String mServletName;
  String mUrlPattern;

  /**
   * Both fields stay null until set through the setters.
   */
  public ServletMappingDefinition () {
  }
  
  public ServletMappingDefinition (String pServletName, String pUrlPattern) {
    // Values are stored as given, with no checks; null is allowed.
    mServletName = pServletName;
    mUrlPattern = pUrlPattern;
  }

  /**
     Set servlet name
     @param pServletName the servlet name
   */
  public void setServletName (String pServletName) {
    mServletName = pServletName;
  }
  /**
     Get servlet name
     @return the servlet name
   */
  public String getServletName () {
    return mServletName;
  }
  /**
     Set url-pattern
     @param pUrlPattern the url-pattern
   */
  public void setUrlPattern (String pUrlPattern) {
    mUrlPattern = pUrlPattern;
  }
  /**
     Get url-pattern
     @return the url-pattern
   */
  public String getUrlPattern () {
    return mUrlPattern;
  }
}
