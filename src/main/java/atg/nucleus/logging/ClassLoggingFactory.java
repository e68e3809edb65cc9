package atg.nucleus.logging;

import atg.naming.NameContext;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationFinder;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;

/**
 * This factory creates Classname-specific loggers. Each logger
 * correponds to a class name and will be a subcontext of this 
 * name context with a hierarchical name that corresponds to 
 * the entire class name. For example if a class named a.b.c.MyClass
 * asked to have a logger created for it then a name context will
 * be construced as a sub-context of this one and will be called
 * a/b/c/MyClass.<BR>
 * Note that by default a/b/c/MyClass will not appear under
 * a sub-context named 'a' of this context in the component hierarchy.
 * This can be changed by setting the UseSubdirsForClassPackages
 * property to True.
 * @see atg.nucleus.logging.ClassLoggingFactoryImpl
 **/
public class ClassLoggingFactory 
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/ClassLoggingFactory.java#2 $$Change: 651448 $";

  /**
   * A factory configured at this path is used first. A default factory built here is registered at
   * this path once Nucleus is available.
   */
  public static final String NUCLEUS_PATH = "/atg/dynamo/service/logging/ClassLoggingFactory";

  
  //---------------------------------------
  // class members
  //---------------------------------------
  static Factory sFactory;
  /**
   * True only while sFactory is a default built by getFactory and not yet put into Nucleus.
   * Cleared once insertIntoNucleus succeeds.
   */
  static boolean sInsertIntoNucleus = false;

  //---------------------------------------
  // class functions
  //---------------------------------------
  /**
   * Set the factory that this static class is to use.
   **/
  public static synchronized void setFactory(Factory pFactory)
  {
    // This does not clear sInsertIntoNucleus, so a pending insertion will register whatever
    // factory is set here.
    sFactory = pFactory;
  }

  //-------------------------------------
  /**
   * Get the factory that this static class is using.
   * If there is no factory a default name context factory is
   * be created.
   */
  public static synchronized Factory getFactory()
  {
    // The lookup and fallback run only while no factory is cached. After that the same factory is
    // returned.
    if (sFactory == null)
    {
      if (Nucleus.getGlobalNucleus() != null)
        sFactory = (Factory) Nucleus.getGlobalNucleus().resolveName(NUCLEUS_PATH);

      if (sFactory == null)
      {
        // Fallback when there is no global Nucleus or nothing resolves at NUCLEUS_PATH. It is
        // flagged so a later call can register it.
        sFactory = new ClassLoggingFactoryImpl();
        sInsertIntoNucleus = true;
      }
    }
    // Runs on every call, not only on creation, so a default built before Nucleus existed is
    // inserted on a later call.
    insertIntoNucleus();
    return sFactory;
  }

  //---------------------------------------
  /**
   * If the factory to be used is a default implemenation (an leg not one retrieved
   * from the Nucleus component hierachy), try inserting it into Nucleus.<BR>
   * This method may have to be called more than once because typically it is
   * called as soon as getFactory is called - this may occur early in the
   * nucleus initialization.  If Nucleus is not yet available this method will
   * not suceed. It will be called by the nucleus Factory subclass from
   * its doStartService which should be called late enough that Nucleus is
   * available.
   * @beaninfo hidden: true
   */
  static synchronized void insertIntoNucleus()
  {
    if (sInsertIntoNucleus
        && (Nucleus.getGlobalNucleus() != null) )
    {

      // Insertion proceeds only when resolveName returns something for NUCLEUS_PATH. Otherwise the
      // flag stays set and a later call retries.
      Factory factory = (Factory)Nucleus.getGlobalNucleus().resolveName(NUCLEUS_PATH);
      if (factory != null) 
      {
        // Insert it.
        String strParent = "/";
        String strName = NUCLEUS_PATH;
        // Splits the path into parent and leaf, e.g. "/atg/dynamo/service/logging" and
        // "ClassLoggingFactory".
        int idxSlash = NUCLEUS_PATH.lastIndexOf("/");
        if (idxSlash != -1) {
          strParent = NUCLEUS_PATH.substring(0, idxSlash);
          strName = NUCLEUS_PATH.substring(idxSlash + 1);
        }
        NameContext nc = (NameContext)Nucleus.getGlobalNucleus().resolveName(strParent);

        ConfigurationFinder finder = Nucleus.getGlobalNucleus().getConfigurationFinder();
        // The properties configured for NUCLEUS_PATH are applied to sFactory before it is put into
        // the parent context.
        Configuration config = finder.findConfiguration(NUCLEUS_PATH, false, NUCLEUS_PATH, Nucleus.getGlobalNucleus());
        NucleusNameResolver resolver = new NucleusNameResolver(Nucleus.getGlobalNucleus(), nc, true);
        config.configureService(sFactory, resolver, Nucleus.getGlobalNucleus());

        nc.putElement(strName, sFactory);
        // Cleared only after putElement, so an exception above leaves the flag set and insertion
        // is tried again.
        sInsertIntoNucleus = false;
      }
    }
  }


  //---------------------------------------
  public static void main (String [] pString)
  {
    ApplicationLogging logger = getFactory().getLoggerForClass(ClassLoggingFactory.class);
    System.out.println("logger = "+logger);
  }


  //---------------------------------------
  // nested classes
  //---------------------------------------

  public static interface Factory
  {
    //---------------------------------------
    // class interface methods
    //---------------------------------------

    /**
     * Return a ApplicationLogging object to be used by the given class pClass.
     * @param pClass class to get an ApplicationLogging object for
     * @return ApplicationLogging object for class pClass.
     **/
    public ApplicationLogging getLoggerForClass(Class pClass);
    
    //-------------------------------------
    /**
     * Return a ApplicationLogging object to be used by the given class pClass.
     * @param pClassName name of class to get an ApplicationLogging object for
     * @return The ApplicationLogging object with name associated with class pClassName.
     **/
    
    public ApplicationLogging getLoggerForClassName(String pClassName);
  }
}
