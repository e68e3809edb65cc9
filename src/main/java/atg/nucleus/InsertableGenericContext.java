package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.LogListener;

import java.util.Enumeration;

import javax.servlet.Servlet;

/**
 * InsertableGenericContext is a GenericContext that propagates its
 * logging configuration to the components placed into it.
 *
 **/

public class InsertableGenericContext extends GenericContext {
  /**
   * This constant is used for tracking revisions.
   *  Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InsertableGenericContext.java#2 $$Change: 651448 $
   * </code>
   */

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/InsertableGenericContext.java#2 $$Change: 651448 $";

  /**
   * Set if the context should propagate the application logging configuration
   * booleans (logging\*) from the parent to the children
   * @beaninfo
   * description: Set if the context should propagate the application 
   *              logging configuration booleans.
   */
  boolean mPropagateApplicationLoggingBooleans = true;

  /** 
   * Set the value of whether the context should propagate the application 
   * logging configuration booleans.
   */
  public void setPropagateApplicationLoggingBooleans(boolean pValue) {
    mPropagateApplicationLoggingBooleans = pValue;
  }

  /** 
   * Get the value of whether the context should propagate the application
   * logging configuration booleans.
   */
  public boolean isPropagateApplicationLoggingBooleans() {
    return mPropagateApplicationLoggingBooleans;
  }

  /**
   * set flag for logging info
   **/
  public void setLoggingInfo(boolean pFlag) {
    // Every child that implements ApplicationLogging gets the flag before this context updates its
    // own, whatever propagateApplicationLoggingBooleans is set to.
    Enumeration enumobj = listElements();
    while (enumobj.hasMoreElements()) {
      Object element = enumobj.nextElement();
      if (element instanceof ApplicationLogging) {
        ApplicationLogging applicationLogging = (ApplicationLogging) element;
        applicationLogging.setLoggingInfo(pFlag);
      }
    }
    
    super.setLoggingInfo(pFlag);
  }
  
  /**
   * Set flag for logging warnings
   **/
  public void setLoggingWarning(boolean pFlag) {
    // Same push to children as setLoggingInfo, applied to the warning flag.
    Enumeration enumobj = listElements();
    while (enumobj.hasMoreElements()) {
      Object element = enumobj.nextElement();
      if (element instanceof ApplicationLogging) {
        ApplicationLogging applicationLogging = (ApplicationLogging) element;
        applicationLogging.setLoggingWarning(pFlag);
      }
    }
    
    super.setLoggingWarning(pFlag);
  }
  
  
  /**
   * Set flag for logging errors
   **/
  public void setLoggingError(boolean pFlag) {
    // Same push to children as setLoggingInfo, applied to the error flag.
    Enumeration enumobj = listElements();
    while (enumobj.hasMoreElements()) {
      Object element = enumobj.nextElement();
      if (element instanceof ApplicationLogging) {
        ApplicationLogging applicationLogging = (ApplicationLogging) element;
        applicationLogging.setLoggingError(pFlag);
      }
    }
    
    super.setLoggingError(pFlag);
  }
  
  /**
   * Set flag for logging debug messages
   **/
  public void setLoggingDebug(boolean pFlag) {   
    // Same push to children as setLoggingInfo, applied to the debug flag.
    Enumeration enumobj = listElements();
    while (enumobj.hasMoreElements()) {
      Object element = enumobj.nextElement();
      if (element instanceof ApplicationLogging) {
        ApplicationLogging applicationLogging = (ApplicationLogging) element;
        applicationLogging.setLoggingDebug(pFlag);
      }
    }
    
    super.setLoggingDebug(pFlag);
  }
  
  
  /**
   * This public form never starts the element, and any ServiceException is logged rather than
   * passed to the caller.
   */
  public void putElement(String pName, Object pElement) {
    try {
      putElement(pName, pElement, false);
    } catch (ServiceException mie) {
      logError(mie);
    }
  }
  
