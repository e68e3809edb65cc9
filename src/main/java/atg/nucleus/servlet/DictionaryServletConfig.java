package atg.nucleus.servlet;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * <p>
 * An implementation of the ServletConfig interface backed by a Dictionary of
 * init parameters.
 * 
 */
public class DictionaryServletConfig implements ServletConfig {

  // =======================================
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/DictionaryServletConfig.java#2 $$Change: 651448 $";

  // -----------------------------------

  Dictionary mInitParams;
  /**
   * Null when only the two-argument constructor is used.
   */
  ServletContext mServletContext;
  String mServletName;

  // -----------------------------------
  public DictionaryServletConfig(ServletContext pServletContext,
      Dictionary pInitParams) {
    mServletContext = pServletContext;
    mInitParams = pInitParams;
  }

  // -----------------------------------
  public DictionaryServletConfig(ServletContext pServletContext,
      Dictionary pInitParams, String pServletName) {
    this(pServletContext, pInitParams);
    mServletName = pServletName;
  }

  /**
   * <B>Description copied from ServletConfig:</B> Returns a reference to the
   * {@link javax.servlet.ServletContext}in which the caller is executing.
   * 
   * @return a {@link javax.servlet.ServletContext}object, used by the servlet
   *         to communicate with its servlet container
   */
  public ServletContext getServletContext() {
    return mServletContext;
  }

  /**
   * <B>Description copied from ServletConfig:</B> Returns a String containing
   * the value of the named initialization parameter, or null if the parameter
   * does not exist.
   * 
   * @param pName
   *          a String specifying the name of the initialization parameter
   * @return String a String containing the value of the initialization
   *         parameter
   */
  public String getInitParameter(String pName) {
    // Without a dictionary every name reads as absent.
    if (mInitParams == null) {
      return null;
    }

    // A value stored under a non-String type throws ClassCastException here.
    return (String) mInitParams.get(pName);
  }

  /**
   * <B>Description copied from ServletConfig:</B> Returns the names of the
   * servlet's initialization parameters as an enumeration of string objects, or
   * an empty enumeration if the servlet has no initialization parameters.
   * 
   * @return java.util.Enumeration an enumeration of Strings containing the
   *         names of the servlet's initialization parameters
   */
  public Enumeration getInitParameterNames() {
    // Swaps a null dictionary for an empty Hashtable so callers get an empty enumeration instead
    // of null. This changes the field, so later lookups read the empty table.
    if (mInitParams == null) {
      mInitParams = new Hashtable();
    }

    return mInitParams.keys();
  }

  /**
   * <B>Description copied from ServletConfig:</B> Returns the name of this
   * servlet instance. The name may be provided via server administration,
   * assigned in the web application deployment descriptor, or for an
   * unregistered (and thus unnamed) servlet instance it will be the servlet's
   * class name.
   * 
   * @return The name of the servlet instance
   */
  public String getServletName() {
    return mServletName;
  }

}
