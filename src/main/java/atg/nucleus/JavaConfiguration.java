package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A Java Configuration is a configuration that is obtained by
 * compiling a java source code file and then instantiating an instance
 * of the class found in the source code.
 *
 **/

public class JavaConfiguration
  implements Configuration, ValueFormatter
{
  /**
   * This constant is used for tracking revisions.
   * <br>Value is: <code>
   * $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfiguration.java#2 $$Change: 651448 $
   * </code></br>
   */

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfiguration.java#2 $$Change: 651448 $";

  // Private constants
  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle( 
    MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );

  //-------------------------------------
  // member variables
  //-------------------------------------
  VirtualFile mSourceFile;
  VirtualFile mClassFile;
  VirtualFileSystem mConfigSystem;
  Class mClass;
  String mServiceName;

  /**
   * This is the optional layered configuration, and null means the class alone defines the
   * service.
   */
  Configuration mConfiguration;
  
  /**
   * It is set and read only through the accessors, and this class never uses it itself.
   */
  String[] mRequiredPropertyNames;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Creates a Java Configuration.
   *
   * @param pServiceName name of service being defined by this
   * configuration
   * @param pSourceFile source file that needs to be compiled.  The source
   * file needs to be translated, so it's not in the final state.
   * @param pClassFile compiled class file
   * @param pConfigSystem virtual file system containing files for this
   * configuration
   * @param pClass class of the final component
   **/

  public JavaConfiguration (String pServiceName,
			    VirtualFile pSourceFile,
			    VirtualFile pClassFile,
			    VirtualFileSystem pConfigSystem,
			    Class pClass)
  {
    mServiceName = pServiceName;
    mSourceFile = pSourceFile;
    mClassFile = pClassFile;
    mClass = pClass;
    mConfigSystem = pConfigSystem;
  }

  //-------------------------------------
  // property: configuration
  //-------------------------------------
  /**
   * Sets the "true" configuration.  This is used when the configuration file 
   * content is layered on top of a .java file to provide additional information
   * about the service.
   */

  public void setConfiguration (Configuration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  //-------------------------------------
  // property: serviceName
  //-------------------------------------
  /**
   * Returns path of service within a Nucleus.
   *
   * @return service path
   **/

  public String getServiceName ()
  {
    return mServiceName;
  }

  //-------------------------------------
  /**
   * Returns service scope (window, session, global, request, or null)
   *
   * @return service scope
   **/

  public String getScope ()
  {
    // Scope marker interfaces on the class take priority over the layered scope. If a class
    // implements several, the order is request, then session, global and window.
    if(RequestScope.class.isAssignableFrom(mClass))
      return "request";
    if(SessionScope.class.isAssignableFrom(mClass))
      return "session";
    if(GlobalScope.class.isAssignableFrom(mClass))
      return "global";
    if(WindowScope.class.isAssignableFrom(mClass))
      return "window";
    if (mConfiguration != null)
      return mConfiguration.getScope();
    // Returned when the class has no scope marker and no layered configuration is set.
    return null;
  }

  //-------------------------------------
  /**
   * Returns java class for this service.
   *
   * @return java class for this service
   **/

  public Class getServiceClass ()
  {
    return mClass;
  }

  //-------------------------------------
  /**
   * Returns description of this service for diagnostics
   *
   * @return description of this configuration.
   **/

  public String getDescription ()
  {
    // mClass must be non-null here and in getScope, because the constructor does not check it.
    Object[] mPatternArgs = { mClass.getName() };
    return MessageFormat.format(
      sResourceBundle.getString(
        "javaConfigurationDescription"),
      mPatternArgs );
  }
    
  //-------------------------------------
  /**
   * Returns an instance of this service.
   *
   * @return a new service instance, or null if the class cannot be
   * instantiated.
   **/

  public Object createNewInstance (ApplicationLogging pLog)
  {
    try {
      // Needs an accessible no-argument constructor. Any exception thrown by the constructor
      // itself is not caught here and reaches the caller.
      return mClass.newInstance();
    } catch (IllegalAccessException exc) {
      // Either failure returns null, and when pLog is null it does so without any log entry.
      if (pLog != null) {
        if (pLog.isLoggingError ()) {
          Object[] mPatternArgs = { mClass,
                                    getServiceName() };
          pLog.logError(ResourceUtils.
            getMsgResource(
              "javaConfigurationUnableToCreateClass",
              MY_RESOURCE_NAME,
              sResourceBundle,
              mPatternArgs), 
            exc);
        }
      }

      return null;

    } catch (InstantiationException exc) {
      if (pLog != null) {
        if (pLog.isLoggingError ()) {
          Object[] mPatternArgs = { mClass,
                                    getServiceName() };
          pLog.logError(ResourceUtils.
            getMsgResource(
              "javaConfigurationUnableToCreateClass",
              MY_RESOURCE_NAME,
              sResourceBundle,
              mPatternArgs),
            exc);
        }
      }

      return null;
    }
  }

  //-------------------------------------
  /**
   * Configures service.  If a layered configuration has been set, it
   * is used to configure the service.  Otherwise, no configuration is done.
   */

  public void configureService (Object pService, NameResolver pResolver,
				ApplicationLogging pLog)
  {
    // Without a layered configuration the new instance keeps the values its constructor set.
    if (mConfiguration != null)
      mConfiguration.configureService (pService, pResolver, pLog);
  }

  //-------------------------------------
  /**
   * Sets additional values in state block: the description
   * and scope information.
   */

  public void configureState (ConfigurationState pState)
  {
    pState.setDescription (getDescription ());
    pState.setScope (getScope ());
  }

  //-------------------------------------
  /**
   * Returns configuration sources for this service: the class file,
   * the source file, and the sources of any layered configuration.
   *
   * @return this class's configuration sources
   */

  public ConfigurationSource[] getSources ()
  {
    // The order is class file, then source file, then layered sources. Example: both files plus a
    // layered configuration with 2 sources gives 4 entries.
    Vector v = new Vector(2);

    // add the compiled code, if it exists

    if (mClassFile != null)
      v.addElement (new ConfigurationSource (mConfigSystem.getDescriptor (),
					     mClassFile.getAbsolutePath (),
					     true));
    
    // add the java file

    if (mSourceFile != null)
      v.addElement (new ConfigurationSource (mConfigSystem.getDescriptor (),
					     mSourceFile.getAbsolutePath (),
					     true));
      
    if (mConfiguration != null) {
      // get other configurations			
      ConfigurationSource[] otherSources = mConfiguration.getSources ();
      for (int i=0; i<otherSources.length; i++)
	v.addElement (otherSources[i]);
    }
      
    // convert the thing to an array and return it.

    ConfigurationSource[] sources = new ConfigurationSource[v.size ()];
    // Returns an empty array when there are no files and no layered configuration.
    v.copyInto (sources);
    return sources;
  }

  //-------------------------------------
  /**
   * This returns a short value to display for the configuration.
   *
   * @return the short form of the value
   **/

  public String formatValue ()
  {
    return "JavaConfiguration";
  } 
   
  //-------------------------------------
  /**
   * This returns an HTML description to display for the configuration.
   *
   * @return the long form of the value
   **/

  public String formatLongValue ()
  {
    StringBuilder buf = new StringBuilder ();
    buf.append ("<h2>Java Configuration</h2>");
    buf.append ("<table border>");
    buf.append ("<tr class=\"even\"><td>Source file</td><td>");
    // A null file appends the text "null".
    buf.append (mSourceFile);
    buf.append ("</td></tr>");
    buf.append ("<tr class=\"odd\"><td>Class file</td><td>");
    buf.append (mClassFile);
    buf.append ("</td></tr>");
    buf.append ("</table>");
		// The layered configuration's HTML follows after this table.
		if (mConfiguration instanceof ValueFormatter)
			buf.append (((ValueFormatter)mConfiguration).formatLongValue ());
    return buf.toString ();
  }

  //-------------------------------------
  // name of required properties (set of all property names mentioned in the
  // configuration)

  public void setRequiredPropertyNames(String[] pRequiredPropertyNames) {
    mRequiredPropertyNames = pRequiredPropertyNames;
  }

  public String[] getRequiredPropertyNames() {
    return mRequiredPropertyNames;
  }
}
