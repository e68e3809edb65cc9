package atg.repository.seo;

import atg.servlet.DynamoHttpServletRequest;

/**
 * This interface defines methods that should be implemented by
 * classes that wish to map HttpServletRequest objects to a single
 * UrlTemplate instance.
 */
public interface UrlTemplateMapper {
  //-------------------------------------
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UrlTemplateMapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Abstract methods
  //-------------------------------------
  
  /**
   * Determines the template to use for a given HttpServletRequest.
   *
   * @param pRequest a currently executing HttpServletRequest
   *
   * @return the template to use for the request
   */
  public UrlTemplate getUrlTemplate(DynamoHttpServletRequest pRequest);

}  // end of UrlTemplateMapper interface
