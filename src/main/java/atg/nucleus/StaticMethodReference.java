package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

/**
 * This component serves as a delegate to a static method.
 * Its getReference() method returns the object returned by the invocation of the static method,
 * whose name is given by the staticMethodName configuration property.</p>
 * <P>During startService(), StaticMethodReference adds the referenced object to the
 * NameContext under this component's name.
 *
 * <p>A ServiceException is thrown if the referenced method cannot
 * be accessed or returns null.</p>
 *
 * @beaninfo
 *   description: This component serves as a delegate to a static method.  The
 *     reference returned by this component is the one returned by the method
 *     specified in  the staticMethodName property.
 *
 **/
public class StaticMethodReference extends GenericReference {

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/StaticMethodReference.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Default resource bundle name */
  private static final String RESOURCE_BUNDLE_NAME = 
    "atg.nucleus.NucleusResources";

  //-------------------------------------
  /** Default resource bundle */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());


  //-------------------------------------
  //-------------------------------------
  // Properties
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
	//
	// property: StaticMethodName
  String mStaticMethodName;

  /**
   * @param pStaticMethodName the name of the method used
   * to create the new referenced object.  This method must be fully
   * qualified:  ClassName.MethodName().
   **/
	public void setStaticMethodName(String pStaticMethodName) {
	  mStaticMethodName = pStaticMethodName;
	}

  /**
   * Returns the name of the static method name whose response is returned by
   * the getReference method.  
   **/
	public String getStaticMethodName() {
	  return mStaticMethodName;
	}

  //-------------------------------------
  /**
   * This method overrides the GenericReference class method.  It resolves the reference using
   * the static method name provided by configuration.  
   **/
  public void doStartService() throws ServiceException {
    if (getStaticMethodName() == null) {
      String msg = ResourceUtils.getMsgResource("StaticMethodNameIsNull", RESOURCE_BUNDLE_NAME, sResourceBundle);
      throw new ServiceException(msg);
    }

    Object s = getReference();
    if (s != null) {
      if (s == this) {
        throw new ServiceException("Configuration for Static method reference component " + 
                                   getAbsoluteName() + " is pointing to itself!");
      }
      getNameContext().putElement(getName(), s);
    } else {
      throw new ServiceException("Unable to resolve reference to StaticMethodReference component: " + getStaticMethodName());
    }
  }

  //-------------------------------------
  /**
   * This method overrides the GenericReference class method.  It returns a reference to the 
   * object returned from the method invocation using the parsed method name. The method is
   * invoked on every call.  If the name cannot be resolved or the invocation fails, the error
   * is logged and null is returned.  
   **/
  public Object getReference() {

    Object s = null;

    // parse the method name into a class name and method name

    String methodName = getStaticMethodName();

    int ix = methodName.lastIndexOf('.');
    if (ix == -1) {
      if (isLoggingError()) {
        logError("Invalid static method name - must contained a '.' character separating the class from the method name" +
                 methodName);
      }
      return s;
    }

    String className = methodName.substring(0, ix);
    
    methodName = methodName.substring(ix + 1);
    if (methodName.endsWith("()")) {
      methodName = methodName.substring(0, methodName.length() - 2);
    }

    try {
      Class cl = Class.forName(className);
      Method m = cl.getMethod(methodName);
      s = m.invoke(null);
    } catch (ClassNotFoundException exc) {
      if (isLoggingError()) {
        logError("Can't find the class name: " + className);
      }
    } catch (NoSuchMethodException exc) {
      if (isLoggingError()) {
        logError("Class: " + className + " does not have a method named: " + methodName);
      }
    } catch (IllegalAccessException exc) {
      if (isLoggingError()) {
        logError("Class: " + className + " has a method named: " + methodName + 
                 " but access is restricted: " + exc);
      }
    } catch (InvocationTargetException exc) {
      if (isLoggingError()) {
        logError("Static method: " + getStaticMethodName() + " throws error.", exc.getTargetException());
      }
    }

    return s;
  }
}
