package atg.repository.seo;

import atg.servlet.DynamoHttpServletRequest;

/**
 * The default implementation of the UrlTemplateMapper.
 */
public class UrlTemplateMapperImpl
  extends atg.nucleus.GenericService
  implements UrlTemplateMapper
{
  //-------------------------------------
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UrlTemplateMapperImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Public properties
  //-------------------------------------
  public UrlTemplate[] mTemplates;

  public UrlTemplate[] getTemplates() { return mTemplates; }
  public void setTemplates(UrlTemplate[] pTemplates) {  
    mTemplates = pTemplates; 
    if (isLoggingDebug())
      logDebug("Set up with <" + pTemplates.length + "> templates");
  }


  public UrlTemplate mDefaultTemplate;

  public UrlTemplate getDefaultTemplate() { return mDefaultTemplate; }
  public void setDefaultTemplate(UrlTemplate pDefaultTemplate) {  
    mDefaultTemplate = pDefaultTemplate; 
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * Determines the template to use for a given HttpServletRequest.
   *
   * @param pRequest a currently executing HttpServletRequest
   *
   * @return the template to use for the request
   */
  public UrlTemplate getUrlTemplate(DynamoHttpServletRequest pRequest) {
    UrlTemplate[] templates = null;
    UrlTemplate template = null;

    // first check the templates
    templates = getTemplates();
    if (templates != null) {
      // Array order is priority: the first template whose isSupported accepts the request wins, so
      // more specific templates belong earlier.
      for (int i=0; i<templates.length; i++) {
        if (isLoggingDebug())
            logDebug("Checking template:" + 
              templates[i]);
        if (templates[i].isSupported(pRequest)) {
          template = templates[i];
          break;
        }
      }
    }

    // if no template has been found use the default
    if (template == null) {
      // Used when no templates are set or none accepts the request. The result is null if no
      // default is configured either.
      template = getDefaultTemplate();
      if (isLoggingDebug() && (template != null))
        logDebug("Using default template.");
    }

    if (isLoggingDebug())
        logDebug("Returning with template:" +
          template);
      
    return template;
  }

}  // end of UrlTemplateMapperImpl class
