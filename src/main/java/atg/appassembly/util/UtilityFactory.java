package atg.appassembly.util;

import atg.appassembly.EarPreferences;

/**
 * ModuleHandler, MetaInfGenerator, WebAppJAXBWrapper, and WebTypeJAXBWrapper
 * encapsulate ear module creation differences between J2EE modules and Tomcat
 * based modules. This utility factory returns the appropriate instances.
 */
public class   UtilityFactory
{
  //-------------------------------------
  /**
   *  CLASS_VERSION
   *  This is the Header String for the Class
   */
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/UtilityFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Returns a ModuleHandler based on the current preference setting.
   */
  public static ModuleHandler getModuleHandler(EarPreferences pPrefs) {
    // A null preferences object counts as non-Tomcat mode, so callers get the J2EE handler by
    // default.
    if ((pPrefs != null) && pPrefs.isTomcatMode()) {
      return TomcatModuleHandler.INSTANCE;
    } else {
      return J2EEModuleHandler.INSTANCE;
    }
  }

  //-------------------------------------
  /**
   * Returns a MetaInfGenerator based on the current preference setting.
   */
  public static MetaInfGenerator getMetaInfGenerator(EarPreferences pPrefs) {
    // Uses the same test as getModuleHandler, so the handler and the generator always agree on the
    // mode.
    if ((pPrefs != null) && pPrefs.isTomcatMode()) {
      return TomcatMetaInfGenerator.INSTANCE;
    } else {
      return EarMetaInfGenerator.INSTANCE;
    }
  }
}
