package atg.appassembly.util;

import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;

import java.io.File;

/**
 * This represents the handling of a j2ee module file
 *
 */
public interface ModuleHandler
{
  /**
   * insertJ2EEModule runs both for modules copied from the destination ear and for modules loaded
   * fresh, so an implementation may see the same descriptor twice and has to skip additions
   * already present. cleanUpUnpackedEarDirectory works on the unpacked tree, so it must run before
   * the directory is zipped.
   */
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/"
    + "src/assemblerJar/atg/appassembly/util/ModuleHandler.java#2"
    + " $$Change: 651448 $";

  /**
   * Takes the J2EE module information, then inserts the appropriate dynamo
   * specific functionality. The insertion occurs into either a web.xml for wars;
   * or ra.xml, ejb-jar.xml, weblogicSpecific.xml, and orion-ra.xml in jars.
   *
   * Note that this method (and its extensions) must check if any particular
   * functionality is already added. This method will exist in multiples locations
   * in the build process as module files are handled in two ways. Namely,
   * replication from the destination ear (which was being deployed to) and by
   * loading from the dynamo server/lib then subsequently inserted into the over
   * all empty ear. No checks are done at this level.
   * 
   * @param pPrefs The build preferences.
   * @param pEarInfo The information about the contents of the ear that this
   * application.xml will be contained in.
   * @param pModule The module to handle.
   * @param pTmpDir The temporary directory to put any extracted module files.
   */
  public File insertJ2EEModule(EarPreferences pPrefs, EarInfo pEarInfo,
                               J2EEModuleInfo pModule, File pTmpDir)
    throws ApplicationAssemblerException;
  
  /**
   * Does any file cleanups that need to be done after the unpacked ear directory
   * has been created, but before it has been zipped into the final ear.
   * 
   * @param pPrefs The build preferences.
   * @param pEarInfo The information about the contents of the ear that this
   * application.xml will be contained in.
   * @param pTmpDir The ear directory to do the cleanup, merging of properties, etc
   */
  public void cleanUpUnpackedEarDirectory(EarPreferences pPrefs, EarInfo pEarInfo,
                                 File pTmpDir)
    throws ApplicationAssemblerException;
}
