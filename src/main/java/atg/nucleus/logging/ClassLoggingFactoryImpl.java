package atg.nucleus.logging;

import atg.core.util.StringUtils;
import atg.naming.NameContext;
import atg.nucleus.InsertableGenericContext;
import atg.nucleus.ServiceException;

/**
 * This implementation of ClassLoggingFactory builds loggers in
 * a directory hierarchy of a GenericContext.<BR>
 * This class can be registered as a service within the component
 * hierarchy of any GenericContext. It will then have all of the
 * method provided by InsertableGenericContext to insert
 * loggers within itself.<BR>
 * Note that loggers can be inserted into even uninitialized 
 * ClassLoggingFactoryImpl objects (not registered as services
 * or not yet done with startService).
 * @see atg.nucleus.logging.ClassLoggingFactory
 **/

public class ClassLoggingFactoryImpl
  extends InsertableGenericContext
  implements ClassLoggingFactory.Factory
{
  //---------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ClassLoggingFactoryImpl.java#2 $$Change: 651448 $";

  //---------------------
  // Member variables
  //---------------------

  boolean mUseSubdirsForClassPackages;
  
  // A flag indicating wheter PropagateApplicationLoggingBooleans property has been explicitly set
  boolean mPropagateApplicationLoggingBooleansSet;
  //---------------------
  // Properties
  //---------------------

  /***************  UseSubdirsForClassPackages *****************/
  
  /**
   * Sets a boolean property indicating that slashes ('/') should
   * be used in the path to get a logger for a classname with dot '.'s
   * in it.  For example with package a.b.c, a logger with name
   * /a/b/c is created if useSubdirs is true, /a.b.c otherwise.
   * @beaninfo
   *   description: Sets a boolean property indicating that slashes ('/') should be used in the path to get a logger for a classname with dot '.'s in it
   *       default: false
   *        value: 
  **/
  
  public void setUseSubdirsForClassPackages (boolean pUseSubdirsForClassPackages)
  {
    mUseSubdirsForClassPackages = pUseSubdirsForClassPackages;
  }
  
  /**
   * Returns a boolean property indicating that slashes ('/') should
   * be used in the path to get a logger for a classname with dot '.'s
   * in it.
  **/
  
  public boolean isUseSubdirsForClassPackages()
  {
    return  mUseSubdirsForClassPackages;
  }

  /**
   * Returns the logger for the name of the given class; see
   * getLoggerForClassName.<BR>
   * Periods in the name may be used to create subdirectories in the path.
   * If the resource already exists with this name it is searched for
   * (implicitly) as the relative directory path of the search.<BR>
   * If the resource must be created the whole path is created with
   * new name contexts for proper reuse next time this same context is
   * asked for.
   **/
  public synchronized ApplicationLogging getLoggerForClass(Class pClass)
  {
    // pClass must not be null; a null pClass throws NullPointerException here.
    return getLoggerForClassName(pClass.getName());
  }


  /**
   * Returns the logger for pClassName, creating it and any missing intermediate contexts on first
   * request. When getNucleus() is null the lookup is skipped, and a new logger is created and put
   * on every call.
   */
  public synchronized ApplicationLogging getLoggerForClassName(String pClassName)
  {
    // Because the '/' character is the name separator in name context resolution
    //  a change from '.' to '/' cannot be done here. It will be done below.
    //  If user's classname contains a '/' replace with '\'.
    pClassName = pClassName.replace ('/', '\\');

    // Try to insert into Nucleus if the factory being used for logging is the default.
    //  Doing it here (in the first method called to get methods) guarantees the the
    //  Factory can be replaced with the Nucleus version before it is used.
    ClassLoggingFactory.insertIntoNucleus();

    // If a classname with subdirs is to be used then replace dots with slashes.
    //   It is done this way so that the cleassname is still available in the
    //   usual place to the application logging object while its name will
    //   be the path to it in the component hierarchy.
    String strName = pClassName;
    // The logger keeps the class name while the path may differ. For "a.b.C" the path is "a/b/C"
    // with subdirectories, otherwise the single entry "a.b.C".
    String strPath = strName;
    if (isUseSubdirsForClassPackages())
      strPath = strPath.replace('.', '/');

    // First see if the component exists in this path.
    String strAbsPath = getAbsoluteName() + '/' + strPath;
    ApplicationLogging logging = null;
    if (getNucleus() != null)
      logging = (ApplicationLogging) getNucleus().resolveName (strAbsPath);
   
    if (logging != null)
    {
      if (isLoggingDebug())
        logDebug ("Returning already existing logger  " +
                  strPath + 
                  " for " + 
                  pClassName);
      return logging;
    }

    // The logger does not yet exist in the component tree. Create an object
    //  for it. Then insert it in to this context - creating any intermediate
    //  contexts necesary.

    logging = new ApplicationLoggingImpl (strName);

    // Put into the component hierarchy.
    String[] rgstrNames = StringUtils.splitStringAtCharacter(strPath, '/');
    // The walk starts at this context, so every logger path is relative to the factory.
    NameContext ncCurrent = this;

    // Create parent contexts as necessary
    for (int i=0; i < rgstrNames.length-1; i++)
    {
      // Existing entries are reused as parents. An entry of the same name that is not a
      // NameContext throws ClassCastException here.
      NameContext ncNew = (NameContext)ncCurrent.getElement (rgstrNames[i]);
      if(ncNew == null)
      {
        ncNew = new InsertableGenericContext();
        ncCurrent.putElement(rgstrNames[i], ncNew);
      }

      ncCurrent = ncNew;
    }
    // Put logger in lowest level name context.

    ncCurrent.putElement (rgstrNames [rgstrNames.length-1], logging);

    // Get settings for new Logger from this context.
    // This can possibly be overridden in a component properties file.
    logging.setLoggingInfo(isLoggingInfo());
    logging.setLoggingWarning(isLoggingWarning());
    logging.setLoggingError(isLoggingError());
    // Each new logger copies the factory's four flags at creation. It logs debug only if the
    // factory itself has debug on.
    logging.setLoggingDebug(isLoggingDebug());
      
    if (isLoggingDebug())
      logDebug ("Created new logger  " +
                strPath + 
                " for " + 
                pClassName);
    return logging;
  }


  /**
   * This method will send on the property specified to any ApplicationLogging objects
   * added to this ClassLoggingFactory subsequent to setting this property.<BR>
   * Not having this property true means that the default relationship of this
   * factory to loggers being created by it is broken. The normal situation
   * of having a ClassLoggingFactory configured with logging booleans to turn
   * on certain logs (info, debug, etc) and turn off others will not work.
   */
  public void setPropagateApplicationLoggingBooleans (boolean pPropagateApplicationLoggingBooleans)
  {
    super.setPropagateApplicationLoggingBooleans (pPropagateApplicationLoggingBooleans);
    // Records the value as explicitly configured so that doStartService keeps it instead of
    // forcing false.
    mPropagateApplicationLoggingBooleansSet = true;
  }
  
  /**
   * This method sets the default PropagateAppLogBooleans values in the ClassLoggingFactoryImpl.
   * It exists because making the propagation default to true would break any application
   * that configured the debug log boolean in its ClassLoggingFactory.  Only those apps
   * that do not configure it would be made to begin working! ie, have their ClassLoggingFactory
   * start propagating its debug log property to its new children.
   *@exception ServiceException if the startService process fails.
   */
  public void doStartService() throws ServiceException
  {
    // The default of false applies only when nothing set the property before startup.
    if (!mPropagateApplicationLoggingBooleansSet)
    {
      setPropagateApplicationLoggingBooleans(false);
      // The setter just marked the value as explicit. Undo that so the forced default is not
      // treated as configured.
      mPropagateApplicationLoggingBooleansSet = false;
    }
    // Defaulting happens before super.doStartService, so the parent starts with the final
    // propagation setting.
    super.doStartService();
  }
  


}
