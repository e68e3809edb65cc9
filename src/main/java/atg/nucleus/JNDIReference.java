package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A JNDI reference is a reference to a global object which was in JNDI under the
 * name specified by the jndiName property of this component.
 */
public class JNDIReference extends GenericReference {
  /**
   * This constant is used for tracking revisions.
   *  Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JNDIReference.java#2 $$Change: 651448 $
   * </code>
   */

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JNDIReference.java#2 $$Change: 651448 $";

  // Private constants
  //-------------------------------------
  private static final String RESOURCE_BUNDLE_NAME = "atg.nucleus.NucleusResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle( 
    RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault() );

  // propery: jndiName
  String mJNDIName;
  
  /**
   * Setter for property JNDIName.
   * 
   * @param pJNDIName a String value
   */
  public void setJNDIName(String pJNDIName) {
    mJNDIName = pJNDIName;
  }
  
  /**
   * Getter for property JNDIName.
   * 
   * @return a String value
   */
  public String getJNDIName() {
    return mJNDIName;
  }
  
  /**
   * Start the service.  This looks up the JNDI name passed as parameter.
   * If the lookup succeeds, then the referenced component
   * is placed in the Nucleus name space under the name of this object.
   *
   * @exception ServiceException if the JNDI object specified by the property jndiName cannot be found
   **/
  public void doStartService() throws ServiceException {
    // A missing jndiName fails startup with a localized message before any JNDI lookup is tried.
    if(getJNDIName() == null) {
      String msg = ResourceUtils.getMsgResource("JNDINameIsNull", RESOURCE_BUNDLE_NAME, sResourceBundle);
      throw new ServiceException(msg);
    }
    
    // getReference logs a NamingException and returns null, so a failed lookup ends in the "Unable
    // to resolve" exception below.
    Object s = getReference();
    
    if(s != null){
      // Binding this component under its own name would leave the name pointing at the reference
      // and not at a target.
      if(s == this) {
        throw new ServiceException("Configuration for JNDI reference component "+
                                   getAbsoluteName() + " is pointing to itself!");
      } 
      // The object that was found is bound under this component's own name in its name context.
      getNameContext().putElement(getName(), s);
    } else {
      throw new ServiceException("Unable to resolve reference to JNDI component: "
                                 + getJNDIName());
    }
  }

  /**
   * Gets a reference object.
   * This method is used by startService to get the object to which this reference
   * refers.  By default, objects of this class use JNDI to resolve the reference.
   * Subclasses can provide other means of determining the referenced object by
   * overriding this method.
   */
  public Object getReference () {
    Context ctx = null;
    Object s = null;
    try {
      // A new InitialContext is built on every call, using the default JNDI environment.
      ctx = new InitialContext();
      
      if(isLoggingDebug())
        logDebug("Looking up reference: "+getJNDIName());
      
      s = ctx.lookup(getJNDIName());
      
      if(isLoggingDebug()) {
        logDebug("getReference() returning "+s+(s == null ? "" : "(instance of "+s.getClass() + ")"));
      }
    } catch(NamingException exc) {
      // A lookup failure is only logged, and the caller sees null.
      if(isLoggingError())
      logError(exc);
    } finally {
      if(ctx != null) {
        try {
          ctx.close();
        } catch(NamingException exc) {
          if(isLoggingError())
          logError(exc);
        }
      }
    }
    
    return s;
  }
  
}
