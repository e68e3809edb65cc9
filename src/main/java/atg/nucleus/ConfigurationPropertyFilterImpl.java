/*
 * Decides whether a property is filtered by scanning a configured array of
 * ConfigurationPropertiesView entries. A property is filtered when some view's class is the bean's
 * class or a supertype of it, and that view lists the property name. A null bean or a null
 * property name always yields false.
 */
package atg.nucleus;

public class ConfigurationPropertyFilterImpl 
  extends GenericService
  implements ConfigurationPropertyFilter {
    
  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationPropertyFilterImpl.java#2 $$Change: 651448 $";

  private ConfigurationPropertiesView[] mConfigurationPropertiesViews = null;

  public ConfigurationPropertiesView[] getConfigurationPropertiesViews() {
    return mConfigurationPropertiesViews;
  }
  
  public void setConfigurationPropertiesViews(ConfigurationPropertiesView[] pConfigurationPropertiesViews) {
    mConfigurationPropertiesViews = pConfigurationPropertiesViews;
  }

  public ConfigurationPropertyFilterImpl() {
  }

  public boolean shouldFilterProperty(Object pBean, String pPropertyName) {

    if ((pBean != null) && (pPropertyName != null)) {
      // The first matching view returns true. For example, a view for java.util.Map that lists
      // "size" matches a HashMap bean asked about "size".
      for (ConfigurationPropertiesView configurationPropertiesView : mConfigurationPropertiesViews) {
        Class<?> classObject = configurationPropertiesView.getClassObject();
        // isAssignableFrom lets a view for a superclass or interface cover its subclasses; views
        // whose class failed to load are skipped.
        if ((classObject != null) && classObject.isAssignableFrom(pBean.getClass()) && configurationPropertiesView.containsProperty(pPropertyName)) {
          if (isLoggingDebug()) this.logDebug("Got a match to filter exception for class: " + pBean.getClass().getName() + " and property: " + pPropertyName); 
          return true;
        }
      }
        
      if (isLoggingDebug()) this.logDebug("Got a match to filter exception for class: " + pBean.getClass().getName() + " and property: " + pPropertyName);
    }

    return false;
  }
    
}
