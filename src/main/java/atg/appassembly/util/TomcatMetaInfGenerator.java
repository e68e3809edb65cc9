/*
 * Tomcat variant of the META-INF generator, used where no EAR descriptors are wanted. It inherits
 * the application.xml parsing and module URI listing from MetaInfGeneratorImpl, while each of its
 * four generation methods returns at once without creating or changing any file.
 */
package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;

import java.io.File;

/**
 * The implementation specific for Tomcat. No MetaInfGenerator functionality
 * is implemented. All methods perform a no-op.
 */
public class TomcatMetaInfGenerator
  extends MetaInfGeneratorImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/TomcatMetaInfGenerator.java#2"
    + " $$Change: 651448 $";

  /**
   * Shared instance created when the class loads; sharing is possible because neither this class
   * nor its base holds instance fields.
   */
  public static TomcatMetaInfGenerator INSTANCE =
    new TomcatMetaInfGenerator();

  /**
   * @see atg.appassembly.util.MetaInfGenerator#createAppXml(atg.appassembly.EarPreferences, atg.appassembly.EarInfo, java.io.File)
   */
  public void createAppXml (EarPreferences pPrefs, EarInfo pEarInfo,
                            File pFileAppXml)
      throws ApplicationAssemblerException
  {
    // Nothing is written, so pFileAppXml is left as it was, whether or not it exists.
    return;
  }

  /**
   * @see atg.appassembly.util.MetaInfGenerator#createEarManifest(atg.appassembly.EarInfo, java.io.File)
   */
  public void createEarManifest (EarInfo pEarInfo, File pFileAppXml)
      throws ApplicationAssemblerException
  {
    // No manifest is produced; pEarInfo is never read.
    return;
  }

  /**
   * @see atg.appassembly.util.MetaInfGenerator#createJBossAppXml(java.io.File, boolean)
   */
  public void createJBossAppXml (File pMetaInf,
                                 boolean pAddJbossClassPathService)
      throws ApplicationAssemblerException
  {
    // The flag is ignored, so no jboss-app.xml or classpath service file is created.
    return;
  }

  /**
   * @see atg.appassembly.util.MetaInfGenerator#createJbossClasspathServiceXml(java.io.File, java.lang.String[])
   */
  public void createJbossClasspathServiceXml (File pDestinationFile,
                                              String[] pClasspaths)
      throws ApplicationAssemblerException
  {
    // pClasspaths is never read, so null and empty arrays behave alike.
    return;
  }
}
