package atg.beans;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 * Introspects up a given bean to find a property matching a name.
 *
 */
public class BeanPropertyFinder {

  /** class version string */
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanPropertyFinder.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.beans.Resources";

  /**
   * Loaded once at class initialization, in the licensed default locale. A missing bundle makes
   * initializing this class fail.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());


  //-------------------------------------
  // Default BeanPropertyInspector
  //-------------------------------------

  /** Use the first non-null value that we find */
  public static final BeanPropertyInspector DEFAULT_INSPECTOR =
    new FirstNonNullValueInspector ();


  //-------------------------------------
  // Properties
  //-------------------------------------

  private DynamicBeanInfo mBeanInfo = null;
  private Object          mBean     = null;


  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Construct a BeanPropertyFinder.
   *
   * @param pBean
   *  The bean to introspect
   * @exception BeanPropertyFinderException
   *  If introspection on this bean is impossible
   */

  public BeanPropertyFinder (Object pBean) throws BeanPropertyFinderException {

   //--- Verify we've got a bean passed in
    if (pBean==null) {

      // A null bean is rejected before any introspection.
      throw new BeanPropertyFinderException (ResourceUtils.getMsgResource ("beanPropertyFinderNoBean", MY_RESOURCE_NAME, sResourceBundle));

    }


    //--- Attempt to construct our BeanInfo
    try {

      mBeanInfo = DynamicBeans.getBeanInfo (pBean);

    }
    catch (IntrospectionException exc) {

      Object[] args = new Object[1];
      args[0] = pBean.toString ();

      throw new BeanPropertyFinderException (ResourceUtils.getMsgResource ("beanPropertyFinderCantGetMessageBeanInfo", MY_RESOURCE_NAME, sResourceBundle, args), exc);

    }

    // Assigned only after the bean info was obtained, so every constructed finder has both mBean
    // and mBeanInfo set.
    mBean = pBean;
  }


  //-------------------------------------
  // Public interface
  //-------------------------------------

  /**
   * Returns the value of the first non-null property of the property names passed in.
   *
   * A BeanPropertyInspector of DEFAULT_INSPECTOR will be used to determined if the
   * value returned is non-null or not.
   *
   * @param pPropertyNames
   *  List of property names to inspect
   * @return
   *  The value of the first non-null property or null if none
   * @exception BeanPropertyFinderException
   *  Thrown if an error occurs finding property values
   */

  public Object getBeanPropertyValue (String[] pPropertyNames)
    throws BeanPropertyFinderException  {

    return getBeanPropertyValue (pPropertyNames, BeanPropertyFinder.DEFAULT_INSPECTOR);

  }

  /**
   * Returns the value of the first property of the property names passed in
   * that the given BeanPropertyInspector accepts.
   *
   * If pInspector is null, DEFAULT_INSPECTOR is used.
   *
   * @param pPropertyNames
   *  List of property names to inspect
   * @param pInspector
   *  BeanPropertyInspector to use to determine if the value of a property is something
   *  we are looking for or not.
   * @return
   *  The value of the first property the BeanPropertyInspector says we want
   *  Or null if we find no properties this inspector likes
   * @exception BeanPropertyFinderException
   *  Thrown if an error occurs finding property values
   */

  public Object getBeanPropertyValue (String[] pPropertyNames, BeanPropertyInspector pInspector)
    throws BeanPropertyFinderException {

    // A null or empty name list returns null without consulting the inspector, the same result as
    // "no match".
    if (pPropertyNames == null || pPropertyNames.length==0) {
      return null;
    }

    //--- Default to the FirstNonNullValue inspector if none passed
    if (pInspector == null) pInspector = DEFAULT_INSPECTOR;


    //--- Scan through our prioritized List of property names and see
    //--- if a corresponding property exists.
    for (String propertyName : pPropertyNames) {

      // Array order is the priority. Names the bean info does not report are skipped silently.
      if (mBeanInfo.hasProperty (propertyName)) {

	Object                     propertyValue = null;
	BeanPropertyInspectorResult result;

	//--- Get the property
	try {

	  // Reached only for names hasProperty accepted. A PropertyNotFoundException is still wrapped
	  // rather than skipped.
	  propertyValue = DynamicBeans.getPropertyValue (mBean, propertyName);

	}
        catch (PropertyNotFoundException exc) {

          //--- Should never happen
	  Object[] args = new Object[2];
	  args[0] = propertyName;
	  args[1] = mBean.toString ();

	  throw new BeanPropertyFinderException (ResourceUtils.getMsgResource ("beanPropertyFinderCantGetPropertyFromMessage", MY_RESOURCE_NAME, sResourceBundle, args), exc);

	}

	//--- Inspect its value
	result = pInspector.inspectValue (propertyName, propertyValue, mBean);

        //--- if we should continue then keep on going down the list else return
        //--- the value
        if (result != null)  {
          BeanPropertyInspectorResult.Type resultType = result.getType ();
          if(resultType != null) {
            // Only RETURN and ERROR stop the scan. CONTINUE, a null result object and a null type
            // all move on to the next name.
            switch (resultType) {
              case RETURN:
                // A RETURN carrying null returns null, which the caller cannot tell apart from no
                // match.
                return (result.getResult ());
              case ERROR:
                throw new BeanPropertyFinderException (result.getError ());
            }
          }
        }
      }
    }  // End of scan

    // Reached when every name was skipped or continued.
    return null;
  }


  //-------------------------------------
  // Inner classes
  //-------------------------------------

  /**
   * Default BeanPropertyInspector that returns the first property in a list that isn't null.
   */

  public static class FirstNonNullValueInspector implements BeanPropertyInspector {

    /** class version string */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/BeanPropertyFinder.java#2 $$Change: 651448 $";

    public BeanPropertyInspectorResult inspectValue (String pPropertyName, Object pPropertyValue, Object pBean)  {

      // Only null continues. Values such as an empty string or zero count as found.
      if(pPropertyValue == null) {
        return BeanPropertyInspectorResult.RESULT_CONTINUE;
      }
      // A new result each time, so the shared RESULT_CONTINUE is never modified here.
      return new BeanPropertyInspectorResult (BeanPropertyInspectorResult.Type.RETURN, pPropertyValue, null);
    }
  }
}
