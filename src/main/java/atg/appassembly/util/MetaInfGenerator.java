package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;

import java.io.File;
import java.util.List;

/**
 * This interface represents all of the methods you would need to create META-INF
 * specific files
 */
public interface MetaInfGenerator
{
  /**
   * Implementations may make every method a no-op, as TomcatMetaInfGenerator does, so callers
   * cannot assume any file was written. moduleURIList is the only method with a result; the base
   * implementation returns URI strings in the order modules appear, and an empty list when there
   * are none. Every failure is reported as ApplicationAssemblerException.
   */
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/MetaInfGenerator.java#2"
    + " $$Change: 651448 $";

  /**
   * Creates the application XML file for your ear.
   * 
   * @param pPrefs The build preferences.
   * @param pEarInfo The information about the contents of the ear that this
   * application.xml will be contained in.
   * @param pFileAppXml
   *          The output application.xml file
   */
  public void createAppXml(EarPreferences pPrefs, EarInfo pEarInfo,
                           File pFileAppXml)
    throws ApplicationAssemblerException;

  /**
   * Creates the manifest or MANIFEST.MF file
   * 
   * @param pEarInfo The information about the contents of the ear that this
   * manifest will be contained in.
   * @param pFileManifest The output manifest.mf file
   */
  public void createEarManifest(EarInfo pEarInfo, File pFileManifest)
    throws ApplicationAssemblerException;

  /**
   * Using JAXB, this method parses the application.xml file included with the EAR
   * in pEARFile then returns a list of all URIs contained for more J2EE modules.
   * 
   * @return A List (String URIList) of String objects (URIs) located in the
   * application.xml included with the pEARFile parameter
   */
  public List moduleURIList(File pApplicationXML)
    throws ApplicationAssemblerException;

  /**
   * Creates the JBoss jboss-app.xml file within the ear. If
   * pAddJbossClassPathService is true, this will then call
   * createJbossClasspathService to add classpath services for any ojdbc* jars
   * it finds in /lib
   * 
   * @param pMetaInf The META-INF directory where the jboss-app.xml file will be
   * created
   * @param pAddJbossClassPathService Adds jboss classpath services for any jars
   * starting with ojdbc that it finds in /lib
   */
  public void createJBossAppXml(File pMetaInf, boolean pAddJbossClassPathService)
    throws ApplicationAssemblerException;

  /**
   * Creates a JBoss Classpath Service xml file
   * 
   * @param pDestinationFile The file to write the classpath service xml to
   * @param pClasspaths The string array of classpaths to add to the service xml
   */
  public void createJbossClasspathServiceXml(File pDestinationFile,
                                             String[] pClasspaths)
    throws ApplicationAssemblerException;

}
