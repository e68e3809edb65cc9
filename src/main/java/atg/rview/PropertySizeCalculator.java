/*
 * Supplies the value that a SizeCalculator measures by calling a bean property's no-argument
 * getter on each source object. The constructor passes the property type to the base class and
 * keeps the name and getter; getValueFromSource is the override through which values are obtained.
 * Getter failures become SQLExceptions with localized CantReadProperty messages.
 */
package atg.rview;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ResourceBundle;

class PropertySizeCalculator
  extends SizeCalculator
{
  //-------------------------------------
  /** Class version string                              */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/PropertySizeCalculator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  String     mPropertyName;
  /**
   * Supplied by the caller and never looked up here; it is invoked with no arguments on each
   * source object.
   */
  Method     mReadMethod;

  //-------------------------------------
  // Statics
  //-------------------------------------

  static Object[] sNullArgs = new Object [0];

  //-------------------------------------
  // Resource stuff
  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.rview.RelationalViewResources";
  /**
   * Loaded once when the class initializes; it supplies the CantReadProperty message text.
   */
  static ResourceBundle sResources = ResourceBundle.
    getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  //-------------------------------------
  public PropertySizeCalculator (String pPropertyName, Method pReadMethod, Class pPropertyType)
  {
    // The property type goes to the base class, which reports it through getObjectType.
    super (pPropertyType);
    mPropertyName = pPropertyName;
    mReadMethod = pReadMethod;
  }
  
  //-------------------------------------
  // Get the value of the property from the object.
  // Returns null for a null source.
  //-------------------------------------
  @Override
  public Object getValueFromSource(Object pSource)
    throws SQLException
  {
    try {
      // A null source returns null before reflection is reached, so the catch blocks below only
      // ever run with a non-null pSource.
      if (pSource == null)
        return null;
      else
        return mReadMethod.invoke (pSource, sNullArgs);
    }
    catch (IllegalAccessException exc) {
      // The message names the source's runtime class, since this class holds no declared bean
      // class.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , pSource.getClass().getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (IllegalArgumentException exc) {
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , pSource.getClass().getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc);
    }
    catch (InvocationTargetException exc) {
      // Reports the getter's own exception, taken from the InvocationTargetException, rather than
      // the wrapper.
      throw new SQLException
        (ResourceUtils.getMsgResource("CantReadProperty", MY_RESOURCE_NAME, sResources, 
                                 new String[] { mPropertyName
                                                , pSource.getClass().getName()
                                                , mReadMethod.getName()
                                                }) +
         ": " + exc.getTargetException());
    }
  }
  
  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------
  @Override
  public String toString()
  {
    // Combines the base class's type and size getters with this calculator's property name.
    return "PropertySizeCalculator("
      + "objectType: " + getObjectType()
      + "  baseSize: " + getBaseSize()
      + "  hasAdditionalSize: " + getHasAdditionalSize()
      + "  propertyName: " + mPropertyName
      + ")";
  }
}
