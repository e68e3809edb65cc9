package atg.beans;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.annotation.SiteId;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 * SiteEventPropertyMapper is a subclass of BeanPropertyMapper,
 * which handles a bean property with the @SiteId annotation specially.
 * 
 * <p>
 * If the bean class has at least one @SiteId annotation,
 * this class allows to get the property with @SiteId annotation 
 * resolved to the site object by the SiteContextManager.
 * <P>
 *
 */
public class SiteEventPropertyMapper extends BeanPropertyMapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/SiteEventPropertyMapper.java#2 $$Change: 651448 $";

  //================================================================
  // static variables
  //================================================================

  private static final String SITE_CONTEXT_MANAGER_PATH = "/atg/multisite/SiteContextManager";

  static final String MY_RESOURCE_NAME = "atg.beans.Resources";

  /**
   * Loaded once when the class initializes, using the licensed default locale. A missing bundle
   * makes class initialization fail.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //================================================================
  // instance variables
  //================================================================
  
  /** A SiteContextManager component.  */
  private SiteContextManager mSiteContextManager = null;

  //================================================================
  // constructor
  //================================================================

  /**
   * Creates new SiteEventPropertyMapper for given class, 
   * using beaninfo or annotations.
   * @param pClass The class of beans to map over
   */
  public SiteEventPropertyMapper(Class pClass)
  {
    super(pClass);
  } 


  //================================================================
  // main method
  //================================================================
  
  /**
   * Returns the value of a bean property. <br/>
   *
   * @param pBean An Object
   * @param pPropertyName A property name
   * @exception PropertyNotFoundException if no readable properties were
   * found for the given property name
   * @return the value of the property
   */
  @Override
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    // Null beans and blank names are rejected before any introspection.
    if (pBean == null)
      throw new PropertyNotFoundException(ResourceUtils.getMsgResource("noPropertiesForNullObjects", 
                                                                       MY_RESOURCE_NAME, sResourceBundle));

    if (StringUtils.isBlank(pPropertyName))
      throw new PropertyNotFoundException(ResourceUtils.getMsgResource("noNullProperty", 
                                                                       MY_RESOURCE_NAME, sResourceBundle));
    try {
      // Only an exact-case match with the annotated property gets site resolution. Every other
      // name falls through to the plain lookup at the end.
      String anotationPropdertyName = getPropertyWithAnnotation(pBean, SiteId.class);
      if(anotationPropdertyName != null && anotationPropdertyName.equals(pPropertyName)) {
        // The annotated property must hold a String; any other type throws ClassCastException
        // here.
        String siteID = (String) super.getPropertyValue(pBean, pPropertyName);
        SiteContextManager contextManager = getSiteContextManager();
        try {
          // With no SiteContextManager this block does nothing and the method returns the raw site
          // ID from the plain lookup below.
          if (contextManager != null) {
            return contextManager.getSite(siteID);
          } 
        } catch (SiteContextException e) {
          // A blank ID is replaced only for the error message, so the message never shows an empty
          // value.
          if (StringUtils.isBlank(siteID)) {
            siteID = "(SiteID is null)";
          }        
          throw new PropertyNotFoundException(
                                              ResourceUtils.getMsgResource(
                                                                           "noSiteFound", 
                                                                           MY_RESOURCE_NAME, 
                                                                           sResourceBundle,
                                                                           new Object[] {siteID, pBean}));
        }
      }
    } catch (IntrospectionException e) {
      // The failure is reported as property-not-found; the IntrospectionException cause is not
      // attached.
      throw new PropertyNotFoundException(ResourceUtils.getMsgResource("cannotGetAnnotation", 
                                                                       MY_RESOURCE_NAME, sResourceBundle, pBean));
    }
    return super.getPropertyValue(pBean, pPropertyName);
  }
  
  /**
   * Returns the SiteContextManager component.  It will be resolved, if this
   * is the first time this method is invoked.
   * @return SiteContextManager component
   */
  protected SiteContextManager getSiteContextManager() {
    // Resolved lazily and without a lock, so concurrent first calls may each resolve it. A null
    // result is retried on the next call.
    if (mSiteContextManager == null) {
      mSiteContextManager = ((SiteContextManager) Nucleus.getGlobalNucleus()
                         .resolveName(SITE_CONTEXT_MANAGER_PATH));
    }
    return mSiteContextManager;
  }
  
}