  protected void putElement(String pName, Object pElement,
                            boolean pSendStartService)
    throws ServiceException
  {
    // A vetoed addition throws IllegalStateException carrying the name, which the public
    // putElement does not catch.
    if(!allowComponentAddition(pName, pElement)) {
      throw new IllegalStateException(pName);
    }
    
    // The element is stored first and gets the logging settings next, so a service started below
    // already has this context's flags and listeners.
    super.putElement(pName, pElement);
    
    if (pElement instanceof ApplicationLogging)
      propagateLoggingValues((ApplicationLogging)pElement);
    if (pSendStartService && (pElement instanceof Service)) {
      ServiceEvent se = new ServiceEvent(this, pElement, getNucleus(), null);
      ((Service)pElement).startService(se);
    }
  }
  
  /**
   * Uses this context's own propagate flag, whereas the two-argument static form always copies the
   * booleans.
   */
  protected void propagateLoggingValues(ApplicationLogging pLogging) {
    propagateLoggingValues(this, pLogging,
                           isPropagateApplicationLoggingBooleans());
  }
  
  /**
   * Creates the admin servlet by delegating to the superclass.
   **/
  
  protected Servlet createAdminServlet() { 
    return super.createAdminServlet();
  }
  
  /**
   * Utility method to convert a string to a usable nucleus name.
   *
   * What we do here is strip off leading and trailing whitespace.  We then
   * turn each space into an underscore.
   * We also replace '/' and '\' with '_'
   */

  public static String convertToNucleusName(String pName) {
    
    // strip off leading and trailing whitespace
    pName = pName.trim();

    // convert spaces to underscores
    pName = pName.replace(' ', '_');

    // convert slashes to underscores
    pName = pName.replace('/', '_');

    // convert back slashes to underscores
    pName = pName.replace('\\', '_');

    // Example: "  My Dir/a\b " becomes "My_Dir_a_b", because trimming happens before the
    // replacements.
    return pName;
  }

  /**
   * Determines whether specified component can be added to context.
   * <p>
   * <i>This method can be overridden by subclasses to determine whether
   * specified component can be added to context.  By default method
   * always returns true.
   *
   * @see #putElement(String, Object)
   *
   * @return true if specified component can be added to context; 
   *         false - otherwise.
   */
  protected boolean allowComponentAddition(String pName,
                                           Object pComponent)
    {
    return true;
  }
  //-------------------------------------
	// Utility methods
  //-------------------------------------
  
	protected static void propagateLoggingValues(ApplicationLogging pServiceSource,
                                               ApplicationLogging pLogging)
  {
    propagateLoggingValues(pServiceSource, pLogging, true);
  }
  
  public static void propagateLoggingValues(ApplicationLogging pServiceSource,
                                            ApplicationLogging pLogging,
                                            boolean pPropagateApplicationLoggingBooleans)
  {
    // When this is false, only the log listeners are copied.
    if (pPropagateApplicationLoggingBooleans) {
      pLogging.setLoggingInfo(pServiceSource.isLoggingInfo());
      pLogging.setLoggingWarning(pServiceSource.isLoggingWarning());
      pLogging.setLoggingError(pServiceSource.isLoggingError());
      pLogging.setLoggingDebug(pServiceSource.isLoggingDebug());
    }

    // Sources of any other type give no listener list, so nothing past the booleans is copied from
    // them.
    LogListener[] logListeners;
    if(pServiceSource instanceof GenericService)
      logListeners = ((GenericService) pServiceSource).getLogListeners();
    else if(pServiceSource instanceof GenericRMIService)
      logListeners = ((GenericRMIService) pServiceSource).getLogListeners();
    else if(pServiceSource instanceof ApplicationLoggingImpl)
      logListeners = ((ApplicationLoggingImpl) pServiceSource).getLogListeners();
    else return;

    // Listeners are added to the target, and any listeners it already has stay in place.
    if (pLogging instanceof GenericService) {
      GenericService gsLogging = (GenericService)pLogging;
      for (int i = 0; i < logListeners.length; i++)
        gsLogging.addLogListener(logListeners[i]);
    } else if (pLogging instanceof ApplicationLoggingImpl) {
      ApplicationLoggingImpl aliLogging = (ApplicationLoggingImpl)pLogging;
      for (int i = 0; i < logListeners.length; i++)
        aliLogging.addLogListener(logListeners[i]);
    }
    else if (pLogging instanceof GenericRMIService) {
      GenericRMIService grsLogging = (GenericRMIService)pLogging;
      for (int i = 0; i < logListeners.length; i++)
        grsLogging.addLogListener(logListeners[i]);
    }
	}
}
