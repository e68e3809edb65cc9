/*
 * Pairs a class with a set of property names so that a filter can ask whether a property belongs
 * to that class's view. Setting the class name loads the class at once. Setting the property names
 * rebuilds the lookup map, and until that setter runs containsProperty answers false.
 */
package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationPropertiesView
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationPropertiesView.java#2 $$Change: 651448 $";

  private String mClassName = null;
  
  public String getClassName() {
    return mClassName;
  }

  public void setClassName(String pClassName) {
    mClassName = pClassName;

    if (mClassName != null) {
      try {
        // If the class can't be found the error is logged and the class object loaded by an
        // earlier call stays as it was.
        mClassObject = Class.forName(mClassName);
      } catch (ClassNotFoundException e) {
        if (isLoggingError()) logError("Failed to get class for class name: " + mClassName);
      }
    }
  }

  private Class mClassObject = null;

  public Class<?> getClassObject() {
    return mClassObject;
  }
  
  private String[] mPropertyNames = null;

  public String[] getPropertyNames() {
    return mPropertyNames;
  }

  public void setPropertyNames(String[] pPropertyNames) {
    mPropertyNames = pPropertyNames;
    // Each call replaces the map, so names from an earlier call are dropped; values are stored as
    // null because only the keys are consulted.
    mProperties = new HashMap<String, Object>();
    for (String propertyName : mPropertyNames) {
      mProperties.put(propertyName, null);
    }
  }

  private Map<String, Object> mProperties = null;

  public boolean containsProperty(String pPropertyName) {
    if (mProperties != null) {
      return mProperties.containsKey(pPropertyName);
    } 
    else {
      return false;
    }
  }

}
